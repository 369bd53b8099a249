package com.lorrerio.clemenza.framework.RMIValidator;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Represents a the default RMI Validator to be used for validting
 * any normal RMI connections
 */
public class DefaultValidator implements RMIValidatorInterface {	
	/**
	 * Served for every bind name RMIValidatorFactory does not map to WorkflowValidator. It keeps
	 * no state, so all instances behave alike and no client limit applies.
	 */
	@Override
	/**
	 * validate() method will acknowledge all RMI connections
	 */
	public boolean validate(Map connectionDetails) throws RemoteException {		
		return true;
	}
	
	@Override
	/**
	 * Nothing to clean up for normal RMI connections.
	 * @throws RemoteException 
	 */
	public void notifyShutdownEvent(Map connectionDetails) throws RemoteException {
	}
	
	/**
     * Normal RMI connections are not tracked, so pings are ignored.
     * @param connectionDetails
     * @throws RemoteException
     */
    public void pingServer( Map connectionDetails) throws RemoteException 
    {
    	
    }

}
