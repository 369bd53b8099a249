package com.lorrerio.clemenza.framework.RMIValidator;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * This is the interface to be implemented by a class which 
 * intends to perform validations of RMI calls.
 * In order to perform any pre ocessing , validate() method can be implemented
 * in the RMIValidatorInterface. The presentation service should enquire with server if it is ready for
 * accepting the connection requests. Server can ofcourse throw any exeption
 *(even RemoteException) as part of this validate() call which makes most sense in this case
 *This would prevent the presentation service from invoking any RMI calls on the server.
 */
public interface RMIValidatorInterface extends Remote, Serializable {
	
	/**
	 * Returns whether the caller may proceed. False or any thrown exception refuses the
	 * connection. WorkflowValidator reads CONNECTION_TYPE, BIND_NAME and
	 * RMI_CLIENT_UNIQUE_IDENTIFIER from the map as Strings.
	 */
	public boolean validate(Map connectionDetails) throws RemoteException;
	
	/*If server is shutdown and clients are not informed immediately about this
	 * event, clients will try to send RMI calls which will result in RemoteException.
	 * To handle this situation, we expose this method, wherein on the server side this method
	 * will call method on client to inform this event
	 */
	public void notifyShutdownEvent(Map connectionDetails) throws RemoteException;
    
    /**
     * If no calls are received from the client for a pre defined time, the client will be assumed to dead. In this case
     * the RMIValidator could perform the clean up
     * @param connectionDetails
     * @throws RemoteException
     */
    public void pingServer( Map connectionDetails) throws RemoteException;
	
}
