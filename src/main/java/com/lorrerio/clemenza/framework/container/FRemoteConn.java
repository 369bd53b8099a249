package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.framework.exceptions.UserException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**The Container uses this interface to expose information about the connections made to it.
 * The information that a connection contains is as follows:<br>
 * Service Data.<br>
 * Agent Id <br>
 * Location Id <br>
 * Model id <br>
 * User object <br>
 * Global Context<br>
 * Session key.<br>
*/
public interface FRemoteConn extends Remote {
	
	
	/**
	 * Every method can raise RemoteException because this interface is exported over RMI.
	 */
	public ServiceData getServiceData() throws RemoteException;
	
	public String getAgentId() throws RemoteException;
	
	public void setServiceData(ServiceData sd) throws RemoteException;
	
	public void setAgentId(String agentId) throws RemoteException;
	
	public String getLocationId() throws RemoteException;
	
	public void setLocationId(String locationId) throws RemoteException;
	
	public String getModelId() throws RemoteException;
	
	public void setModelId(String modelId) throws RemoteException;
	
	public GlobalContextWrapper getGlobalContext() throws RemoteException, UserException;
	
	public int getSessionKey() throws RemoteException;
	
	public void setSessionKey(int sessionKey) throws RemoteException;
	
	/**
	 * The default implementation expects this to be a JRemoteLocator, whose name is used for bind
	 * and unbind.
	 */
	public Object getObject() throws RemoteException;
	
	public void setObject(Object obj) throws RemoteException;
	
	public String getConnId() throws RemoteException;
	
	/**
	 * Removes the binding of this connection.
	 */
	public void unbind() throws RemoteException;
	
	/**
	 * Binds this connection.
	 */
	public void bind() throws RemoteException;
	
	/**
	 * Used to check that the connection is still reachable.
	 */
	public void ping() throws RemoteException;

}
