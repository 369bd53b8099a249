package com.lorrerio.framework.crypto;

import com.lorrerio.Framework.Control.DataResponse;
import com.lorrerio.Framework.Control.IdentityInfo;
import com.lorrerio.Framework.ControlServiceAdmin;
import com.lorrerio.Framework.ControlServiceInfo;
import com.lorrerio.Framework.ControlServicePortalOperations;
import com.lorrerio.Framework.ControlServicePortalPOATie;
import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ExcContextInfo;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.common.exceptions.ExceptionLevel;
import com.lorrerio.common.exceptions.ResourceNotAvailableException;
import com.lorrerio.common.exceptions.UserException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.PolicyError;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.xml.sax.SAXException;

/**
 * The server side that hands out interface IORs. Authenticated calls return the IOR encrypted and
 * signed; other calls return it as it stands.
 */
public class ControlServicePortalImpl implements ControlServicePortalOperations {

    private String serverIOR;
    private String adminIOR;
    private String infoIOR;
    private ServerSecurityManager secInfoManager;
    /**
     * Defaults to true and is never changed here, so every unauthenticated getter throws.
     */
    private boolean isAuthenticationOn = true;
    ORBHelper orbHelper = ORBHelper.getInstance();

    /**
     * The opts argument is not used.
     */
    public ControlServicePortalImpl(InputStream securityInfo, String opts[]) throws IOException, ParserConfigurationException, SAXException, KeyToolException {
        secInfoManager = new ServerSecurityManager(securityInfo);
    }

    /**
     * Serves the system, info and admin interfaces (the stand-in of the Control Service), each as
     * its own object, and this portal, the portal under the corbaloc key
     * ControlManager<IMPLEMENTATION_INSTANCE> that clients ask for.
     */
    public void startServer() throws AdapterInactive, InvalidPolicy, AdapterAlreadyExists, ObjectNotActive, PolicyError, WrongPolicy, InvalidName, ServantAlreadyActive, IOException {
        POA rootPOA = ORBHelper.getInstance().getRootPOA();
        ControlServiceSystemStandIn controlService = new ControlServiceSystemStandIn();
        serverIOR = orbHelper.objectToString(rootPOA.id_to_reference(rootPOA.activate_object(controlService)));
        infoIOR = orbHelper.objectToString(rootPOA.id_to_reference(rootPOA.activate_object(controlService.info)));
        adminIOR = orbHelper.objectToString(rootPOA.id_to_reference(rootPOA.activate_object(controlService.admin)));
        org.omg.CORBA.Object portal = rootPOA.id_to_reference(rootPOA.activate_object(new ControlServicePortalPOATie(this)));
        ((org.jacorb.orb.ORB) orbHelper.getORBForContainer()).addObjectKey("ControlManager"
                + LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IMPLEMENTATION_INSTANCE"), portal);
    }

    /**
     * If the open fails, only the message is printed to stderr. If println fails, the stream is
     * still not closed.
     */
    public static final void writeToFile(String ref, String refFile) {
        try {
            FileOutputStream file = new FileOutputStream(refFile);
            PrintWriter out = new PrintWriter(file);
            out.println(ref);
            out.flush();
            file.close();
        } catch (IOException ex) {
            System.err.println("hello.Server: can't write to `" + ex.getMessage() + "'");
        }
    }

    /**
     * Steps run in order: authenticate the client, check its role, then encrypt for that client.
     * KeyToolException is turned into a UserException with level VIS_ERR.
     */
    private DataResponse createResponseWithAuth(final IdentityInfo clientIdentityInfo, String responseData, final String requiredRole) throws UserException {
        if (!isAuthenticationOn) {
            throw SecurityInfoManager.createException("This method should not be called when authentication is off!");
        }
        try {
            IdentityInfo idInfo = secInfoManager.authenticate(clientIdentityInfo);
            secInfoManager.validateRole(clientIdentityInfo.identity, requiredRole);
            // Uses the platform default charset. The client rebuilds the string with new String,
            // which also uses the default, so both ends must agree.
            return secInfoManager.createEncryptedDataResponse(clientIdentityInfo, idInfo, responseData.getBytes());
        } catch (KeyToolException ex) {
            throw new UserException(new ExceptionData(ex.getMessage(),0, ExceptionLevel.VIS_ERR,new ExcContextInfo[0],new com.lorrerio.common.exceptions.StackTraceElement[0]));
        } 
    }

    private String createResponseWithoutAuth(String responseIOR) throws UserException {
        if (isAuthenticationOn) {
            throw SecurityInfoManager.createException("This method should not be called when authentication is on!");
        }
        return responseIOR;
    }

    public static void main(String args[]) throws IOException {
    	InputStream is = ControlServicePortalImpl.class.getResourceAsStream("/ServerSecurityInfo.xml");
        // The stream is closed only when startup fails. On success it stays open.
        try {
            ControlServicePortalImpl cl = new ControlServicePortalImpl(is, args);
            cl.startServer();
            cl.orbHelper.getORBForContainer().run();
        } catch( Exception ex) {
        	if( is != null ) {
        		is.close();
        	}
            Logger.getLogger(ControlServicePortalImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public DataResponse getControlServiceSystemInterfaceWithAuthentication(final IdentityInfo clientIdentityInfo)  throws UserException, ResourceNotAvailableException,BadInputParamException {
        // Only callers with the Container role get the system interface. The info and admin
        // interfaces need AdminUI.
        return createResponseWithAuth(clientIdentityInfo, serverIOR, "Container");
    }

    public DataResponse getControlServiceInfoInterfaceWithAuthentication(final IdentityInfo clientIdentityInfo)  throws UserException, ResourceNotAvailableException,BadInputParamException {
        return createResponseWithAuth(clientIdentityInfo, infoIOR, "AdminUI");
    }

    public DataResponse getControlServiceAdminInterfaceWithAuthentication(final IdentityInfo clientIdentityInfo)  throws UserException, ResourceNotAvailableException,BadInputParamException {
        return createResponseWithAuth(clientIdentityInfo, adminIOR, "AdminUI");
    }

    public ControlServiceSystem getControlServiceSystemInterface(String arg0)  throws UserException, ResourceNotAvailableException,BadInputParamException {
        // Throws a UserException while authentication is on, before the ORB is reached.
        return (ControlServiceSystem) orbHelper.stringToObject(createResponseWithoutAuth(serverIOR));
    }

    public ControlServiceInfo getControlServiceInfoInterface(String arg0)  throws UserException, ResourceNotAvailableException,BadInputParamException {
    	return (ControlServiceInfo) orbHelper.stringToObject(createResponseWithoutAuth(infoIOR));
    }

    public ControlServiceAdmin getControlServiceAdminInterface(String arg0)  throws UserException, ResourceNotAvailableException,BadInputParamException {
    	return (ControlServiceAdmin) orbHelper.stringToObject(createResponseWithoutAuth(adminIOR));
    }

    public void ping()
    {
    	System.out.println("Ping Successfull");
    }
}
