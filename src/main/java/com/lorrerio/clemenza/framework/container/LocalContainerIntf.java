/*
 * Declares the contract of the local container that Helper.getContainer returns: opening and
 * closing connections to models, creating global contexts, registering with the control service,
 * listening to context events and sending notifications. Connections come in three kinds, and each
 * getter pairs with a closer by type: a LocalIntBase goes back through closeLocalConnection, a
 * RemoteIntBase through closeRemoteConnection and an FRemoteConn through closeJRemoteConnection.
 * Each getter identifies the model by model id, class name and checksum.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Notification;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.RemoteContainerIntfHolder;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.dbaccess.ActiveConnectionPool;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

/**
 * Container is a core component of LORRERIO platform that allows all the service instances to contain and coordinate with one another 
 * in a standardized fashion. Also, a service instance, which is active in Container, can communicate with any available service in 
 * any other remote Container.
 * 
 */

public interface LocalContainerIntf{
	
	/**
	 * Shared-model getters name the service or model by a plain string, while user-model and
	 * connection-model getters take a ServiceID.
	 */
	public LocalIntBase getSharedModelLocalConnection(GlobalContextWrapper globalContext, String strModelId,String strServiceName, String className, String checksum) throws BadInputParamException, ResourceNotAvailableException, UserException;

	/**
	 * Accepts the service, modelId and className as parameters and returns the local connection object.
	 * 
	 * @param globalWrapper
	 * @param serviceID
	 * @param strModelId
	 * @param className
	 * @param checksum
	 * @return
	 * @throws BadInputParamException
	 * @throws ResourceNotAvailableException
	 * @throws UserException
	 */
	public LocalIntBase getUserModelLocalConnection(GlobalContextWrapper globalWrapper, ServiceID serviceID, String strModelId, String className, String checksum) throws BadInputParamException, ResourceNotAvailableException, UserException;
	
	/**
	 * Local getters take no containerId, unlike every remote getter except
	 * getUserModelJRemoteConnection.
	 */
	public LocalIntBase getConnectionModelLocalConnection(GlobalContextWrapper globalWrapper, ServiceID serviceID, String strModelId, String className, String checksum) throws BadInputParamException, ResourceNotAvailableException, UserException;
	
	public RemoteIntBase getSharedModelRemoteConnection(GlobalContextWrapper globalContext, int containerId, 
											String strModelId,String modelName, 
											String className,String checkSum)
											 throws UserException, BadInputParamException, ResourceNotAvailableException;
	
	public FRemoteConn getSharedModelJRemoteConnection(GlobalContextWrapper globalContext, int containerId, 
											String strModelId,String modelName, 
											String className,String checkSum)
											 throws BadInputParamException, ResourceNotAvailableException, UserException;	
	
	/**
	 * Takes an oldCookie string where the other remote getters take a container id.
	 */
	public FRemoteConn getUserModelJRemoteConnection(GlobalContextWrapper globalContext,String oldCookie, ServiceID service, 
										String strModelId, 
										String className,String checkSum)
										 throws UserException, BadInputParamException, ResourceNotAvailableException;
	
	public FRemoteConn getConnectionModelJRemoteConnection(GlobalContextWrapper globalContext,int containerId, ServiceID service, 
										String strModelId, 
										String className,String checkSum)
										 throws UserException, BadInputParamException, ResourceNotAvailableException;	
	
	public RemoteIntBase getUserModelRemoteConnection(GlobalContextWrapper globalContext,int containerId, ServiceID service, 
											String strModelId, 
											String className,String checkSum)
											 throws UserException, BadInputParamException, ResourceNotAvailableException;
	
	public RemoteIntBase getConnectionModelRemoteConnection(GlobalContextWrapper globalContext,int containerId, ServiceID service, 
											String strModelId, 
											String className,String checkSum)
											 throws UserException, BadInputParamException, ResourceNotAvailableException;

	/**
	 * This is the only getter that takes both a ServiceID and a separate service name string.
	 */
	public FRemoteConn getJRemoteConnectionByModelAndService(
			GlobalContextWrapper globalWrapper, int containerId,
			ServiceID service,  String strModelId, String serviceName,
			String className, String checksum)
			throws UserException, BadInputParamException,
			ResourceNotAvailableException;
	
	public void closeRemoteConnection(RemoteIntBase remConnection) throws UserException, BadInputParamException, ResourceNotAvailableException;
	
	public void closeLocalConnection(LocalIntBase localConn) throws UserException, ResourceNotAvailableException, BadInputParamException;
	
	public void closeJRemoteConnection(FRemoteConn remConnection) throws BadInputParamException, UserException, ResourceNotAvailableException;
	
	/**
	 * getContainerId returns an int, the same type the remote getters take as containerId, while
	 * the location id is a string.
	 */
	public String getLocationId();
	
	public GlobalContextWrapper createUserIndependentContext() throws BadInputParamException, ResourceNotAvailableException, UserException;
	
	/**
	 * ModelRootBase.createSession keys its sessions by the context's sessionKey, so the sessionKey
	 * given here decides which session a context reuses.
	 */
	public GlobalContextWrapper createUserDependentContext(int userId, int sessionKey) throws BadInputParamException, ResourceNotAvailableException, UserException;
	
	public RemoteContainerIntf getRemoteContainerReference();
	
	public String getPropertyValue(String strSection, String strKey, String strToken) throws UserException;
	
	public ActiveConnectionPool getActiveConnectionPool() throws ResourceNotAvailableException;
	
	public ActiveConnectionPool getActiveConnectionPool(String modelId) throws ResourceNotAvailableException;

	public boolean closeModelByForce (String modelId, boolean bForcefulClose) throws UserException, ResourceNotAvailableException, BadInputParamException;
	
	/**
	 * Returns a boolean and declares no checked exceptions, so a failure can only be reported
	 * through the result or an unchecked exception.
	 */
	public boolean registerModelWithControlService(String strModelId, RemoteContainerIntfHolder holder);
	
	/**
	 * Returns the String name of the active server instance whose properties we are using.
	 */
	public String getImplementationInstance();

	/**
	 * Refreshes the proxy model with the given id.
	 * 
	 * @param strModelId
	 * @param bForceClean
	 * @throws UserException
	 * @throws BadInputParamException
	 * @throws ResourceNotAvailableException
	 */
	public void refreshProxyModel(String strModelId, boolean bForceClean) throws UserException, BadInputParamException, ResourceNotAvailableException;
	
	public void validateContext(GlobalContextWrapper coreGlContext) throws BadInputParamException, UserException, ResourceNotAvailableException; 
	
	public void removeContextFromControlService(GlobalContextWrapper globalContext) throws BadInputParamException, ResourceNotAvailableException, UserException;
	
	/**
	 * Registration may reject its listener with BadInputParamException, while unregistering
	 * declares no checked exception.
	 */
	public void registerContextListener(ContextEventListener contextListener) throws BadInputParamException;
	
	public void unregisterContextListener(ContextEventListener contextListener);
	
	public boolean sendNotification(Notification info) throws ResourceNotAvailableException, UserException, BadInputParamException;
	
	public int getContainerId();
	
	public void unregisterWithControlService() throws UserException,	BadInputParamException, ResourceNotAvailableException;
}
