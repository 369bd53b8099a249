/*
 * Declares the remote operations for borrowing a connection to the central logger and giving it
 * back; each connection from getLogServerConnection is meant to be passed to
 * closeLogServerConnection when done.
 */
package com.lorrerio.framework.logging.proxy;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.proxy.JClientManager;
import com.lorrerio.services.logging.dist.CentralLoggerRemoteConn;

import java.rmi.RemoteException;

/**
 * Client manager that opens and closes connections to the central log server.
 *
 */
public interface LogServerClientManager extends JClientManager 
{

	/**
	 * LogServerClientManagerFactory rebinds each new implementation under this registry name.
	 */
	public static final String RMI_BIND_NAME = "LogServerClientManager";
	
	 CentralLoggerRemoteConn getLogServerConnection() 
	throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException;

	 void closeLogServerConnection(CentralLoggerRemoteConn gc) 
	throws RemoteException, BadInputParamException, UserException, ResourceNotAvailableException;

}
