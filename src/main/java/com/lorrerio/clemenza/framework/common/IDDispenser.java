package com.lorrerio.clemenza.framework.common;

import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface for handing out ids. Persistence ids are long, system unique ids are int.
 */
public interface IDDispenser extends Remote
{

	/**
	 * This method is used for generating unique IDs.
	 * 
	 * @return the next Unique Id.
	 * @throws RemoteException
	 * @throws ResourceNotAvailableException if IDs have exhausted
	 */
	public long getPersistenceId() throws RemoteException,ResourceNotAvailableException ;

	/**
	 * This method is used for generating SystemUniqueIds basically used for any system requierment
	 * @return int (SystemUniqueID).
	 * @throws RemoteException
	 */
	public int getSystemUniqueId() throws RemoteException;

}
