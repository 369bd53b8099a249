package com.lorrerio.framework.proxy;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

public interface JClientManager extends Remote {
  /**
   * creates JSessionManager
   *
   * @param username
   * @param password
   * @param roleID
   * @param userMachineIP
   * @param webMachineIP
   * @param sessionID
   * @exception RemoteException, UserException, ResourceNotAvailableException, BadInputParamException
   * @return JSessionManager
   */
  public JSessionManager createUserSession(String username, String password, long roleID, String userMachineIP,
      String webMachineIP, String sessionID, int timeout, String locale)
      throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException;

  /**
   * Creates the user session when using LDAP or Cookie-based SSO.
   * After obtaining a userID and/or RoleID in the Core and Control Services via a custom LDAPFactory,
   * the webservices should construct a GC with the roleID, UserID, and JSessionID, and go straight to this method.
   * @param gc
   * @param sessionID
   * @param timeout
   * @return
   * @throws RemoteException
   * @throws ResourceNotAvailableException
   * @throws BadInputParamException
   * @throws UserException
   */
  public JSessionManager createUserSession(GlobalContextWrapper gc, String sessionID, int timeout)
      throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException;

  /**
   * closes JSessionManager
   *
   * @param sessionID
   * @exception RemoteException, ResourceNotAvailableException, BadInputParamException
   */
  public void closeUserSession(String sessionID)
      throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException;

  /**
   * @param sessionID
   * @param check
   * @throws RemoteException
   * @throws ResourceNotAvailableException
   * @throws BadInputParamException
   * @throws UserException
   */
  public void closeUserSession(String sessionID, boolean check)
      throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException;

  /**
   * Fetches JSessionManager
   *
   * @param sessionID
   * @return JSessionManager
   * @exception RemoteException, ResourceNotAvailableException, BadInputParamException
   */
  public JSessionManager getUserSession(String sessionID)
      throws RemoteException, ResourceNotAvailableException, BadInputParamException;

  /**
   * Increases sessionCount based on sessionId
   *
   * @param sessionID
   * @exception RemoteException, BadInputParamException
   */
  public void registerSession(String sessionID) throws RemoteException, BadInputParamException;

  /**
   * decreases sessionCount based on sessionId
   *
   * @param sessionID
   * @exception RemoteException, BadInputParamException
   */
  public void unregisterSession(String sessionID) throws RemoteException, BadInputParamException;

  /**
   * Fetches system property
   *
   * @param propertyName
   * @param sessionID
   * @return String - propertyValue
   * @exception RemoteException
   * @exception UserException
   */
  public String getGlobalProperty(String propertyName, String sessionID) throws RemoteException, UserException;

  /**
   * Fetches multi value system property
   *
   * @param propertyName
   * @return String[] - propertyValues
   * @exception RemoteException
   * @exception UserException
   */
  public String[] getMultiValueGlobalProperty(String propertyName) throws RemoteException, UserException;

  /**
   * Fetches the property of a container. It uses a name standard
   * containerName.propertyName to fetch the property
   *
   * @param propertyName
   * @param sessionID
   * @return String - holding property value
   * @exception RemoteException
   * @exception UserException
   */
  public String getContainerProperty(String propertyName, String sessionID) throws RemoteException, UserException;

  /**
   * Fetches the property for a particular container name and property name
   * from the property file
   *
   * @param containerName
   * @param propertyName
   * @return String
   * @exception RemoteException
   * @exception UserException
   */
  public String getPropertyForContainer(String containerName, String propertyName)
      throws RemoteException, UserException;

  /**
   * Fetches the multi value property of a container. It uses a name
   * standard containerName.propertyName to fetch the property
   *
   * @param propertyName
   * @param sessionID
   * @return String[] - holding the values
   */
  public String[] getMultiValueContainerProperty(String propertyName, String sessionID)
      throws RemoteException, UserException;

  /**
   * Pings the container
   *
   * @exception RemoteException
   */
  public void ping() throws RemoteException;

  /**
   * This method gets the Authentication properties from authentication properties file.
   * @param propertyName Property Name which needs to be fetched
   * @param sessionID unique session id for various session tracking
   * @return String propertyValue
   * @exception UserException
   * @exception RemoteException
   */
  public String getAuthenticationProperty(String propertyName, String sessionID) throws RemoteException, UserException;

  /**
   * This method validates the change password feature based on password expiry days and notification days
   * @return boolean
   * @throws RemoteException
   * @throws BadInputParamException
   * @throws ResourceNotAvailableException
   * @throws UserException
   */
  public boolean validateChangePasswordFeature()
      throws RemoteException, UserException, ResourceNotAvailableException, BadInputParamException;

  /**
   * Method to change the password for the required user.
   * @param userName
   * @param currentPassword
   * @param newPassword
   * @throws UserException
   * @throws ResourceNotAvailableException
   * @throws BadInputParamException
   * @throws RemoteException
   */
  public void changeUserPassword(String userName, String currentPassword, String newPassword)
      throws RemoteException, UserException, ResourceNotAvailableException, BadInputParamException;

  /**
   * @param sessionID
   * @throws Exception
   */
  public void resetTimerOnAlerts(String sessionID) throws Exception;

  /**
   *
   * @param propertyList
   * @return
   * @throws RemoteException
   * @throws UserException
   */
  public HashMap<String, Boolean> getSoftBlockProperties(List<String> propertyList) throws RemoteException, UserException;

  /**
   * Fetches system property
   *
   * @param propertyName
   * @param sessionID
   * @param isEncryptedProperty - A parameter to fetch the value stored in the globalProperties file
   *                            is encrypted or not.
   * @return String - propertyValue
   * @exception RemoteException
   * @exception UserException
   */
  public String getGlobalProperty(String propertyName, String sessionID, boolean isEncryptedProperty)
      throws RemoteException, UserException;

  /**
   *
   * @param encryptedPropertyValue - the encryptedProperty which is to be decrypted
   * @param propertyName - the name of the property, used in the error raised when decryption fails
   * @param sessionID - the session id, used for log tracking
   * @return - The decrypted property value
   * @throws RemoteException
   * @throws UserException
   * @throws BadInputParamException
   * @throws ResourceNotAvailableException
   */
  public String getDecryptedPropertyValue(String propertyName, String sessionID, String encryptedPropertyValue)
      throws RemoteException, UserException, BadInputParamException, ResourceNotAvailableException;

}
