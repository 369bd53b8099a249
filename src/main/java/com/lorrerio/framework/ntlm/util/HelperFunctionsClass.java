package com.lorrerio.framework.ntlm.util;

import java.util.Enumeration;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * This class contains helper functions to retrieve information from the configuration
 * properties or by making calls to AD
 *  
 */
public class HelperFunctionsClass {

    private static HelperFunctionsClass helperFunctionClass = null;
    private final String BINDHOST = "bindhost";
    private final String SERVICEACCOUNT = "serviceaccount";
    private final String PASSWORD = "servicePassword";
    private final String DNS_SERVER = "dnsServers";

    /**
     * The constructor of the class
     */
    private HelperFunctionsClass() {
    }

    /**
     * The class is a singleton support class. Initializer for the class
     */
    public static HelperFunctionsClass getInstance() {
        if (helperFunctionClass == null) {
            helperFunctionClass = new HelperFunctionsClass();
        }
        return helperFunctionClass;
    }

    /**
     * This method is used to get the domain registered host from the properties
     * 
     * @return String the host
     */
    public String getDomainHost(String bindHost) {
        // The argument is the property name to look up, not the host itself. Returns null when the
        // property is unset.
        String hostName = ConfigurationProperty.getInstance().getProperty(bindHost);
        return hostName;
    }

    /**
     * This method is used to get the name of the service account in the present domain
     * @return String - the configured account name up to the "$" sign
     */
    public String getServiceAccount(String SERVICEACCOUNT) {
        // The parameter shadows the field of the same name, so the caller chooses which property
        // is read.
        String serviceAccount = ConfigurationProperty.getInstance().getProperty(SERVICEACCOUNT);
        if (serviceAccount != null) {
            // Everything from the first "$" on is dropped, so "svc$" gives "svc". A name without
            // "$" is returned whole.
            int index = serviceAccount.indexOf("$");
            if (index >= 0)
                serviceAccount = serviceAccount.substring(0, index);
            return serviceAccount;
        }
        return null;
    }
    
    /**
     * This method is used to build the negotiation flags.
     * @return int - the flag indicating the parameter set
     */
    public int getFlag() {
        // The result is always 0xe28882b7. The last OR sets no bit that the first had not already
        // set.
        int flags = 0xa2880287;
        flags = flags | 0x40008030;
        flags = flags | 0x40008010;
        return flags;
    }
    
    /**
     * This method is used to get the details of a active directory which can be referred by some
     * name from the configured DNS servers
     * @param activeDirectoryName - the name of the AD whose details needs to be determined
     * @return String - returns the first address record of the required AD, or null if none is found.
     */
    public String getActiveDirectoryDetail(String activeDirectoryName) {
        String returnIp = null;
        // Locks the singleton, so concurrent lookups run one at a time.
        synchronized (this) {
            try {
                Attributes attributes = null;
                Attribute attribute = null;
                Enumeration attribValues = null;

                DirContext dirContext = new InitialDirContext();
                String parameter = "dns://" + ConfigurationProperty.getInstance().getProperty("dnsServers") + "/" + activeDirectoryName;
                attributes = dirContext.getAttributes(parameter, new String[] { "A" });

                if (attributes != null)
                    attribute = attributes.get("A");
                if (attribute != null)
                    attribValues = attribute.getAll();
                // Only the first address is returned when several exist.
                if (attribValues != null && attribValues.hasMoreElements())
                    returnIp = (String) attribValues.nextElement();
            } catch (NamingException ne) {
                // A failed lookup is printed and yields null, the same as finding no record.
                ne.printStackTrace();
            }
        }
        return returnIp;
    }
}
