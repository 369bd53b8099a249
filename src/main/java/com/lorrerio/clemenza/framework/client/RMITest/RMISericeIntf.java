/*
 * Remote interface with two calls, each able to fail with RemoteException across the connection.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMISericeIntf extends Remote{
	public String getModelName() throws RemoteException;
	public void print() throws RemoteException;

}
