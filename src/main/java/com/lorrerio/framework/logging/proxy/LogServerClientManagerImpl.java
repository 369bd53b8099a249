/*
 * Gives remote callers direct connections to the central logger service and answers configuration
 * lookups, but refuses all session work. getLogServerConnection builds a user-independent global
 * context, puts it into the logging MDC and asks ContainerHelper for a direct remote connection.
 * closeLogServerConnection closes that connection and then removes its global context from the
 * control service. Property getters read straight from PropertyReader and ignore any session ID.
 * Each session method throws BadInputParamException with code 23000170, and several other
 * operations throw UnsupportedOperationException instead.
 */
package com.lorrerio.framework.logging.proxy;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.Container;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.ClzRemoteObject;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.crypto.KeyToolException;
import com.lorrerio.framework.crypto.RSAHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.proxy.JSessionManager;
import com.lorrerio.services.logging.dist.CentralLoggerRemoteConn;
import com.lorrerio.services.logging.server.CentralLoggerService;

import java.rmi.RemoteException;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.helpers.LogLog;

/**
 * RMI client manager that hands out direct connections to the central log server.
 * Session related operations are not supported.
 *
 */
public class LogServerClientManagerImpl extends ClzRemoteObject implements LogServerClientManager
{

    /**
     * A RemoteException from the superclass constructor is turned by LogServerClientManagerFactory
     * into ResourceNotAvailableException with code 23000171.
     */
    public LogServerClientManagerImpl() throws RemoteException 
    {
        super();
    }
    
   	@Override
   	public
   	CentralLoggerRemoteConn getLogServerConnection() 
   	throws ResourceNotAvailableException, UserException, BadInputParamException
   	{
   		// The same fixed model name is used for the MDC and for the connection request.
   		String modelID = "Central Logger Base Model"; 
   		try
   		{
   			// A new user-independent context is made on every call; its session key and user
   			// session ID go into the MDC, and the same context is passed with the connection
   			// request.
   			GlobalContextWrapper context = ContainerHelper.createUserIndependentContext();
   			LogHelper.setMDC(Container.getContainerLocationId(),CentralLoggerService.serviceID.serviceName, modelID,context.sessionKey,context.userSessionId);
   			LogLog.debug("LogServerClientManager: Trying to connect log server by Model'" + modelID + "'.");
   			String connParams = "";
   			// The result is cast to CentralLoggerRemoteConn, so a connection of another type fails
   			// with ClassCastException rather than with one of the declared exceptions.
   			CentralLoggerRemoteConn remConn = (CentralLoggerRemoteConn) ContainerHelper.getDirctRemoteJavaConnection(
      						   CentralLoggerService.serviceID, context, 
      						   modelID, connParams, "CentralLoggerInterface", 
      						   "CentralLoggerInterfaceVersion");
   			return remConn;
   		}catch (ResourceNotAvailableException e)
   		{
   			e.addContext(23000169);
   			throw e;
   		} catch (UserException e)
   		{
   			e.addContext(23000169);
   			throw e;
   		} catch (BadInputParamException e)
		{
   			e.addContext(23000169);
			throw e;
		}
   	}
   	
   	@Override
   	public 
   	void closeLogServerConnection(CentralLoggerRemoteConn connection) 
   	throws ResourceNotAvailableException, BadInputParamException, UserException
   	{
   		// The connection is closed first; if closing throws, the exception propagates and the
   		// context removal below is skipped.
   		Helper.getContainer().closeJRemoteConnection(connection);
   		
   		//remove the global context from the control service
   		try {
   		 // Failures while removing the context are only logged as warnings, so once the close
   		 // succeeds this method does not fail.
   		 Helper.getContainer().removeContextFromControlService(connection.getGlobalContext());
   		 
   		 }catch(ResourceNotAvailableException ex){
   		  LogLog.warn("Cannot remove global context from control service. " +
    		  "Control service might have been restarted.");
   		 }catch(BadInputParamException ex){
    		  LogLog.warn("Cannot remove global context from control service. " +
			  "Control service might have been restarted.");
    	}catch(RemoteException ex){
    		  LogLog.warn("Caught remote exception while fetching global context. " +
   			"Cannot remove global context from control service.");
   		}catch (UserException ex){
   			LogLog.warn("Cannot remove global context from control service. " +
      			"Control service might have been restarted.");
   		}
   	}
   	
    /**
     * Both createUserSession overloads, both closeUserSession overloads, getUserSession,
     * registerSession and unregisterSession reject the call with BadInputParamException code
     * 23000170 wrapping an UnsupportedOperationException, so callers get a checked error.
     */
    @Override
    public 
    JSessionManager createUserSession(
        String userName, 
		String password, long roleID, String userMachineIP, 
		String webserverMachineIP, String applicationKey, int timeout, 
		String locale)
    throws BadInputParamException
    {
        throw new BadInputParamException(new UnsupportedOperationException(
        		"This client manager does not support session creation."), 
				23000170);
    }                                                                                        
                                                                                                                                                                      
    @Override
    public
    String getGlobalProperty(String propertyName, String sessionID,
    		boolean isEncryptedProperty)
    throws UserException
    {
    	// sessionID plays no part here; the value comes from PropertyReader.
    	String propertyValue=PropertyReader.getPropertyValue("", propertyName);
    	// The value is decrypted only when the caller marks the property as encrypted; otherwise
    	// the stored text is returned unchanged.
    	if (isEncryptedProperty) {
    		try 
    		{
    			KeyPair keyPair=RSAHelper.generateRSAKeyPair();
    			String decryptedPropertyValue=RSAHelper.getControlServiceDecryptedData(propertyValue.getBytes(), keyPair.getPrivate(), keyPair.getPublic());
    			return decryptedPropertyValue;
    		}
    		catch (com.lorrerio.common.exceptions.UserException e) {
    			// Failures from key generation or decryption, from both the common and the
    			// framework exception hierarchies, are rethrown as a framework UserException with
    			// code 23000249 and the property name, so callers only ever see UserException.
    			throw new UserException(e, 23000249,propertyName);
			} 
			catch (com.lorrerio.common.exceptions.ResourceNotAvailableException e) {
				throw new UserException(e, 23000249,propertyName);
			} 
			catch (com.lorrerio.common.exceptions.BadInputParamException e) {
				throw new UserException(e, 23000249,propertyName);
			} catch (ResourceNotAvailableException e) {
				throw new UserException(e, 23000249,propertyName);
			} catch (KeyToolException e) {
				throw new UserException(e, 23000249,propertyName);
			}
		}
    	else {
    		return propertyValue;
    	}
    }

    @Override
    public
    String getContainerProperty(String propertyName, String sessionID)
    throws UserException
    {
        // Delegates to PropertyReader; sessionID is ignored here and in
        // getMultiValueContainerProperty.
        return PropertyReader.getPropertyForContainer(propertyName);
    }

    @Override
    public
    String[] getMultiValueContainerProperty(String propertyName, String sessionID)
    throws UserException
    {
        return PropertyReader.getMultiValuePropertyForContainer(propertyName);
    }
	
	@Override
	public JSessionManager createUserSession(GlobalContextWrapper gc, String sessionID, int timeout) throws BadInputParamException 
	{
		 throw new BadInputParamException(new UnsupportedOperationException(
        		"This client manager does not support session creation."), 
				23000170);
	}

	@Override
	public void closeUserSession(String sessionID) throws BadInputParamException 
	{
		 throw new BadInputParamException(new UnsupportedOperationException(
       		"This client manager does not support session creation."), 
				23000170);		
	}

	@Override
	public void closeUserSession(String sessionID, boolean isForcibleExit) throws BadInputParamException 
	{
		 throw new BadInputParamException(new UnsupportedOperationException(
       		"This client manager does not support session creation."), 
				23000170);		
	}

	@Override
	public JSessionManager getUserSession(String sessionID) throws BadInputParamException {
		 throw new BadInputParamException(new UnsupportedOperationException(
       		"This client manager does not support session creation."), 
				23000170);
	}

	/**
	 * Does nothing; a call that returns normally is the whole answer.
	 */
	@Override
	public void ping() {
		
	}

	@Override
	public void registerSession(String sessionID) 
		throws BadInputParamException {
		 throw new BadInputParamException(new UnsupportedOperationException(
	       		"This client manager does not support session creation."), 
					23000170);		
		
	}

	
	@Override
	public void unregisterSession(String sessionID) 
		throws BadInputParamException {
		 throw new BadInputParamException(new UnsupportedOperationException(
	       		"This client manager does not support session creation."), 
					23000170);		
		
	}
   
   /**
    * Multi-valued counterpart of getGlobalProperty, with no decryption step.
    */
   @Override
   public String[] getMultiValueGlobalProperty(String propertyName) throws RemoteException, UserException {
       return PropertyReader.getPropertyValues("", propertyName);
   }	

    @Override
	public String getAuthenticationProperty(String propertyName,
			String sessionID) throws RemoteException, UserException {
		// Authentication settings have their own PropertyReader lookup; sessionID is ignored.
		return PropertyReader.getAuthenticationPropertyValue(propertyName);
	}

    /**
     * This method and the other unimplemented operations below throw the unchecked
     * UnsupportedOperationException, not the BadInputParamException used by the session methods.
     */
    @Override
    public boolean validateChangePasswordFeature() throws UserException {
    	throw new UnsupportedOperationException("Not supported yet.");
    } 

    @Override
    public void changeUserPassword(String userName, String currentPassword,
			String newPassword) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
    	throw new UnsupportedOperationException("Not supported yet.");
    }

	@Override
	public String getPropertyForContainer(String containerName,
			String propertyName) throws RemoteException, UserException {
		// The container name is passed explicitly to PropertyReader.getPropertyValue, the same
		// reader that getGlobalProperty uses.
		return PropertyReader.getPropertyValue(containerName, propertyName);
	}

	public boolean isAdminRole(long roleId) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public HashMap<String, Boolean> getSoftBlockProperties(
			List<String> propertyNameList) throws RemoteException,
			UserException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override 
    public String getGlobalProperty(String propertyName, String sessionID)
    throws UserException {
        // This two-argument form never decrypts; it delegates with isEncryptedProperty set to
        // false.
        return getGlobalProperty(propertyName, sessionID, false);
    }

    @Override
	public void resetTimerOnAlerts(String sessionId) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}
    
	@Override
	public String getDecryptedPropertyValue(String propertyName, String sessionId, String encryptedPropertyValue) throws RemoteException, UserException,
			BadInputParamException, ResourceNotAvailableException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
