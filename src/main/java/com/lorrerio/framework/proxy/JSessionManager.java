package com.lorrerio.framework.proxy;

import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.FRemoteConn;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote handle to one user session, so every call may fail with RemoteException. The wrapper from
 * getGC is the key under which JClientManagerImpl keeps the session's idle timer, and
 * getJSessionID matches the ID the session was created and is closed with. Connection getters
 * differ in scope: per model and service, shared under a name within a model, or by connection
 * name alone.
 */
public interface JSessionManager extends Remote {
  /**
   * Obtains a connection that is local to the given module and service
   * @param serviceID
   * @param modelName
   * @param serviceName
   * @param connectionName
   * @exception UserException, BadInputParamException
   * @return FRemoteConn
   */
  public FRemoteConn getConnectionModelJRemoteConnection(ServiceID serviceID, String modelName, String serviceName,
      String connectionName) throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException;

  /**
   * Obtains a connection that is local to the given module and can be shared with other components within
   * the given module
   * @param modelName
   * @param serviceName
   * @param connectionName
   * @param sharedName
   * @exception UserException, BadInputParamException
   * @return FRemoteConn
   */
  public FRemoteConn getSharedModelJRemoteConnection(String modelName, String serviceName, String connectionName,
      String sharedName) throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException;

  /**
   * Obtains a connection that is local to the given module and service
   * @param serviceID
   * @param modelName
   * @param serviceName
   * @param connectionName
   * @param sharedName
   * @exception UserException, BadInputParamException
   * @return FRemoteConn
   */
  public FRemoteConn getJRemoteConnectionByModelAndService(ServiceID serviceID, String modelName, String serviceName,
      String connectionName, String sharedName) throws RemoteException, BadInputParamException, UserException, ResourceNotAvailableException;


  /**
   *
   * @param connectionName
   * @return
   * @throws RemoteException
   * @throws ResourceNotAvailableException
   * @throws BadInputParamException
   */
  public FRemoteConn getJConnection(String connectionName) throws RemoteException, ResourceNotAvailableException, BadInputParamException;

  /**
   * Closes a FRemoteConnection
   *
   * @param connectionID An identifier used to cache a particular
   *        FRemoteConnection
   * @exception RemoteException
   * @exception ResourceNotAvailableException
   * @exception BadInputParamException
   * @exception UserException
   */
  public void closeConnection(String connectionID)
      throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException;

  /**
   * Fetches GlobalContext wrapped by the subclass of Session
   *
   * @return GlobalContextWrapper
   * @exception RemoteException
   */
  public GlobalContextWrapper getGC() throws RemoteException;

  /**
   * Fetches sessionID
   *
   * @return String
   * @exception RemoteException
   */
  public String getJSessionID() throws RemoteException;

  /**
   *
   * @return UserID
   * @throws RemoteException
   */
  public long getUserID() throws RemoteException;
  
  /**
   * 
   * @return roleID
   * @throws RemoteException
   */
  public long getRoleID() throws RemoteException;
  
  /**
   * 
   * @return passwordExpiry
   * @throws RemoteException
   */
  public String getPasswordExpiry() throws RemoteException;

  /**
   * The user ID is passed in rather than taken from the session. Only RemoteException is declared,
   * so other failures must be handled by the implementation.
   */
  public void logExcelAddinMessage(long userID, String action, String workbook, String sheetName, int rowCount,
      String rangeType, String rangeOrSelectionString, int firstRow, int firstColumn, String[] sheetNames) throws RemoteException;

}
