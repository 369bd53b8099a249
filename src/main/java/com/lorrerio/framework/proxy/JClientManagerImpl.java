/*
 * Keeps a registry of user sessions for remote clients: a session is created either by logging in
 * through SecurityAgent or from an already-built context, and is then looked up and closed by its
 * ID. Three synchronized maps are shared: session managers by ID, timeout trackers keyed by each
 * session's GlobalContextWrapper, and a per-ID registration count. A session is closed when its
 * tracker's timer fires, or by closeUserSession when the call is forced or the ID has no
 * registrations left. Container enter and exit events restart the matching tracker's timer, so
 * only idle sessions expire. The remaining methods pass property, soft-block and password requests
 * on to PropertyReader, SoftBlockHelper and SecurityAgent, most of them setting the logging MDC
 * for the call.
 */
package com.lorrerio.framework.proxy;

import com.lorrerio.UMS.User;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ContextEvent;
import com.lorrerio.clemenza.framework.container.ContextEventListener;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.ClzRemoteObject;
import com.lorrerio.clemenza.framework.util.LocaleHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.SecurityAgent;
import com.lorrerio.clemenza.framework.util.SoftBlockHelper;
import com.lorrerio.framework.crypto.KeyToolException;
import com.lorrerio.framework.crypto.RSAHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.security.KeyPair;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.omg.CORBA.IntHolder;

public abstract class JClientManagerImpl extends ClzRemoteObject implements JClientManager, ContextEventListener {
  /**
   * Initial capacity shared by the three maps; the HashMaps still grow past it when more sessions
   * are open.
   */
  private static final int ESTIMATED_SESSION_COUNT = 300;
  /**
   * Entries are added by both createUserSession overloads and removed only by closeUserSession, so
   * a duplicate check against this map rejects an ID that is still open.
   */
  private final Map<String, JSessionManagerImpl> sessionMap = Collections
      .synchronizedMap(new HashMap<>(ESTIMATED_SESSION_COUNT));
  /**
   * Keyed by the session's context rather than its ID because container events carry only the
   * GlobalContextWrapper, so lookups rely on that type's equals and hashCode.
   */
  private final Map<GlobalContextWrapper, SessionTracker> sessionTrackerMap = Collections
      .synchronizedMap(new HashMap<>(ESTIMATED_SESSION_COUNT));
  /**
   * Registration count per session ID; a missing entry means zero, and unforced closes go ahead
   * only in that case or when the count is below one.
   */
  private final Map<String, Integer> replicatedSessions = Collections
      .synchronizedMap(new HashMap<>(ESTIMATED_SESSION_COUNT));
  private static final Logger logger = LogHelper.getLogger(JClientManagerImpl.class);

  /**
   * Registering with the container is what makes contextEntered and contextExited get called,
   * which keeps session timers running from the last activity.
   */
  public JClientManagerImpl() throws RemoteException, ResourceNotAvailableException, BadInputParamException {
    Helper.getContainer().registerContextListener(this);
  }

  /**
   * Login path: checks the ID is unused, authenticates, builds a user-dependent context from the
   * IDs login returns, then stores the session and starts its tracker.
   */
  public JSessionManager createUserSession(String username, String password, long roleID, String userMachineIP,
      String webMachineIP, String sessionID, int timeout, String locale)
      throws ResourceNotAvailableException, UserException, BadInputParamException {
    // Output holders filled by SecurityAgent.login; their values become the two arguments of
    // createUserDependentContext.
    IntHolder authIDHolder = new IntHolder(), sessionIDHolder = new IntHolder();
    JSessionManagerImpl newSession;
    GlobalContextWrapper sessionContext;
    SessionTracker sessionTracker;
    // Also filled by login; only attributes[0] is used, passed to the new JSessionManagerImpl.
    String[] attributes = new String[2];

    try {
      setMDC(sessionID);

      try {
        // The locale is set only around the duplicate check and login, and the inner finally
        // removes it so it does not stay on the calling thread.
        LocaleHelper.setLocale(locale);

        // Checked before login so an ID that is already open is never authenticated or replaced.
        if (sessionMap.containsKey(sessionID)) {
          throw new BadInputParamException(23000162);
        }

        validateUser(username, password, roleID, userMachineIP, webMachineIP, attributes, authIDHolder, sessionIDHolder);
      } finally {
        LocaleHelper.removeLocale();
      }

      try {
        sessionContext = Helper.getContainer()
            .createUserDependentContext(sessionIDHolder.value, authIDHolder.value);

        LogHelper.debug(logger, "Creating session: ", sessionID);
        newSession = new JSessionManagerImpl(sessionID, sessionContext, true, attributes[0]);
        sessionTracker = new SessionTracker(sessionID, timeout);
        // Both maps are written only after the session and tracker were built, so a failure above
        // leaves neither map changed.
        sessionMap.put(sessionID, newSession);
        sessionTrackerMap.put(sessionContext, sessionTracker);
      } catch (RemoteException ex) {
        // A RemoteException from building the context or session is turned into
        // ResourceNotAvailableException; the other three types keep their type and gain a context
        // code before being rethrown.
        throw new ResourceNotAvailableException(ex, 23000165, new Object[0]);
      } catch (ResourceNotAvailableException ex) {
        ex.addContext(23000165);
        LogHelper.printDebugTrace(logger, ex);
        throw ex;
      } catch (BadInputParamException ex) {
        ex.addContext(23000165);
        LogHelper.printDebugTrace(logger, ex);
        throw ex;
      } catch (UserException ex) {
        ex.addContext(23000165);
        LogHelper.printDebugTrace(logger, ex);
        throw ex;
      }
    } finally {
      LogHelper.unsetMDC();
    }

    return newSession;
  }

  /**
   * Path for a context that was already authenticated elsewhere: no login is made, the container
   * validates the context, and the session is built with false and a null attribute.
   */
  public JSessionManager createUserSession(GlobalContextWrapper gc, String sessionID, int timeout)
      throws UserException, BadInputParamException, ResourceNotAvailableException {
    JSessionManagerImpl newSession;
    SessionTracker sessionTracker;

    try {
      // This check runs before setMDC, but the outer finally still calls unsetMDC when it throws.
      if (sessionMap.containsKey(sessionID)) {
        throw new BadInputParamException(23000162);
      }

      setMDC(sessionID);

      try {
        Helper.getContainer().validateContext(gc);
      } catch (ResourceNotAvailableException ex) {
        ex.addContext(23000163);
        LogHelper.printDebugTrace(logger, ex);
        throw ex;
      } catch (BadInputParamException ex) {
        ex.addContext(23000163);
        LogHelper.printDebugTrace(logger, ex);
        throw ex;
      } catch (UserException ex) {
        ex.addContext(23000163);
        LogHelper.printDebugTrace(logger, ex);
        throw ex;
      }

      try {
        LogHelper.debug(logger, "Creating session: ", sessionID);
        // The given context object itself becomes the tracker map key, so container events for it
        // reset this session's timer.
        newSession = new JSessionManagerImpl(sessionID, gc, false, null);
        sessionTracker = new SessionTracker(sessionID, timeout);
        sessionMap.put(sessionID, newSession);
        sessionTrackerMap.put(gc, sessionTracker);
      } catch (RemoteException ex) {
        throw new ResourceNotAvailableException(ex, 23000165, new Object[0]);
      }
    } finally {
      LogHelper.unsetMDC();
    }

    return newSession;
  }

  /**
   * SecurityAgent.login fills the holders and attributes array as side effects; each of the three
   * failure types gets the same context code and a debug trace before being rethrown unchanged.
   */
  private User validateUser(String username, String password, long roleID, String userMachineIP, String webMachineIP,
      String[] attributes, IntHolder authIDHolder, IntHolder sessionIDHolder)
      throws UserException, BadInputParamException, ResourceNotAvailableException {
    User newUser;
    try {
      newUser = SecurityAgent.getInstance()
          .login(username, password, roleID, userMachineIP, webMachineIP, sessionIDHolder, authIDHolder,
              attributes);
    } catch (ResourceNotAvailableException ex) {
      ex.addContext(23000175);
      LogHelper.printDebugTrace(logger, ex);
      throw ex;
    } catch (BadInputParamException ex) {
      ex.addContext(23000175);
      LogHelper.printDebugTrace(logger, ex);
      throw ex;
    } catch (UserException ex) {
      ex.addContext(23000175);
      LogHelper.printDebugTrace(logger, ex);
      throw ex;
    }
    return newUser;
  }

  /**
   * Always unforced, so while registerSession counts for this ID remain the call returns without
   * closing anything.
   */
  public void closeUserSession(String sessionID) throws BadInputParamException {
    try {
      setMDC(sessionID);
      closeUserSession(sessionID, false);
    } finally {
      LogHelper.unsetMDC();
    }
  }

  /**
   * Order: count check, removal from the session map, tracker removal by context, timer stop,
   * session teardown, then the count entry is dropped.
   */
  public void closeUserSession(String sessionID, boolean forced) throws BadInputParamException {
    try {
      setMDC(sessionID);

      // Example: after registerSession twice the count is 2, so an unforced close returns
      // silently, while the tracker's forced close goes ahead regardless.
      if (!forced && !shouldLogout(sessionID)) {
        return;
      }

      // Removing first means a second close for the same ID, such as a timer firing afterwards,
      // finds nothing and gets BadInputParamException.
      JSessionManagerImpl sessionManager = sessionMap.remove(sessionID);
      if (sessionManager == null) {
        throw new BadInputParamException("Session does not exist or has timed out",
            23000164, new Object[0]);
      }

      LogHelper.debug(logger, "Closing session: ", sessionID);

      GlobalContextWrapper sessionGC = sessionManager.getGC();
      SessionTracker sessionTracker = sessionTrackerMap.remove(sessionGC);
      sessionTracker.destroySessionTracker();
      sessionManager.destroySession();
      // Clears any leftover count so the ID starts from zero registrations if it is used again.
      replicatedSessions.remove(sessionID);
    } finally {
      LogHelper.unsetMDC();
    }
  }

  public JSessionManager getUserSession(String sessionID) throws BadInputParamException {
    try {
      setMDC(sessionID);

      // Unknown and already-expired IDs look the same here, since expiry also removes the entry.
      JSessionManager currSession = sessionMap.get(sessionID);
      if (currSession == null) {
        throw new BadInputParamException("Session does not exist or has timed out",
            23000164, new Object[0]);
      }
      return currSession;
    } finally {
      LogHelper.unsetMDC();
    }
  }

  /**
   * A null ID is ignored; the first call stores 1 and each later call adds one, so three calls
   * leave 3.
   */
  public void registerSession(String sessionID) {
    if (sessionID == null) {
      return;
    }

    setMDC(sessionID);

    Integer sessionCount = replicatedSessions.get(sessionID);
    if (sessionCount == null) {
      replicatedSessions.put(sessionID, 1);
      LogHelper.debug(logger, "Increasing connection count on session '", sessionID, "' to '1'.");
    } else {
      replicatedSessions.put(sessionID, sessionCount + 1);
      LogHelper.debug(logger, "Increasing connection count on session '", sessionID, "' to '", (sessionCount + 1),
          "'.");
    }

    LogHelper.unsetMDC();
  }

  /**
   * An unknown ID returns before the MDC is set; at a count of 1 the entry is removed instead of
   * storing 0, keeping absence as the only zero state that shouldLogout sees.
   */
  public void unregisterSession(String sessionID) {
    Integer sessionCount = replicatedSessions.get(sessionID);
    if (sessionCount == null) {
      return;
    }

    setMDC(sessionID);

    if (sessionCount == 1) {
      LogHelper.debug(logger, "Reducing connection count on session '", sessionID, "' to '", (sessionCount - 1), "'.");
      replicatedSessions.remove(sessionID);
    } else {
      LogHelper.debug(logger, "Reducing connection count on session '", sessionID, "' to '", (sessionCount - 1), "'.");
      replicatedSessions.put(sessionID, sessionCount - 1);
    }

    LogHelper.unsetMDC();
  }

  public boolean shouldLogout(String sessionID) {
    setMDC(sessionID);

    Integer sessionCount = replicatedSessions.get(sessionID);
    // Example: no entry gives true; an entry of 2 gives false.
    boolean isLogout = sessionCount == null || sessionCount < 1;

    LogHelper.unsetMDC();

    return isLogout;
  }

  /**
   * Any call entering a session's context restarts that session's timer; contexts with no tracker,
   * such as closed sessions, are ignored.
   */
  public void contextEntered(ContextEvent event) {
    GlobalContextWrapper eventGC = event.getGlobalContext();
    SessionTracker currTracker = sessionTrackerMap.get(eventGC);

    if (currTracker != null) {
      currTracker.resetTimeout();
    }
  }

  /**
   * getUserSession throws BadInputParamException for an unknown ID; a missing context or tracker
   * only produces a coded debug message.
   */
  public void resetTimerOnAlerts(String sessionID) throws Exception {
    GlobalContextWrapper userContextWrapper = getUserSession(sessionID).getGC();
    if (userContextWrapper != null) {
      SessionTracker currTracker = sessionTrackerMap.get(userContextWrapper);
      if (currTracker != null) {
        currTracker.resetTimeout();
      } else {
        LogHelper.debug(logger, Integer.valueOf(23000265));
      }
    } else {
      LogHelper.debug(logger, Integer.valueOf(23000266));
    }
  }

  /**
   * Restarting on exit as well measures the timeout from the end of the last call rather than its
   * start.
   */
  public void contextExited(ContextEvent event) {
    GlobalContextWrapper eventGC = event.getGlobalContext();
    SessionTracker currTracker = sessionTrackerMap.get(eventGC);

    if (currTracker != null) {
      currTracker.resetTimeout();
    }
  }

  /**
   * Fetches system property
   *
   * @param propertyName
   * @param sessionID
   * @param isEncryptedProperty - A parameter to fetch the value stored in the globalProperties file
   *                            is encrypted or not.
   * @return String - propertyValue
   * @exception UserException
   */
  @Override
  public String getGlobalProperty(String propertyName, String sessionID, boolean isEncryptedProperty)
      throws UserException {
    // The MDC is set inside the try so the finally unsets it on every return and exception.
    try {
      setMDC(sessionID);

      // Read with an empty container name, the same form getMultiValueGlobalProperty uses for
      // global values.
      String propertyValue = PropertyReader.getPropertyValue("", propertyName);
      if (!isEncryptedProperty) {
        return propertyValue;
      }
      try {
        // Calling the getControlServiceDecryptedData method of the RSAHelper to decrypt the encrypted
        // property by using the private and public key
        KeyPair keyPair = RSAHelper.generateRSAKeyPair();
        // Every decryption failure type, from either exception package or the key tool, becomes a
        // UserException carrying the property name.
        return RSAHelper
            .getControlServiceDecryptedData(propertyValue.getBytes(), keyPair.getPrivate(), keyPair.getPublic());
      } catch (com.lorrerio.common.exceptions.UserException ex) {
        throw new UserException(ex, 23000249, new Object[] {propertyName});
      } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
        throw new UserException(ex, 23000249, new Object[] {propertyName});
      } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
        throw new UserException(ex, 23000249, new Object[] {propertyName});
      } catch (ResourceNotAvailableException ex) {
        throw new UserException(ex, 23000249, new Object[] {propertyName});
      } catch (KeyToolException ex) {
        throw new UserException(ex, 23000249, new Object[] {propertyName});
      }
    } finally {
      LogHelper.unsetMDC();
    }
  }

  @Override
  public String getGlobalProperty(String propertyName, String sessionID) throws UserException {
    // The two-argument form always treats the value as unencrypted.
    return getGlobalProperty(propertyName, sessionID, false);
  }

  @Override
  public String getDecryptedPropertyValue(String propertyName, String sessionID, String encryptedPropertyValue)
      throws RemoteException, UserException, BadInputParamException, ResourceNotAvailableException {
    // Unlike getGlobalProperty, the common-library exceptions are converted to the matching
    // framework types here; only KeyToolException becomes a UserException.
    try {
      setMDC(sessionID);

      try {
        // Calling the getControlServiceDecryptedData method of the RSAHelper to decrypt the encrypted
        // property by using the private and public key
        KeyPair keyPair = RSAHelper.generateRSAKeyPair();
        return RSAHelper
            .getControlServiceDecryptedData(encryptedPropertyValue.getBytes(), keyPair.getPrivate(), keyPair.getPublic());
      } catch (com.lorrerio.common.exceptions.UserException ex) {
        UserException e = ExceptionConversionHelper.convertToJavaException(ex);
        throw e;
      } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
        ResourceNotAvailableException e = ExceptionConversionHelper.convertToJavaException(ex);
        throw e;
      } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
        BadInputParamException e = ExceptionConversionHelper.convertToJavaException(ex);
        throw e;
      } catch (KeyToolException ex) {
        throw new UserException(ex, 23000249, new Object[] {propertyName});
      }
    } finally {
      LogHelper.unsetMDC();
    }
  }

  @Override
  public HashMap<String, Boolean> getSoftBlockProperties(List<String> propertyList) throws UserException {
    // Passed straight through with no MDC set, unlike most session-scoped methods here.
    return SoftBlockHelper.getConfiguration(propertyList);
  }

  public String[] getMultiValueGlobalProperty(String propertyName) throws UserException {
    return PropertyReader.getPropertyValues("", propertyName);
  }

  public String getContainerProperty(String propertyName, String sessionID) throws UserException {
    try {
      setMDC(sessionID);

      String containerProperty = PropertyReader.getPropertyForContainer(propertyName);
      return containerProperty;
    } finally {
      LogHelper.unsetMDC();
    }
  }

  /**
   * The container name is given explicitly instead of being taken from the caller, and no MDC is
   * set.
   */
  public String getPropertyForContainer(String containerName, String propertyName)
      throws RemoteException, UserException {
    return PropertyReader.getPropertyValue(containerName, propertyName);
  }

  public String[] getMultiValueContainerProperty(String propertyName, String sessionID) throws UserException {
    try {
      setMDC(sessionID);

      String[] multivalueProperty = PropertyReader.getMultiValuePropertyForContainer(propertyName);
      return multivalueProperty;
    } finally {
      LogHelper.unsetMDC();
    }
  }

  /**
   * A null ID yields an MDC holding only "STARTUP"; otherwise the ID fills both remaining
   * arguments.
   */
  private void setMDC(String sessionID) {
    if (sessionID == null) {
      LogHelper.setDefaultMDC("STARTUP");
    } else {
      LogHelper.setDefaultMDC("STARTUP", sessionID, sessionID);
    }
  }

  /**
   * Empty body: an RMI client can call it to check the object is reachable, failing with
   * RemoteException if not.
   */
  public void ping() {
  }

  /**
   * Allows for the tracking of when a session should be destroyed. Each time an action takes place
   * within the session's scope, the session timeout will be reset.
   * The given timeout is extended by five minutes; a negative timeout is replaced by one day.
   */
  protected class SessionTracker implements ActionListener {
    /**
     * 300000 ms, five minutes, added to each non-negative timeout.
     */
    private static final long TIMEOUT_DELAY = 300000L;
    /**
     * 86400000 ms, one day, used in place of any negative timeout.
     */
    private static final int DEFAULT_INFINITE_TIMEOUT = 86400000;

    private final String sessionID;
    private final Timer timeoutTimer;

    /**
     * Example: a timeout of 600000 gives a 900000 ms timer, 0 gives 300000 ms, and -1 gives
     * 86400000 ms; the timer starts at once.
     */
    public SessionTracker(String sessionID, int timeout) {
      this.sessionID = sessionID;
      if (timeout < 0) {
        timeout = DEFAULT_INFINITE_TIMEOUT;
      } else {
        timeout += TIMEOUT_DELAY;
      }

      timeoutTimer = new Timer(timeout, this);
      timeoutTimer.start();
    }

    /**
     * Runs on the Swing event thread; the forced close ignores registration counts, and an ID that
     * was already closed only gets a debug log.
     */
    public void actionPerformed(ActionEvent ae) {
      try {
        closeUserSession(sessionID, true);
      } catch (BadInputParamException ex) {
        LogHelper.debug(logger, "The session ID ", sessionID, " may have already been closed.");
      }
    }

    /**
     * restart cancels the pending firing and counts the full delay again from now.
     */
    public void resetTimeout() {
      timeoutTimer.restart();
    }

    /**
     * Stopping and detaching the listener keeps a stopped tracker from closing a session later.
     */
    public void destroySessionTracker() {
      timeoutTimer.stop();
      timeoutTimer.removeActionListener(this);
    }
  }

  /**
   * This method gets the Authentication properties from authentication properties file.
   * @param propertyName Property Name which needs to be fetched
   * @param sessionID unique session id for various session tracking
   * @return String propertyValue
   * @exception UserException
   */
  public String getAuthenticationProperty(String propertyName, String sessionID) throws UserException {
    try {
      // Same MDC pattern as the other session-scoped readers, so log lines carry the session ID.
      setMDC(sessionID);

      String propertyValue = PropertyReader.getAuthenticationPropertyValue(propertyName);
      return propertyValue;
    } finally {
      LogHelper.unsetMDC();
    }
  }

  /**
   * This method validates the change password feature based on password expiry days and notification days
   * @return boolean
   * @throws BadInputParamException
   * @throws ResourceNotAvailableException
   * @throws UserException
   */
  public boolean validateChangePasswordFeature()
      throws UserException, ResourceNotAvailableException, BadInputParamException {
    // Passed straight to SecurityAgent with no session or MDC involved.
    return SecurityAgent.getInstance().validateChangePasswordFeature();
  }

  /**
   * Method to change the password for the required user.
   * @param userName
   * @param currentPassword
   * @param newPassword
   * @throws UserException
   * @throws ResourceNotAvailableException
   * @throws BadInputParamException
   */
  public void changeUserPassword(String userName, String currentPassword, String newPassword)
      throws UserException, ResourceNotAvailableException, BadInputParamException {
    // Any exception from SecurityAgent reaches the caller unchanged.
    SecurityAgent.getInstance().changeUserPassword(userName, currentPassword, newPassword);

  }
}
