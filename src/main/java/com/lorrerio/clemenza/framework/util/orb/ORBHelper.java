/*
 * Creates one process-wide CORBA ORB wrapper, with the subclass chosen by the ORBType property,
 * and offers naming lookups, root POA activation and access to a control service. init asks the
 * subclass for the ORB and turns the CTRLSVCINFO list into corbaloc URLs. getControlServicePortal
 * walks those URLs with retries and caches the first portal that resolves. The getControlService*
 * methods reach their interfaces through that portal, or through a certificate-authenticated IOR
 * when inter-process security is on. Servants are activated on the root POA, and destroy or
 * resetORB tear the ORB down.
 */
package com.lorrerio.clemenza.framework.util.orb;

import com.lorrerio.Framework.ControlServiceAdmin;
import com.lorrerio.Framework.ControlServiceAdminHelper;
import com.lorrerio.Framework.ControlServiceInfo;
import com.lorrerio.Framework.ControlServiceInfoHelper;
import com.lorrerio.Framework.ControlServicePortal;
import com.lorrerio.Framework.ControlServicePortalHelper;
import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.ControlServiceSystemHelper;
import com.lorrerio.Framework.RemoteContainerControlIntf;
import com.lorrerio.Framework.RemoteContainerControlIntfHelper;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.RemoteContainerIntfHelper;
import com.lorrerio.clemenza.framework.container.RemoteContainer;
import com.lorrerio.clemenza.framework.container.RemoteContainerControl;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.crypto.ControlServiceClientSecurityManager;
import com.lorrerio.framework.crypto.KeyToolException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.helpers.LogLog;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAManagerHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.ObjectAlreadyActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;
import org.xml.sax.SAXException;

public abstract class ORBHelper {

    /**
     * Set by init through the subclass's getORB, and every ORB call in this class goes through it.
     * destroy sets it to null.
     */
    protected ORB orb;
    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    protected static ORBHelper helper;
    protected NamingContext namingContext;
    private static final String CLASS_NAME = "ORBHelper";
    /**
     * Recorded by getRemoteContainerControl and getRemoteContainer so that a subclass's destroy
     * can deactivate these servants.
     */
    protected Servant remoteContainerControl;
    protected Servant remoteContainer;
    /**
     * Read once at construction. Security counts as on only for the value "true" in any letter
     * case, which routes the getControlService* calls through getControlServiceRefWithAuth.
     */
    private String isAuthenticationEnabled = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "INTER_PROCESS_SECURITY_ENABLED");
    /**
     * Static, so once any instance has activated a POA manager, later instances never activate it
     * again; resetORB clears it so the new ORB's root POA manager is activated.
     */
    private static boolean poaActivated = false;
    /**
     * corbaloc URLs built by getControlServiceInfo during init, one per configured host:port and
     * in configured order. getControlServicePortal tries them in this order.
     */
    private String[] controlServiceInfo;
    // Information about the control service that we are connected to.
    public static String current_host = "";
    /**
     * Together with current_host, updated each time getControlServicePortal connects, using the
     * host and port parsed back out of the chosen corbaloc URL.
     */
    public static int current_port = 0;
    /**
     * Number of rounds over the whole endpoint list. It stays 1 unless the ATTEMPTS property is a
     * positive integer.
     */
    private int ATTEMPTS = 1;
    /**
     * Pause in milliseconds between rounds. The SLEEP_TIME property is given in seconds, so 5
     * becomes 5000.
     */
    private int SLEEP_TIME = 1000;
	/**
	 * Cached portal. getControlServicePortal pings it before reuse and replaces it when the ping
	 * fails.
	 */
	private ControlServicePortal controlServicePortal = null;

    /**
     * Null after destroy, and also null if the subclass could not obtain an ORB.
     */
    public ORB getORBForContainer() {
        return orb;
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. The subclass is chosen by
     * a case-insensitive match on ORBType, and a missing or unknown value such as null falls to
     * the last branch. Later calls return the same instance without reading the property again.
     */
    public static final synchronized ORBHelper getInstance() {
        String[] args = new String[0];
        String orbType;
        if (helper == null) {
            orbType = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "ORBType");
            if ("Orbacus".equalsIgnoreCase(orbType)) {
                helper = new OrbacusORBHelper();
            } else if ("Jacorb".equalsIgnoreCase(orbType)) {
                helper = new JacorbORBHelper();
            } else if ("Sun".equalsIgnoreCase(orbType)) {
                helper = new SunORBHelper();
            } else if ("VBJ_Naming".equalsIgnoreCase(orbType)) {
                helper = new VisibORBHelper(true);
            } else if ("VBJ_OSAgent".equalsIgnoreCase(orbType)) {
                helper = new VisibORBHelper(false);
            } else if ("IBMORB".equalsIgnoreCase(orbType)) {
            	helper = new IBMORBHelper();
            } else {
                // Default Orb Type is Visibroker
                helper = new VisibORBHelper(false);
            }
            // init throws a RuntimeException when CTRLSVCINFO is empty or malformed, and that
            // exception propagates to the caller of getInstance.
            helper.init(args);
        }
        return helper;
    }

    /**
     * Order matters: the ORB is obtained first, then the control service URLs and retry settings
     * are read. resetORB calls this again on the same instance, so it overwrites orb and
     * controlServiceInfo.
     */
    protected void init(String[] args) {
        Properties p = LorrerioPropertyLoader.getAllORBPropertiesFromSetVars();
        // Initialize ORB for containers
        orb = getORB(args, p);
        controlServiceInfo = getControlServiceInfo();

        printIPSRelatedMessage();

    }

    /**
     * Each subclass builds or fetches its ORB here. The properties come from
     * LorrerioPropertyLoader, and a subclass may add entries to them or ignore them.
     */
    protected abstract ORB getORB(String[] args, Properties prop);

    /**
     * Retrieves the RootPOA and activates the POAManager and activates the POA
     */
    public POA getRootPOA() {
        // AdapterInactive becomes a RuntimeException, while a missing RootPOA initial reference is
        // logged and yields null.
        try {
            // Resolve a reference to the RootPOA
            org.omg.CORBA.Object obj = orb.resolve_initial_references("RootPOA");
            POA poa = POAHelper.narrow(obj);

            // Activate the POAManager for the POA
            if (!poaActivated) {
                // The flag is set only after activate returns, so a failed activation leaves it
                // false and the next call tries again.
                poa.the_POAManager().activate();
                poaActivated = true;
            }
            return poa;
        } catch (AdapterInactive ex) {
            log(ex);
            LogLog.debug(CLASS_NAME + " : " + "Exception Activating POA", ex);
            throw new RuntimeException("Unable to Activate POA!!!");
        } catch (InvalidName ex) {
            log(ex);
            LogLog.debug(CLASS_NAME + " : " + "Exception getting RootPOA", ex);
            return null;
        }
    }

    /**
     * Resolves the two-part name made of IMPLEMENTATION_INSTANCE and strLookupName in
     * namingContext. For example, instance VSDEFAULT and name Foo give the components [VSDEFAULT,
     * Foo], each with an empty kind. Every naming failure is logged and rethrown as an unchecked
     * RuntimeException.
     */
    public synchronized org.omg.CORBA.Object lookup(String strLookupName) {
        final String strImplName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IMPLEMENTATION_INSTANCE");
        org.omg.CORBA.Object tempObj = null;
        try {
            final NameComponent[] namingComponent = new NameComponent[2];
            namingComponent[0] = new NameComponent(strImplName, "");
            namingComponent[1] = new NameComponent(strLookupName, "");
            tempObj = namingContext.resolve(namingComponent);
            return tempObj;
        } catch (org.omg.CosNaming.NamingContextPackage.NotFound ex) {
            // The reason shows which step of the path failed. rest_of_name, logged next, holds the
            // part that could not be resolved.
            switch (ex.why.value()) {
                case NotFoundReason._missing_node:
                    log("missing node");
                    break;
                case NotFoundReason._not_context:
                    log("not context");
                    break;
                case NotFoundReason._not_object:
                    log("not object");
                    break;
            }
            log(":" + namingContext.toString() + " " + ex.rest_of_name);
            log(ex);
            throw new RuntimeException("Not found");
        } catch (org.omg.CosNaming.NamingContextPackage.CannotProceed ex) {
            log("Got a CannotProceed' exception");
            log(ex);
            throw new RuntimeException("cannot proceed");
        } catch (org.omg.CosNaming.NamingContextPackage.InvalidName ex) {
            log("Got an `InvalidName' exception");
            log(ex);
            throw new RuntimeException("Invalid name");
        }
    }

    /**
     * Debug aid that logs every service name the ORB reports as available to
     * resolve_initial_references.
     */
    protected void listInitialServices() {
        String[] serv = orb.list_initial_services();
        LogLog.debug(CLASS_NAME + " : " + "Initial services are : ");
        for (int i = 0; i < serv.length; i++) {
            LogLog.debug(serv[i]);
        }
    }

    /**
     * Builds one corbaloc URL per comma-separated entry, appending ControlManager plus the
     * implementation instance, which is VSDEFAULT when unset. For example, localhost:7144 with
     * VSDEFAULT gives corbaloc::localhost:7144/ControlManagerVSDEFAULT. It also loads ATTEMPTS and
     * SLEEP_TIME, but only when CTRLSVCINFO is set. An empty or missing CTRLSVCINFO throws.
     */
    protected String[] getControlServiceInfo() {
        /**
         * The Format of the Control Service assignment property in the properties file should be:
         * <host>:<port>,<host>:<port> for eg:
         * localhost:7144,cs1.example:7144,203.0.113.51:7144
         */
        String implementationInstance = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IMPLEMENTATION_INSTANCE");
        String cs_host;
        int cs_port;
        if (implementationInstance == null || implementationInstance.equalsIgnoreCase("")) {
            LogLog.warn(CLASS_NAME + " : " + "Error in property " + "'" + "IMPLEMENTATION_INSTANCE" + "'" + ". Using Default Implementation Instance - " + "VSDEFAULT" + ".");
            implementationInstance = "VSDEFAULT";
        }
        String tempControlServiceInfo = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CTRLSVCINFO");
        if (tempControlServiceInfo != null && !tempControlServiceInfo.equalsIgnoreCase("")) {
            String[] controlServiceArray = tempControlServiceInfo.split(",");
            String[] corbalocArray = new String[controlServiceArray.length];
            for (int i = 0; i < controlServiceArray.length; i++) {
                try {
                    // Splitting on colons turns host:7144 into [host, 7144]. A non-numeric port
                    // such as host:abc ends in the NumberFormatException handler, and any rejected
                    // entry stops the whole list from being built.
                    String[] controlService = controlServiceArray[i].split(":");
                    cs_host = controlService[0];
                    cs_port = Integer.parseInt(controlService[1]);
                    // A blank host, a port of zero or below, or an entry with an extra colon
                    // rejects the configuration. For example, a:1:2 parses port 1 but splits into
                    // three parts.
                    if (cs_host == null || cs_host.equalsIgnoreCase("") || cs_port <= 0 || controlService.length != 2) {
                        LogLog.debug(CLASS_NAME + " : " + "Control Service host/port is not proper. Check " + "setVars.properties" + ".");
                        throw new RuntimeException("Control Service host/port is not proper.");
                    }
                    corbalocArray[i] = "corbaloc::" + cs_host + ":" + cs_port + "/" + "ControlManager" + implementationInstance;
                } catch (NumberFormatException ex) {
                    LogLog.debug(CLASS_NAME + " : " + "Control Service port is not proper. Check " + "setVars.properties" + ".");
                    log(ex);
                    throw new RuntimeException("Control Service port is not proper.");
                }
            }
            // A missing or non-numeric value makes parseInt throw, and zero or negative values
            // only produce a warning. In both cases ATTEMPTS keeps its current value, which starts
            // at 1.
            String attempts = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "ATTEMPTS");
            try {
                int attemptCount = Integer.parseInt(attempts);
                if (attemptCount > 0) {
                    ATTEMPTS = attemptCount;
                } else {
                    LogLog.warn(CLASS_NAME + " : " + "Error in the property " + "'" + "ATTEMPTS" + "'" + ". Given value is not a positive integer. Assigning it as 1.");
                }
            } catch (NumberFormatException ex) {
                log(ex);
                LogLog.warn(CLASS_NAME + " : " + "Error in the property " + "'" + "ATTEMPTS" + "'" + ". Assigning it as 1.");
            }
            // Seconds are converted to milliseconds, so 3 becomes 3000. Invalid values keep the
            // current SLEEP_TIME, which starts at 1000.
            String sleepTime = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "SLEEP_TIME");
            try {
                int sleepSeconds = Integer.parseInt(sleepTime);
                if (sleepSeconds > 0) {
                    SLEEP_TIME = Integer.parseInt(sleepTime) * 1000;
                } else {
                    LogLog.warn(CLASS_NAME + " : " + "Error in the property " + "'" + "SLEEP_TIME" + "'" + ". Given value is not a positive integer. Assigning it as 1.");
                }
            } catch (NumberFormatException ex) {
                log(ex);
                LogLog.warn(CLASS_NAME + " : " + "Error in the property " + "'" + "SLEEP_TIME" + "'" + ". Assigning it as 1 sec.");
            }
            return corbalocArray;
        } else {
            throw new RuntimeException("Error in property " + "'" + "CTRLSVCINFO" + "'");
        }
    }

    /**
     * Returns the Control Service
     */
    public ControlServicePortal getControlServicePortal() {
    	// A cached portal is reused only if it answers ping. Any exception from ping falls through
    	// to a fresh search over all endpoints.
    	if(null != controlServicePortal) {
    		try {
    			controlServicePortal.ping();
    			return controlServicePortal;
    		}catch(Exception ex) {
    			//Need to get another connection
    			LogLog.debug("ERROR CONNECTING TO CONTROL SERVICE...");
    		}
    	}
        ControlServicePortal csp;
        org.omg.CORBA.Object objCtrlServ;
        // Each round tries every URL in order and stops at the first one that resolves and
        // narrows. With ATTEMPTS 3 and two URLs there are up to six tries and two sleeps. The last
        // round throws at once without sleeping.
        for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
            LogLog.debug(CLASS_NAME + " : " + ".... Getting Control Service.... Attempt: " + attempt);
            /* Trying to get hold of control service on the list we have.
             * If the first one fails, we will try other's.
             * If control service is down on all these servers, we will give up and throw error.
             */
            for (int i = 0; i < controlServiceInfo.length; i++) {
                LogLog.debug(CLASS_NAME + " : " + "Trying on " + controlServiceInfo[i]);
                try {
                    // Failures here or in narrow are caught below and logged, and the loop moves
                    // on to the next URL.
                    objCtrlServ = orb.string_to_object(controlServiceInfo[i]);
                    csp = ControlServicePortalHelper.narrow(objCtrlServ);
                    LogLog.debug(CLASS_NAME + " : " + "Got Control Service on " + controlServiceInfo[i]);
                    controlServicePortal = csp;
                    // Recovers host and port from the URL.
                    // corbaloc::localhost:7144/ControlManagerVSDEFAULT splits on colons into
                    // [corbaloc, "", localhost, 7144/ControlManagerVSDEFAULT], so index 2 is the
                    // host and the text of index 3 before the slash is the port.
                    String[] controlService = controlServiceInfo[i].split(":");
                    current_host = controlService[2];
                    String portString = controlService[3];
                    String[] portArray = portString.split("/");
                    current_port = Integer.parseInt(portArray[0]);
                    return csp;
                } catch (org.omg.CORBA.TRANSIENT ex) {
                	LogLog.debug(CLASS_NAME + " : " + "Error in getting Control Service on " + controlServiceInfo[i]);
                	log(ex);
                } catch (org.omg.CORBA.OBJECT_NOT_EXIST ex) {
                	LogLog.debug(CLASS_NAME + " : " + "Error in getting Control Service on " + controlServiceInfo[i]);
                	log(ex);
                } catch (Exception ex) {
                	LogLog.debug(CLASS_NAME + " : " + "Error in getting Control Service on " + controlServiceInfo[i]);
                	log(ex);
                }
            }
            /*
             * If we reach here, it means, we have tried to get hold of control service on all the host:port.
             * Looks like control service is not running on any of the servers.
             * Throwing error.
             */
            if (attempt == ATTEMPTS) {
                throw new RuntimeException("Control Service NOT FOUND");
            }
            try {
                // An interrupt during the pause ends the search with a RuntimeException instead of
                // running further rounds.
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException ex) {
                log("ORBHelperGot an InterruptedException.");
                log(ex);
                throw new RuntimeException("InterruptedException");
            }
        }
        // ATTEMPTS is always at least 1, so the loop either returns a portal or throws before this
        // line.
        return null;
    }

    /**
     * Returns null when the ORB has no RootPOAManager initial reference. Unlike getRootPOA, it
     * activates nothing.
     */
    protected POAManager getRootPOAManager() {
        try {
            org.omg.CORBA.Object obj = orb.resolve_initial_references("RootPOAManager");
            POAManager mgr = POAManagerHelper.narrow(obj);
            return mgr;
        } catch (InvalidName ex) {
            log(ex);
            return null;
        }
    }

    /**
     * Returns the ControlService
     *
     * @throws UnknownHostException
     */
    public ControlServiceSystem getControlService() throws UnknownHostException {
        org.omg.CORBA.Object obj = null;
        // With security on, the reference comes from an authenticated IOR and is narrowed here.
        // Otherwise the portal is asked directly, with the client label "Java Service". Checked
        // portal exceptions are converted to their framework types by ExceptionConversionHelper
        // and rethrown inside a RuntimeException that keeps the converted exception as its cause.
        if (isAuthenticationEnabled != null && isAuthenticationEnabled.equalsIgnoreCase("true")) {
            obj = getControlServiceRefWithAuth(ControlServiceSystem.class);
            return ControlServiceSystemHelper.narrow(obj);
        }
        ControlServicePortal gateway = getControlServicePortal();
        if (gateway == null) throw new RuntimeException("Error in getting ControlService!! ControlServicePortal is null.");
        try {
            return gateway.getControlServiceSystemInterface("Java Service");
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            com.lorrerio.framework.exceptions.UserException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            com.lorrerio.framework.exceptions.ResourceNotAvailableException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            com.lorrerio.framework.exceptions.BadInputParamException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        }
    }

    /**
     * Still needs a working portal. The portal and the requested interface class go to a
     * ControlServiceClientSecurityManager built with the path /CertificateInfo.xml, which returns
     * a stringified IOR that the ORB turns back into an object. Every checked failure, including
     * XML parsing and key tool errors, surfaces as a RuntimeException.
     */
    private org.omg.CORBA.Object getControlServiceRefWithAuth(Class interfaceClass) {
        String ior = "";

        try {
            ControlServicePortal gateway = getControlServicePortal();
            if (gateway == null) throw new RuntimeException("Error in getting ControlService!! ControlServicePortal is null.");
            log("Bi-directional authentication is enabled. Reading security configurations from "
                    + "CertificateInfo.xml" + " file.");

            ControlServiceClientSecurityManager secManager = new ControlServiceClientSecurityManager("/CertificateInfo.xml");

            ior = secManager.getAuthenticatedServerIOR(gateway, interfaceClass);
            return orb.string_to_object(ior);
        } catch (KeyToolException ex) {
            log(ex);
            throw new RuntimeException(ex.getMessage(), ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            com.lorrerio.framework.exceptions.UserException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            com.lorrerio.framework.exceptions.ResourceNotAvailableException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            com.lorrerio.framework.exceptions.BadInputParamException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (ParserConfigurationException ex) {
            log(ex);
            throw new RuntimeException("Parse error in file " + "CertificateInfo.xml" + ".", ex);
        } catch (IOException ex) {
            log(ex);
            throw new RuntimeException(ex.getMessage(), ex);
        } catch (SAXException ex) {
            log(ex);
            throw new RuntimeException("Parse error in file " + "CertificateInfo.xml" + ".", ex);
        }
    }

    /**
     * Takes the same two routes as getControlService, here for the admin interface.
     */
    public ControlServiceAdmin getControlServiceAdminInterface() {
        org.omg.CORBA.Object obj = null;
        if (isAuthenticationEnabled != null && isAuthenticationEnabled.equalsIgnoreCase("true")) {
            obj = getControlServiceRefWithAuth(ControlServiceAdmin.class);
            return ControlServiceAdminHelper.narrow(obj);
        }
        ControlServicePortal gateway = getControlServicePortal();
        if (gateway == null) throw new RuntimeException("Error in getting ControlService!! ControlServicePortal is null.");

        try {
            return gateway.getControlServiceAdminInterface("Java Service");
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            com.lorrerio.framework.exceptions.UserException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            com.lorrerio.framework.exceptions.ResourceNotAvailableException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            com.lorrerio.framework.exceptions.BadInputParamException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        }
    }

    /**
     * Takes the same two routes as getControlService, here for the info interface.
     */
    public ControlServiceInfo getControlServiceInfoInterface() {
        org.omg.CORBA.Object obj = null;
        if (isAuthenticationEnabled != null && isAuthenticationEnabled.equalsIgnoreCase("true")) {
            obj = getControlServiceRefWithAuth(ControlServiceInfo.class);
            return ControlServiceInfoHelper.narrow(obj);
        }
        ControlServicePortal gateway = getControlServicePortal();
        if (gateway == null) throw new RuntimeException("Error in getting ControlService!! ControlServicePortal is null.");
        try {
            return gateway.getControlServiceInfoInterface("Java Service");
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            com.lorrerio.framework.exceptions.UserException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            com.lorrerio.framework.exceptions.ResourceNotAvailableException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            com.lorrerio.framework.exceptions.BadInputParamException ex1 = ExceptionConversionHelper.convertToJavaException(ex);
            log(ex1);
            throw new RuntimeException(ex1.getMessage(), ex1);
        }

    }

    /**
     * These wrappers delegate to the current ORB, so they fail with NullPointerException after
     * destroy until resetORB rebuilds it.
     */
    public org.omg.CORBA.Object stringToObject(String strRef) {
        return orb.string_to_object(strRef);
    }

    public String objectToString(org.omg.CORBA.Object obj) {
        return orb.object_to_string(obj);
    }

    public Any createAny() {
        return orb.create_any();
    }

    /**
     * Waits for pending requests while shutting down, then destroys the ORB. Only a failure in
     * destroy is caught. Afterwards orb is null, and this instance cannot be used until resetORB.
     */
    public void destroy() {
        orb.shutdown(true);
        try {
            orb.destroy();
            log("ORB is destroyed");
        } catch (Exception ex) {
            LogLog.warn("Exception while shutting down ORB Thread.");
            LogLog.warn("Stacktrace", ex);
        }
        orb = null;
    }

    /**
     * Command-line check that builds the singleton from the configured properties and pings the
     * control system interface. It destroys the ORB in the finally block even when the ping fails.
     */
    public static void main(String[] args) {
        ORBHelper orbHelper = null;
        ControlServiceSystem intf;
        try {
            orbHelper = ORBHelper.getInstance();

            try {
                intf = orbHelper.getControlService();
                intf.ping();
                System.out.println("Successfully ping");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            if (orbHelper != null)
                orbHelper.destroy();
        }
    }

    /**
     * Logs any object at debug level and tolerates null. An argument whose static type is a
     * Throwable binds to the more specific overload below instead.
     */
    protected final void log(Object obj) {
        if (obj == null)
            LogLog.debug(CLASS_NAME + " : " + "Object is null");
        else
            LogLog.debug(CLASS_NAME + " : " + obj.toString());
    }

    /**
     * Logs at error level with the stack trace.
     */
    protected final void log(Throwable t) {
        LogLog.error(CLASS_NAME + " : " + "Exception occured : ", t);
    }

    /**
     * Activates ref under an object id made from the binding name's bytes in the platform default
     * charset, on the given POA or on the root POA when poa is null. Reusing a name or a servant
     * fails with ObjectAlreadyActive or ServantAlreadyActive, and these are rethrown as
     * RuntimeException.
     */
    public synchronized void activateObjectWithID_AndBind(POA poa, String strBindingName,
            Servant ref) {
        try {
            if (poa == null) {
                poa = getRootPOA();
            }
            byte[] bindName = strBindingName.getBytes();
            poa.activate_object_with_id(bindName, ref);
            poa.servant_to_reference(ref);
        } catch (WrongPolicy ex) {
            log(ex);
            throw new RuntimeException("Wrong Policy");
        } catch (ServantAlreadyActive ex) {
            log(ex);
            throw new RuntimeException("Servant Already Active");
        } catch (ServantNotActive ex) {
            log(ex);
            throw new RuntimeException("Servant Not Active");
        } catch (ObjectAlreadyActive ex) {
            log(ex);
            throw new RuntimeException("Object Already Active");
        }

    }

    /**
     * Stores the servant before asking for its reference, so it is recorded even if the call
     * fails. The root POA uses implicit activation, so an inactive servant is activated here.
     * WrongPolicy or ServantNotActive becomes a RuntimeException.
     */
    public RemoteContainerControlIntf getRemoteContainerControl(RemoteContainerControl remContainerCtrlObj) {
        try {
            remoteContainerControl = remContainerCtrlObj;
            return RemoteContainerControlIntfHelper.narrow(getRootPOA().servant_to_reference(remContainerCtrlObj));
        } catch (WrongPolicy ex) {
            log(ex);
            throw new RuntimeException("Wrong Policy");
        } catch (ServantNotActive ex) {
            log(ex);
            throw new RuntimeException("Servant Not Active");
        }

    }

    /**
     * Works like getRemoteContainerControl, here for the container servant kept in
     * remoteContainer.
     */
    public RemoteContainerIntf getRemoteContainer(RemoteContainer remContainerObj) {
        try {
            remoteContainer = remContainerObj;
            return RemoteContainerIntfHelper.narrow(getRootPOA().servant_to_reference(remContainerObj));
        } catch (WrongPolicy ex) {
            log(ex);
            throw new RuntimeException("Wrong Policy");
        } catch (ServantNotActive ex) {
            log(ex);
            throw new RuntimeException("Servant Not Active");
        }

    }

    /**
     * Activates the CORBA Object with the help of the root POA
     *
     * @param servant
     */
    public void activateObject(Servant servant) throws ServantAlreadyActive, WrongPolicy {
        // The root POA assigns a system-generated id. If this is the first root POA use, its
        // manager is activated first.
        getRootPOA().activate_object(servant);
    }

    /**
     * Called at the end of init, so the security mode is logged each time an ORB is created,
     * including after resetORB.
     */
    private void printIPSRelatedMessage() {
        if (isAuthenticationEnabled != null && isAuthenticationEnabled.equalsIgnoreCase("true")) {
            LogLog.warn(CLASS_NAME + " : " + "Bi-directional authentication is enabled.");

        } else {
            LogLog.warn(CLASS_NAME + " : " + "Bi-directional authentication is disabled.");
        }
    }

    /**
     * Rebuilds the ORB on this same instance; the static poaActivated flag is cleared, so the new
     * root POA manager is activated on first use.
     */
    public synchronized void resetORB() {
        // Order matters: the old ORB is torn down, then the flag is cleared, then init creates a
        // new ORB and rereads the settings. The cached portal is kept and must pass ping on its
        // next use.
        destroy();
        poaActivated = false;
        String[] args = new String[0];
        init(args);
    }
}
