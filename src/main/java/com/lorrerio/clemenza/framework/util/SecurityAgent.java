/*
 * Client-side wrapper for a remote security server's SecurityAdmin interface, held as one
 * process-wide instance. Each public method first gets the connection through
 * getSecServerConnection. That method creates the connection on first use, pings it on later uses
 * and replaces it when the ping fails. The method then makes one remote call and converts the
 * server's exception types into the framework's Java exceptions, with CORBA TRANSIENT and
 * COMM_FAILURE errors wrapped as UserException or ResourceNotAvailableException. The connection
 * and its user-independent context stay open between calls until closeSecServerConnection releases
 * them.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Security.SecurityAdmin;
import com.lorrerio.Security.SecurityAdminHelper;
import com.lorrerio.UMS.Role;
import com.lorrerio.UMS.RoleListHolder;
import com.lorrerio.UMS.SecurityCredentials;
import com.lorrerio.UMS.User;
import com.lorrerio.UMS.UserListHolder;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.container.LocalContainerIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ExceptionLevel;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import org.apache.log4j.Logger;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ShortHolder;
import org.omg.CORBA.TRANSIENT;

public class SecurityAgent {
	private static final Logger lg = LogHelper.getLogger(SecurityAgent.class);
	/**
	 * Credentials sent with the setDefaultRoleForUser, getRoleListByUserName and getAllUserList
	 * calls; although static, it is filled only by the private constructor, so it stays null until
	 * getInstance first runs.
	 */
	private static SecurityCredentials m_sc = null;
	private static SecurityAgent m_securityAgent;
	/**
	 * Cached remote connection; null means the next getSecServerConnection call must build one.
	 */
	private SecurityAdmin securityAdminConn = null;
	/**
	 * Context that belongs to the current connection; it is replaced together with
	 * securityAdminConn and removed from the control service when that connection is dropped or
	 * closed.
	 */
	private GlobalContextWrapper gcForUserIndCalls = null;

	/**
	 * Only prepares the credentials; no connection is opened here, that waits for the first remote
	 * call. Any failure becomes an unchecked RuntimeException, so getInstance declares no checked
	 * exception.
	 */
	private SecurityAgent() {
		LogHelper.debug(lg, "Instantiating SecurityAgent");
		try {
			m_sc = new SecurityCredentials();
			m_sc.strComponentCertificate = "compCertificate";
			m_sc.uiId = "not used";
		} catch (Exception e) {
			LogHelper.debug(lg, "Exception in starting Security Agent");
			LogHelper.printErrorTrace(lg, e);
			throw new RuntimeException("Unable to get model id fro security service due to:" + e.getMessage(), e);
		}
	}

	/**
	 * Lazily creates the single instance; synchronizing on the class keeps two first callers from
	 * both running the constructor and overwriting m_sc.
	 */
	public static synchronized SecurityAgent getInstance() {

		if (m_securityAgent == null) {
			m_securityAgent = new SecurityAgent();
		}
		return m_securityAgent;
	}

	public synchronized void setDefaultRoleId(String strUserId, long lRoleId) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		// Sets the server-side default role of the given user to lRoleId; each of the three server
		// exception types is converted, tagged with context 25000013 and rethrown, while
		// connection-level CORBA errors become UserException 39000023.
		UserException e;
		try {
			getSecServerConnection().setDefaultRoleForUser(m_sc, strUserId, lRoleId);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			e = ExceptionConversionHelper.convertToJavaException(ex);
			e.addContext(25000013);
			throw e;
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			BadInputParamException e1 = ExceptionConversionHelper.convertToJavaException(ex);
			e1.addContext(25000013);
			throw e1;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			ResourceNotAvailableException e1 = ExceptionConversionHelper.convertToJavaException(ex);
			e1.addContext(25000013);
			throw e1;
		} catch (TRANSIENT ex) {
			throw new UserException("Corba Transient Exception @ Security Server", ex, ExceptionLevel.FATAL,
					39000023);
		} catch (COMM_FAILURE t) {
			String msg = "caught Comm_failure exception while making login call on security server";
			throw new UserException(msg, t, 39000023);
		}

	}

	/**
	 * 
	 * @param strUserName
	 *            refers to UserName string (not User Id String).
	 * @return Role[] List of Role objects
	 * @throws UserException
	 * @throws BadInputParamException
	 * @throws ResourceNotAvailableException
	 */
	public synchronized Role[] getRoleList(String strUserName) throws UserException, ResourceNotAvailableException,
			BadInputParamException {

		try {
			// Looks roles up by user name using the shared credentials; converted exceptions are
			// rethrown without the extra context that setDefaultRoleId and getRole add.
			return getSecServerConnection().getRoleListByUserName(m_sc, strUserName);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (TRANSIENT ex) {
			throw new UserException("Corba Transient Exception @ Security Server", ex, ExceptionLevel.FATAL,
					39000023);
		} catch (COMM_FAILURE t) {
			String msg = "caught Comm_failure exception while making login call on security server";
			throw new UserException(msg, t, 39000023);
		}

	}

	public synchronized long[] authenticateUserSession(int sessionID, int authID) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		// Validates a session/auth id pair and returns a two-element array whose index 0 is the
		// user id and index 1 the role id that the server wrote into the holders; if the server
		// fills 42 and 7, the result is {42, 7}. Only the three server exception types are
		// converted here, and anything else propagates unchanged.
		try {
			LongHolder userIdHolder = new LongHolder();
			LongHolder roleIdHolder = new LongHolder();
			getSecServerConnection().authenticateSession(sessionID, authID, userIdHolder, roleIdHolder);
			return new long[] { userIdHolder.value, roleIdHolder.value };
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}

	public synchronized User authenticate(String strUserName, String strPassword, String[] attributes)
			throws UserException, ResourceNotAvailableException, BadInputParamException {
		// The connection is obtained before the try, so CORBA errors raised while connecting are
		// not wrapped by the catches below. attributes must be a non-null array with at least one
		// slot.
		SecurityAdmin secAdminConn = null;
		secAdminConn = getSecServerConnection();
		User user = null;
		try {
			ShortHolder days = new ShortHolder();
			user = secAdminConn.authenticateUser(strUserName, strPassword, days);
			// Reached only if authenticateUser returned normally, so attributes is left untouched
			// on failure; slot 0 may receive null when the password never expires.
			attributes[0] = getPasswordExpiry(days.value);
			return user;
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (TRANSIENT ex) {
			throw new UserException("Corba Transient Exception @ Security Server", ex, ExceptionLevel.FATAL,
					39000023);
		} catch (COMM_FAILURE t) {
			String msg = "caught Comm_failure exception while making login call on security server";
			throw new UserException(msg, t, 39000023);
		}

	}

	public synchronized User login(String userName, String password, long roleId, String userMachineIp,
			String webMachineIp, IntHolder sessionIdHolder, IntHolder authIdHolder, String[] attributes)
			throws UserException, ResourceNotAvailableException, BadInputParamException {
		User user = null;
		// The server fills sessionIdHolder and authIdHolder for the caller, and the day count
		// becomes attributes[0], so attributes needs at least one slot. Unlike authenticate,
		// getting the connection is inside the try, so TRANSIENT or COMM_FAILURE from either step
		// becomes UserException.
		try {
			SecurityAdmin secAdminConn = getSecServerConnection();
			ShortHolder days = new ShortHolder();
			user = secAdminConn.login(userName, password, roleId, userMachineIp, webMachineIp, sessionIdHolder,
					authIdHolder, days);
			attributes[0] = getPasswordExpiry(days.value);
			return user;
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new UserException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new UserException(msg, t, 39000023);
		}
	}

	private SecurityAdmin getSecServerConnection() throws UserException, ResourceNotAvailableException,
			BadInputParamException {

		// Returns a working connection, reusing the cached one while its ping succeeds; otherwise
		// the old context is discarded and a fresh context and connection replace both fields.
		LocalContainerIntf container = Helper.getContainer();
		if (securityAdminConn == null) {
			// The context is created before the connection because getSecConn needs it to request
			// the shared-model connection.
			gcForUserIndCalls = container.createUserIndependentContext();
			securityAdminConn = getSecConn(gcForUserIndCalls);
		} else {
			try {
				// ping serves only as a liveness test; any exception at all, not just CORBA ones,
				// triggers reconnection.
				securityAdminConn.ping();
			} catch (Exception e) {
				LogHelper.debug(lg, "Security server might have been restarted.... taking new connection");
				try {
					// A failure to remove the old context is only logged as a warning, so
					// reconnection still proceeds.
					container.removeContextFromControlService(gcForUserIndCalls);
				} catch (Exception ex) {
					LogHelper.warn(lg, 24000045);
				}
				gcForUserIndCalls = container.createUserIndependentContext();
				securityAdminConn = getSecConn(gcForUserIndCalls);
			}
		}
		return securityAdminConn;
	}

	private SecurityAdmin getSecConn(GlobalContextWrapper gtx) throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		// Builds a SecurityAdmin stub in the given context. The model id comes from the container
		// property SecurityModelId. An empty value aborts with UserException 23000148, which the
		// catch below also tags with context 23000063, like every framework exception from this
		// block.
		LocalContainerIntf container = Helper.getContainer();
		RemoteIntBase remoteIntBaseObj = null;
		try {
			String ssAdminInterfaceName = "SecurityAdmin";
			String ssAdminInterfaceVer = "v1";
			String ssAdminParams = "param";

			String property = "SecurityModelId";
			String value = container.getPropertyValue(null, null, property);
			String secServerModelId = null;
			if (value.equals("")) {
				String message = "Unable to locate the ModelId for Security Service. \n"
						+ "It must be defined as a parameter to WorkspaceService with key as 'SecurityModelId'. ";
				throw new UserException(message, 23000148);
			} else {
				secServerModelId = value;
			}
			remoteIntBaseObj = container.getSharedModelRemoteConnection(gtx, -1, secServerModelId, ssAdminInterfaceName,
					ssAdminInterfaceVer, ssAdminParams);
		} catch (UserException ex) {
			ex.addContext(23000063);
			throw ex;
		} catch (BadInputParamException ex) {
			ex.addContext(23000063);
			throw ex;
		} catch (ResourceNotAvailableException ex) {
			ex.addContext(23000063);
			throw ex;
		}
		// narrow converts the generic remote reference to the SecurityAdmin interface; a null
		// result ends in UserException 23000062, so getSecServerConnection never caches null.
		SecurityAdmin secAdmin = SecurityAdminHelper.narrow(remoteIntBaseObj);
		if (secAdmin == null) {
			LogHelper.debug(lg, "Security Server connection received is null.");
			throw new UserException(23000062);
		}
		return secAdmin;
	}

	/**
	 * @param roleid
	 *            id of the role to fetch
	 * @return Role
	 * @throws ResourceNotAvailableException
	 *             ,UserException
	 */
	public synchronized Role getRole(long roleid) throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		try {
			// Asks for a single role by wrapping roleid in a one-element array and returns the
			// first element of the holder the server fills; exceptions are tagged with context
			// 25000014.
			long[] roleIdArray = new long[1];
			roleIdArray[0] = roleid;
			RoleListHolder roleHolder = new RoleListHolder();
			getSecServerConnection().getRoles(roleIdArray, roleHolder);
			return roleHolder.value[0];
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			UserException e = ExceptionConversionHelper.convertToJavaException(ex);
			e.addContext(25000014);
			throw e;
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			BadInputParamException e = ExceptionConversionHelper.convertToJavaException(ex);
			e.addContext(25000014);
			throw e;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			ResourceNotAvailableException e = ExceptionConversionHelper.convertToJavaException(ex);
			e.addContext(25000014);
			throw e;
		} catch (TRANSIENT ex) {
			throw new UserException("Corba Transient Exception @ Security Server", ex, ExceptionLevel.FATAL,
					39000023);
		} catch (COMM_FAILURE t) {
			String msg = "caught Comm_failure exception while making login call on security server";
			throw new UserException(msg, t, 39000023);
		}
	}

	/**
	 * This method closes the persistent connection to the security server
	 */
	public synchronized void closeSecServerConnection() throws UserException {
		try {
			// Closes the remote connection, then removes its context, then clears the field so the
			// next remote call builds a new connection; gcForUserIndCalls is left as is and is
			// overwritten when that happens. Any exception stops the sequence and is wrapped in
			// UserException 25000032, leaving securityAdminConn set.
			if (securityAdminConn != null) {
				Helper.getContainer().closeRemoteConnection(securityAdminConn);
				Helper.getContainer().removeContextFromControlService(gcForUserIndCalls);
				securityAdminConn = null;
			}
		} catch (Exception e) {
			throw new UserException("Exception occured in closing Security Server Connection.", e,
					25000032);
		}
	}

	public synchronized void logout(long uid, long rid, int userSessionId, int authId) {
		// Ends the server session for the given user, role, session and auth ids. Every listed
		// exception is only logged as a debug trace, so the caller gets no signal of failure. Both
		// the server's exception types and the framework types thrown by getSecServerConnection
		// are caught.
		try {

			getSecServerConnection().logout(uid, rid, userSessionId, authId);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			LogHelper.printDebugTrace(lg, ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			LogHelper.printDebugTrace(lg, ex);
		} catch (ResourceNotAvailableException ex) {
			LogHelper.printDebugTrace(lg, ex);
		} catch (BadInputParamException ex) {
			LogHelper.printDebugTrace(lg, ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			LogHelper.printDebugTrace(lg, ex);
		} catch (UserException ex) {
			LogHelper.printDebugTrace(lg, ex);
		}

	}

	private String getPasswordExpiry(short days) throws UserException {

		// Turns the server's day count into the text stored in attributes[0]: 14 becomes "14", 0
		// becomes "0", and any negative value such as -1 gives null.
		if (days < 0) {
			// there is no password expiry
			return null;
		}
		return String.valueOf(days);
	}

	/**
	 * This method allows an user to change the password
	 * 
	 * @param userName
	 *            The user name is provided
	 * @param currentPassword
	 *            The current password is provided
	 * @param newPassword
	 *            The new password that has to be set is provided
	 * @throws UserException
	 * @throws ResourceNotAvailableException
	 * @throws BadInputParamException
	 */
	public synchronized void changeUserPassword(String userName, String currentPassword, String newPassword)
			throws UserException, ResourceNotAvailableException, BadInputParamException {

		SecurityAdmin secAdminConn = null;
		// Connection errors are wrapped as ResourceNotAvailableException here rather than the
		// UserException used by login and authenticate; the same mapping is repeated around the
		// remote call below.
		try {
			secAdminConn = getSecServerConnection();
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		}
		try {
			secAdminConn.changePassword(userName, currentPassword, newPassword);
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			UserException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			BadInputParamException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			ResourceNotAvailableException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		}
	}

	/**
	 * Asks the security server whether changing passwords is enabled.
	 * 
	 * @return boolean
	 */
	public boolean validateChangePasswordFeature() throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		// Returned only after isChangePasswordEnabled has assigned it, since every failure path
		// throws.
		boolean value = false;
		SecurityAdmin secAdminConn = null;
		try {
			secAdminConn = getSecServerConnection();
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		}
		try {
			value = secAdminConn.isChangePasswordEnabled();
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			UserException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			ResourceNotAvailableException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			BadInputParamException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		}
		return value;
	}

	/**
	 * This method checks whether the role is an admin role
	 * 
	 * @param roleId
	 *            The input is a Role Id
	 * @throws UserException
	 * @throws ResourceNotAvailableException
	 * @throws BadInputParamException
	 */
	public boolean isAdminRole(long roleId) throws UserException, ResourceNotAvailableException, BadInputParamException {
		boolean value = false;
		SecurityAdmin secAdminConn = null;
		// Same two-stage connect-then-call pattern as validateChangePasswordFeature; the answer
		// comes entirely from the server.
		try {
			secAdminConn = getSecServerConnection();
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		}
		try {
			value = secAdminConn.isAdminRole(roleId);
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			UserException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			ResourceNotAvailableException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			BadInputParamException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		}
		return value;
	}

	/**
	 * This method returns the default role for a particular user.
	 * 
	 * @param usrName
	 *            is the name of the user
	 * @param caseSenUserName
	 *            "true" to match the user name case-sensitively
	 * @return long The default role id of the user is returned
	 * @throws UserException
	 * @throws ResourceNotAvailableException
	 * @throws BadInputParamException
	 */
	public long getDefaultRoleForUser(String usrName, String caseSenUserName) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		// Holds the matched user's lriDefault and stays 0 when no user name matches, so an unknown
		// user yields 0.
		long userId = 0;
		SecurityAdmin secAdminConn = null;
		try {
			secAdminConn = getSecServerConnection();
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		}
		try {
			UserListHolder userList = new UserListHolder();
			// Fetches every user and filters locally rather than querying by name, so the cost
			// grows with the total number of users.
			secAdminConn.getAllUserList(m_sc, userList);
			User[] users = userList.value;
			for (User usr : users) {
				// caseSenUserName is compared ignoring case, so "TRUE" also selects exact
				// matching; any other value selects case-insensitive matching, and it must not be
				// null. The first match wins: with "Ann" listed before "ann" and usrName "ann",
				// case-insensitive mode returns Ann's role.
				if (caseSenUserName.equalsIgnoreCase("true")) {
					if (usrName.equals(usr.strUserName)) {
						userId = usr.lriDefault;
						break;
					}
				} else {
					if (usrName.equalsIgnoreCase(usr.strUserName)) {
						userId = usr.lriDefault;
						break;
					}
				}
			}
			return userId;
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (COMM_FAILURE t) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new ResourceNotAvailableException(msg, t, 39000023);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			UserException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			ResourceNotAvailableException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			BadInputParamException e = ExceptionConversionHelper.convertToJavaException(ex);
			throw e;
		}
	}
}
