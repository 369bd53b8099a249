/*
 * A singleton reader that gets connection details in one of two ways, chosen by the input's
 * "type". "inparea" parses the DAS_SERVICE sourceDBList XML property, picks the entry whose ID
 * equals "sourcedb" (or "DEFAULT" when absent), and RSA-decrypts its password. "main" copies the
 * four values from PropertyReader.getDBProperties. Any other type gives an empty map. Failures
 * reach the caller as RuntimeException.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ResourceNotAvailableException;
import com.lorrerio.common.exceptions.UserException;
import com.lorrerio.framework.crypto.KeyToolException;
import com.lorrerio.framework.crypto.RSAHelper;
import com.lorrerio.framework.crypto.RSAKeyPair;
import com.lorrerio.services.common.DBManagerProperties;

import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DbDetailsReaderUsingControlService implements DbDetailsReader {

    private static DbDetailsReaderUsingControlService INSTANCE = new DbDetailsReaderUsingControlService();  //Singleton class
    public static final String INPAREA = "inparea";
    public static final String MAIN = "main";
    public static final String DAS_SERVICE_BIND_NAME = "DAS_SERVICE";
    public static final String SOURCEDB = "sourcedb";
    public static final String DEFAULT = "DEFAULT";
    public static final String SOURCEDB_ID = "ID";

    private DbDetailsReaderUsingControlService() {
    }

    public static DbDetailsReaderUsingControlService getInstance() {
        return INSTANCE;
    }

    public Map<String, String> readDbDetails(Map<String, Object> input) {
        LogHelper.getLogger("ContainerStartup");
        
        //Calling Control service to get db details
        ORBHelper orb = ORBHelper.getInstance();
        // Stays empty for a null or unrecognised type, since neither branch replaces it.
        Map<String, String> output = new HashMap();

        String type = (String) input.get(TYPE);

        if (INPAREA.equals(type)) {
            String sourceDb = (String) input.get(SOURCEDB);

            if (null == sourceDb) {
                sourceDb = DEFAULT;
            }
            output = getDASDBDetails(sourceDb);
        } else if (MAIN.equals(type)) {
            output = getMainDbDetails();
        }

        // The ORBHelper taken at the start of the call is destroyed once the chosen branch
        // returns.
        orb.destroy();

        return output;
    }

    private Map<String, String> getDASDBDetails(String sourceDb) {
        String propertyName = "sourceDBList";

        ///DAS_SERVICE_BIND_NAME is bind name of DAS Service
        ///propertyName is property name in DAS Service having DB Details

        String prefix = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
        try {
            PropertyReader.setLocationId("DAS");
            String xmlFile = PropertyReader.getPropertyForService(DAS_SERVICE_BIND_NAME, propertyName);
            // The stored property is parsed with this XML declaration placed in front of it.
            StringBuilder xml = new StringBuilder(prefix);
            xml.append(xmlFile);
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(xml.toString()));
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            // Turning off external entities and the external DTD stops the parser from loading
            // outside resources while it reads the property text.
            fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            fact.setIgnoringElementContentWhitespace(true);
            DocumentBuilder build = fact.newDocumentBuilder();

            Document doc = build.parse(inStream);
            Map<String, String> dbDetailsMap = prepareDatabaseDetailsHashMapUsingControlService(doc, sourceDb);
            return dbDetailsMap;
        } catch (Exception ex) {
            // Any failure, whether lookup, parse, decrypt or an unknown source DB, is rethrown as
            // RuntimeException carrying the original message.
            throw new RuntimeException(ex.getMessage());
        }
    }

    //Reading db details from DAS properties, Map structure is sourceDBAndDbDetailsMap
    private Map<String, String> prepareDatabaseDetailsHashMapUsingControlService(Document doc, String sourceDb) throws IllegalArgumentException, DOMException, IllegalAccessException, UserException, ResourceNotAvailableException, BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, KeyToolException {
        RSAKeyPair keyPair = new RSAKeyPair();
        // Expected shape: a root whose child elements are source DBs, each holding elements with a
        // "name" attribute and a nested "value" element. For example, <p
        // name="ID"><value>DEFAULT</value></p> makes "DEFAULT" that entry's key.
        NodeList sourceDBList = doc.getDocumentElement().getChildNodes();
        Map<String, Map<String, String>> sourceDbAndDbDetailsMap = new HashMap<String, Map<String, String>>();

        for (int i = 0; i < sourceDBList.getLength(); i++) {
            String sourceDbId = null;
            Map<String, String> dbDetailsMap = new HashMap<String, String>();
            // Only element children are read. Whitespace text nodes in the node list are
            // skipped.
            if (!(sourceDBList.item(i) instanceof Element)) {
                continue;
            }
            Element sourceDB = (Element) sourceDBList.item(i);
            NodeList sourceDbs = sourceDB.getChildNodes();

            for (int j = 0; j < sourceDbs.getLength(); j++) {
                if (!(sourceDbs.item(j) instanceof Element)) {
                    continue;
                }
                Element temp = (Element) sourceDbs.item(j);
                String property = temp.getAttribute("name");
                // Reads the text of the first "value" element. A property with no value element,
                // or an empty one, throws NullPointerException, which is wrapped in
                // getDASDBDetails.
                String value = temp.getElementsByTagName("value").item(0).getFirstChild().getNodeValue();
                // The name must equal "password" exactly, while the ID and DBType names below
                // match ignoring case. The ciphertext is turned into bytes with the platform
                // default charset.
                if (DbDetailsReader.PASSWORD.equals(property)) {
                    byte[] encryptedPwd = value.getBytes();
                    PrivateKey privateKey = keyPair.getPrivateKey();
                    PublicKey publicKey = keyPair.getPublicKey();

                    value = null;
                    value = RSAHelper.getControlServiceDecryptedData(encryptedPwd, privateKey, publicKey);
                }
                if (SOURCEDB_ID.equalsIgnoreCase(property)) {
                    // A source DB with no ID entry is stored under the null key, and a repeated ID
                    // replaces the earlier entry.
                    sourceDbId = value;
                }
                if (DbDetailsReader.DB_TYPE.equalsIgnoreCase(property)) {
                    dbDetailsMap.put(DbDetailsReader.DRIVER, DBManagerProperties.getDatabaseDriverClass(value).trim());
                }
                dbDetailsMap.put(property, value);
            }
            sourceDbAndDbDetailsMap.put(sourceDbId, dbDetailsMap);
        }
        // A requested source DB absent from the parsed list stops the read with a
        // RuntimeException.
        if (null == sourceDbAndDbDetailsMap.get(sourceDb)) {
            throw new RuntimeException("The source db " + sourceDb + " is not resent in INPAREA db properties");
        }
        return sourceDbAndDbDetailsMap.get(sourceDb);
    }

    /**
     * Renames the getDBProperties keys to the reader keys, for example "DBUrl" to "connectString".
     * Unlike the inparea branch, the result has no DBType entry.
     */
    private Map<String, String> getMainDbDetails() {
        // Getting db properties of Main database
        String implemmentationInstance = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IMPLEMENTATION_INSTANCE");

        // Falls back to "VSDEFAULT" when no implementation instance is configured
        if (implemmentationInstance == null || (implemmentationInstance.equalsIgnoreCase(""))) {
            implemmentationInstance = "VSDEFAULT";
        }
        Map<String, String> dbPropertiesMap = null;
        try {
            dbPropertiesMap = PropertyReader.getDBProperties(implemmentationInstance);
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        Map<String, String> dbDetailsMap = new HashMap<String, String>();
        dbDetailsMap.put(DbDetailsReader.DRIVER, dbPropertiesMap.get("DBDriverName"));
        dbDetailsMap.put(DbDetailsReader.CONNECTION_STRING, dbPropertiesMap.get("DBUrl"));
        dbDetailsMap.put(DbDetailsReader.USERNAME, dbPropertiesMap.get("DBUser"));
        dbDetailsMap.put(DbDetailsReader.PASSWORD, dbPropertiesMap.get("DBPassword"));
        return dbDetailsMap;
    }
}
