/*
 * Remote connection type adding open and reopen, each taking one string that RMITestIntfImpl
 * stores in the model.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import com.lorrerio.clemenza.framework.container.FRemoteConn;

import java.rmi.RemoteException;

public interface RMITestIntf extends FRemoteConn {
	public void open(String f) throws RemoteException;
	public void reopen(String f) throws RemoteException;
}
