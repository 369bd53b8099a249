/*
 * Remote interface whose only call returns an RMITestIntf connection.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ModelIntf extends Remote {

	RMITestIntf getConnection() throws RemoteException;

}
