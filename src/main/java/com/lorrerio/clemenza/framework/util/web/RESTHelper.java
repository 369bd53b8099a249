/*
 * Manages REST login state in the HttpSession and gates REST calls by API type. Login,
 * authenticateSession and validateSession obtain a UserConnectionInfo from a security provider.
 * That provider is resolved from configuration on each use, except in authenticateSession, which
 * looks up a fixed provider entry. The long-lived connection is kept under USER_SESSION_INFO. A
 * per-request connection, created for client-certificate sessions or for a role other than the
 * session's, goes under TEMP_USERCONNECTION_INFO. validateSession returns true when it created
 * such a temporary connection, and callers pass that flag to logout, getUserConnectionInfo and
 * destroyUserConnectionInfo. A static block loads sixteen blocking flags once, and
 * isAPIExecutionAllowed applies them at the start of every validateSession.
 */
package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.UMS.Role;
import com.lorrerio.UMS.User;
import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.FrameworkConstants;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.StringUtil;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.blo.spi.SecurityProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.framework.util.ConfigObjectHelper;
import com.lorrerio.services.common.ClientCertAuthHelper;
import com.lorrerio.services.common.LorrerioSecurityServiceProvider;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Helper class for all REST service.
 * <p>Following are the services exposed.</p>
 * 	<ul>
 * 		<li>Login with User Name, Password and Role Name</li>
 * 		<li>Logout</li>
 * 		<li>Get Connection Information with the help of the HttpSession</li>
 *      <li>Validate Session for the given user</li>
 * 	</ul>
 */
public class RESTHelper {

	/**
	 * Session attribute key for the long-lived connection set by login or authenticateSession;
	 * while it is present, both of those methods refuse with "Session already exists." (23000162).
	 */
	public static final String USER_SESSION_INFO = "USER_SESSION_INFO";

	/**
	 * Session attribute key for the per-request connection created by validateSession;
	 * destroyUserConnectionInfo logs it out (unless the session is client-cert) and sets it back
	 * to null.
	 */
	private static final String TEMP_USERCONNECTION_INFO = "TEMP_USERCONNECTION_INFO";
	/**
	 * Serves both as the session attribute holding the SSO user name and as the user-name key in
	 * the property maps handed to the provider.
	 */
	private static final String USERNAME = "USERNAME";
	
	private static final String containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");

	/**
	 * Config entry whose value is itself the name of another config object, the real provider; see
	 * getSecurityProvider.
	 */
	public static final String Security_Provider_Key = "default.securityProvider";

	private static final Logger logger = LogHelper.getLogger(RESTHelper.class);
	
	/**
	 * The eight ForREST flags and the eight ForMachineAgent flags default to false, meaning
	 * allowed, and are set only by the static block below; isAPIExecutionAllowed uses
	 * ForMachineAgent for client-cert sessions and ForREST for every other request.
	 */
	private static boolean isWFReadAPIBlockedForREST = false;
	
	private static boolean isESReadAPIBlockedForREST = false;
	
	private static boolean isBRMSReadAPIBlockedForREST = false;
	
	private static boolean isWFWriteAPIBlockedForREST = false;
	
	private static boolean isESWriteAPIBlockedForREST = false;
	
	private static boolean isBRMSWriteAPIBlockedForREST = false;

	private static boolean isESExecuteScriptAPIBlockedForREST = false;

	private static boolean isBRMSRunRulesAPIBlockedForREST = false;

	private static boolean isWFReadAPIBlockedForMachineAgent = false;
	
	private static boolean isESReadAPIBlockedForMachineAgent = false;
	
	private static boolean isBRMSReadAPIBlockedForMachineAgent = false;
	
	private static boolean isWFWriteAPIBlockedForMachineAgent = false;
	
	private static boolean isESWriteAPIBlockedForMachineAgent = false;
	
	private static boolean isBRMSWriteAPIBlockedForMachineAgent = false;

	private static boolean isESExecuteScriptAPIBlockedForMachineAgent = false;

	private static boolean isBRMSRunRulesAPIBlockedForMachineAgent = false;


	static {
		// Each flag is read in its own try so a failing property lookup is logged and leaves only
		// that flag false while the rest still load; Boolean.valueOf is true only for "true" in
		// any case, so a null or other value keeps the API allowed.
		try {
			isWFReadAPIBlockedForREST = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_REST_WORKFLOW_READ_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isWFWriteAPIBlockedForREST = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_REST_WORKFLOW_WRITE_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isESReadAPIBlockedForREST = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_REST_ENTITY_READ_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isESWriteAPIBlockedForREST = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_REST_ENTITY_WRITE_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isESExecuteScriptAPIBlockedForREST = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_REST_ENTITY_EXECUTE_SCRIPT_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isBRMSReadAPIBlockedForREST = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_REST_BRMS_READ_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isBRMSWriteAPIBlockedForREST = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_REST_BRMS_WRITE_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isBRMSRunRulesAPIBlockedForREST = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_REST_BRMS_RUN_RULES_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		} 

		// Machine-agent flags load the same way from the BLOCK_MACHINE_AGENT_ properties of the
		// same WorkflowEntity service.
		try {
			isWFReadAPIBlockedForMachineAgent = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_MACHINE_AGENT_WORKFLOW_READ_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isWFWriteAPIBlockedForMachineAgent = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_MACHINE_AGENT_WORKFLOW_WRITE_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isESReadAPIBlockedForMachineAgent = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_MACHINE_AGENT_ENTITY_READ_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isESWriteAPIBlockedForMachineAgent = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_MACHINE_AGENT_ENTITY_WRITE_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isESExecuteScriptAPIBlockedForMachineAgent = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_MACHINE_AGENT_ENTITY_EXECUTE_SCRIPT_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isBRMSReadAPIBlockedForMachineAgent = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_MACHINE_AGENT_BRMS_READ_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isBRMSWriteAPIBlockedForMachineAgent = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_MACHINE_AGENT_BRMS_WRITE_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
		try {
			isBRMSRunRulesAPIBlockedForMachineAgent = Boolean.valueOf(PropertyReader.getPropertyForService("WorkflowEntity","BLOCK_MACHINE_AGENT_BRMS_RUN_RULES_API"));
		}catch(UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
		}
	}

	/**
	 * Two lookups: default.securityProvider yields a name, and that name is looked up again for
	 * the provider object; this runs on every call rather than being held in a field.
	 */
	private static SecurityProviderIntf getSecurityProvider() throws LorrerioException {
		String secProviderString = (String) ConfigObjectHelper.getInstance().getObject(Security_Provider_Key);
		
		/* All security providers should implement SecurityProviderIntf */
		
		SecurityProviderIntf securityProvider = (SecurityProviderIntf) ConfigObjectHelper.getInstance().getObject(secProviderString);

		return securityProvider;
	}
	
	/**
	 * Authenticates through the provider and converts the user's available roles. In SSO mode the
	 * user name comes from the session and the request's name is ignored; otherwise both user name
	 * and password must be non-empty, or 23000202 is thrown.
	 */
	public static RoleWithRoleNameAsHierarchy[] getRolesForAuthenticatedUser(final HttpServletRequest request, String userName, String password, final Logger lg)throws LorrerioException {
		
		SecurityProviderIntf securityProvider = getSecurityProvider();
		if(securityProvider.isSSO()) {
			// SSO depends on a session that already carries USERNAME; no session gives 23000164,
			// and a missing or empty name gives 68000064.
			if(null == request.getSession(false) ){
				throw new BadInputParamException(23000164);
			}
			String tempUserName = (String)request.getSession(false).getAttribute(USERNAME);
			
			if(null == tempUserName || "".equals(tempUserName)) {
				throw new BadInputParamException(68000064);
			}

			// A differing request name is only logged at debug level, not rejected; the session
			// name replaces it.
			if(!tempUserName.equals(userName)){
				LogHelper.debug(lg, "User name present in request : ", userName,  " is not same as user name present in session : ", tempUserName);
			}
			userName = tempUserName;
		}else{
			if (null == userName || "".equals(userName) || null == password || "".equals(password)) {
				throw new UserException(23000202);
			}
		}
		
		// If encoding fails, the error is logged and the name is used unchanged.
		try {
			userName = StringUtil.createUTFComplianceString(userName);
		} catch (UnsupportedEncodingException ex) {
			LogHelper.printErrorTrace(lg, ex);
		}

		// In SSO mode the password passed here may be null or empty, since it was never checked
		// above.
		HashMap<String, String> loginProps = new HashMap<String, String>(2);
		loginProps.put(USERNAME, userName);
		loginProps.put("PASSWORD_KEY", password);
		User authenticatedUser = securityProvider.getAuthenticatedUser(loginProps);
		final Role[] userRoles = authenticatedUser.rlAvailableRoleList;
		
		// The result has the same length and order as rlAvailableRoleList; with three roles, index
		// i of the output wraps role i, copying full-path name, ids, description and type value.
		RoleWithRoleNameAsHierarchy[] userRolesWithHierarchy = new RoleWithRoleNameAsHierarchy[userRoles.length];
		int i=0;
		for (Role userRole : userRoles) {
			userRolesWithHierarchy[i] = new RoleWithRoleNameAsHierarchy(userRole.strNameWithFullPath, userRole.lrId, userRole.lparentId);
			userRolesWithHierarchy[i].setDescription(userRole.strDescription);
			userRolesWithHierarchy[i].setRoleType(userRole.rType.value());
			i++;
		}
		
		return userRolesWithHierarchy;
	}
	
	/**
	 * Requires a session holding USER_SESSION_INFO, else 23000164. Builds the nested "user" map
	 * from the session connection, then asks the provider for the user by USER_ID with
	 * AUTHENTICATE_USER "false" and no password to fill in names.
	 */
	public static HashMap<String, Object> getLoggedInUserInformation(final HttpServletRequest request) throws LorrerioException {
		HttpSession session = request.getSession(false);
		
		if(null == session || null == session.getAttribute(USER_SESSION_INFO)) {
			throw new UserException(23000164);
		}
		
		UserConnectionInfo userConnInfo = (UserConnectionInfo) session.getAttribute(USER_SESSION_INFO);
		HashMap<String, Object> userConnInfoMap = new HashMap<String, Object>(4);
		userConnInfoMap.put("userId", userConnInfo.getUserId());
		userConnInfoMap.put("userName", userConnInfo.getUserName());
		userConnInfoMap.put("roleId", userConnInfo.getRoleId());
		userConnInfoMap.put("roleName", userConnInfo.getRoleName());
		
		HashMap<String, Object> loginProps = new HashMap<String, Object>(2);
		loginProps.put("AUTHENTICATE_USER", "false");
		loginProps.put("USER_ID", userConnInfo.getUserId());
		User authenticatedUser = getSecurityProvider().getAuthenticatedUser(loginProps);

		// Result shape: {user: {userId, userName, roleId, roleName}, initials, firstname,
		// lastname}.
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>(4);
		userInfoMap.put("user", userConnInfoMap);
		userInfoMap.put("initials", authenticatedUser.strInitials);
		userInfoMap.put("firstname", authenticatedUser.strFirstName);
		userInfoMap.put("lastname", authenticatedUser.strLastName);

		return userInfoMap;
	}
	
	
	/**
	 * Logs in and stores the connection in the session. A session that exists but lacks
	 * USER_SESSION_INFO is reused, not replaced. In SSO mode userName and password are ignored and
	 * loginWithSSO uses the session's USERNAME; otherwise the provider's login receives the
	 * credentials, both IPs, session id, a 30-minute timeout value and the role.
	 */
	public static UserConnectionInfo login(final HttpServletRequest request, final HttpServletResponse response, String userName, String password, String roleName, final Logger lg) throws UserException, UnsupportedEncodingException, UnknownHostException, BadInputParamException, ResourceNotAvailableException, LorrerioException{
		if(null != request.getSession(false)){
			if(request.getSession(false).getAttribute(USER_SESSION_INFO)!=null)
				throw new UserException("Session already exists.", 23000162);
		}
		//create new session
		request.getSession(true);

		final UserConnectionInfo userConnectionInfo;
		if(getSecurityProvider().isSSO()) {
			//do not do anything with the user name
			userConnectionInfo = loginWithSSO(request, roleName);
		}else{
			// Only non-empty values are encoded; null or empty ones reach the provider as they
			// are.
			if(isValid(userName)){
				userName = StringUtil.createUTFComplianceString(userName);
			}
			if(isValid(roleName)){
				roleName = StringUtil.createUTFComplianceString(roleName);
			}

			LogHelper.info(lg, 24000099);
			String userMachineIp = request.getRemoteAddr();

			// The web machine IP is this server's local host address, while the user IP is the
			// request's remote address; getLocalHost can throw UnknownHostException out of login.
			InetAddress inetAddress = InetAddress.getLocalHost();
			String webMachineIp = inetAddress.getHostAddress();

			Map<String, Object> loginProps = new HashMap<String,Object>();
			loginProps.put(USERNAME, userName);
			loginProps.put("PASSWORD_KEY", password);
			loginProps.put("USER_MACHINE_IP_KEY", userMachineIp);
			loginProps.put("WEB_MACHINE_IP_KEY", webMachineIp);
			loginProps.put("SESSION_ID_KEY", request.getSession(false).getId());
			loginProps.put("TIMEOUT_KEY", 30); // hard coded timeout
			loginProps.put("ROLE_NAME_KEY", roleName);

			final SecurityProviderIntf securityProvider = getSecurityProvider();
			userConnectionInfo = securityProvider.login(loginProps);
			// The logging MDC is set here only on the non-SSO path.
			setLoggerMDC(userConnectionInfo);
		}
		// AUTHENTICATED is the marker isSessionExists checks first; SessionManager then saves the
		// session with the response.
		request.getSession().setAttribute(USER_SESSION_INFO, userConnectionInfo);
		request.getSession(false).setAttribute("AUTHENTICATED", "TRUE");
		SessionManager.getInstance().saveSession(request, response);
		return userConnectionInfo;

	}
	
	/**
	 * Attaches a connection built from existing session identifiers instead of credentials, using
	 * the fixed OLAP provider entry rather than the default provider. getSession() creates a
	 * session if needed, so getSession(false) below is non-null. Unlike login, it sets neither
	 * AUTHENTICATED nor calls SessionManager.
	 */
	public static void authenticateSession(HttpServletRequest request, int userSessionId, int userAuthId, int sessionKey,
			int contextType, final Logger lg) throws UserException, BadInputParamException, ResourceNotAvailableException, LorrerioException{
		if(null != request.getSession().getAttribute(USER_SESSION_INFO))
			throw new UserException("Session already exists.", 23000162);

		LogHelper.info(lg, 24000100);
		final LorrerioSecurityServiceProvider securityProvider = (LorrerioSecurityServiceProvider) ConfigObjectHelper.getInstance().getObject("lorrerio.securityProvider.OLAPSecurityProvider");
		Map<String, Object> authProps = new HashMap<String,Object>(2);
		authProps.put("USER_SESSION_ID_KEY", userSessionId);
		authProps.put("USER_AUTH_ID", userAuthId);
		authProps.put("USER_SESSION_KEY", sessionKey);
		authProps.put("CONTEXT_TYPE", contextType);
		final UserConnectionInfo userConnectionInfo = securityProvider.authenticateUserSession( authProps);
		request.getSession(false).setAttribute(USER_SESSION_INFO, userConnectionInfo);
		setLoggerMDC(userConnectionInfo);
	}
	
	/**
	 * validateSession is called with an empty role name, which isValid treats as absent. An
	 * authenticated non-cert session therefore yields false, and a session with neither role nor
	 * connection throws 23000164. A client-cert session yields true with a temporary connection.
	 * On a WORKFLOW_ENTITY_SERVER this also requires REST_API_TYPE on the request.
	 */
	public static void logout(HttpServletRequest request, final Logger lg) throws UserException, ResourceNotAvailableException, BadInputParamException, UnknownHostException, LorrerioException {
		HttpSession session = request.getSession(false);
		
		LogHelper.info(lg, 24000101);
		boolean isNewlyCreated = validateSession(request, "");
		logout(session, isNewlyCreated, lg);
	}
	
	/**
	 * The provider logout runs only for a main (not newly created) connection in a session without
	 * CLIENT_CERT_AUTH; in every case that returns normally, the session is marked USER_LOGGED_OUT
	 * and invalidated.
	 */
	public static void logout(HttpSession session, boolean isNewlyCreated, final Logger lg) throws UserException, ResourceNotAvailableException, BadInputParamException, UnknownHostException, LorrerioException {
		UserConnectionInfo userConnectionInfo = getUserConnectionInfoFromSession(session, isNewlyCreated);
		// if session is not a newly created one, then do logout. For client cert auth, the logout is not required
		if( !isNewlyCreated && null == session.getAttribute("CLIENT_CERT_AUTH")) {
			logout(userConnectionInfo);
		}
		session.setAttribute("USER_LOGGED_OUT", "TRUE");
		session.invalidate();
	}
	
	
	/**
	 * Logs the main connection out of the provider without invalidating the session; it does
	 * nothing for a null session or one without USER_SESSION_INFO.
	 */
	public static void logout(HttpSession session)throws LorrerioException {
		if(null != session && null != session.getAttribute(USER_SESSION_INFO)) {
			logout((UserConnectionInfo)session.getAttribute(USER_SESSION_INFO));
		}
	}
	
	/**
	 * The provider logout receives userID and roleID, plus authentication id, user session id and
	 * session key only when the connection has a Gc.
	 */
	private static void logout(final UserConnectionInfo userConnectionInfo) throws UserException, ResourceNotAvailableException, BadInputParamException, LorrerioException{
			try{
			Map<String, Object> logoutProps = new HashMap<String,Object>();
			logoutProps.put("userID", userConnectionInfo.getUserId() );
			logoutProps.put("roleID", userConnectionInfo.getRoleId());
				if(null != userConnectionInfo.getGc()) {
					logoutProps.put("userAuthID", userConnectionInfo.getGc().getAuthenticationId());
					logoutProps.put("userSessionID", userConnectionInfo.getGc().getUserSessionId());
					logoutProps.put("sessionKey", userConnectionInfo.getGc().getSessionKey());
				}
			SecurityProviderIntf securityProvider = getSecurityProvider();
			securityProvider.logout(logoutProps);
			setLoggerMDC(userConnectionInfo);
		} catch (BadInputParamException ex) {
			throw ex;
		} catch (ResourceNotAvailableException ex) {
			throw ex;
		}
	}

	/**
	 * true selects the temporary connection, false the main one.
	 */
	private static UserConnectionInfo getUserConnectionInfoFromSession(HttpSession session, boolean isNewlyCreated) {
		if(isNewlyCreated && session != null) {
			return (UserConnectionInfo) session.getAttribute(TEMP_USERCONNECTION_INFO);
		} else {
			return (UserConnectionInfo) session.getAttribute(USER_SESSION_INFO);
		}
	}
	
	/**
	 * The role comes from the request parameter "roleName", so a missing parameter behaves like no
	 * role.
	 */
	public static boolean validateSession(final HttpServletRequest request) throws UserException, BadInputParamException, ResourceNotAvailableException, UnknownHostException, LorrerioException{
			return validateSession(request, request.getParameter("roleName"));
	}

	/**
	 * Returns true when a temporary connection was created and stored under
	 * TEMP_USERCONNECTION_INFO, which the caller must later pass to destroyUserConnectionInfo.
	 * Returns false when the existing session connection is reused.
	 */
	public static boolean validateSession(final HttpServletRequest request, String roleName) throws UserException, BadInputParamException, ResourceNotAvailableException, UnknownHostException, LorrerioException{
		HttpSession session = request.getSession(false); //Always uses existing session

		// The API block check runs before the session check, so a blocked API type fails even when
		// there is no session.
		isAPIExecutionAllowed(request);

		if (null == session) {
			//Session expired

			throw new UserException(23000164);
		}

		//If this session is authenticated using client certificate then, allow access with the roleName
		if (null != session.getAttribute("CLIENT_CERT_AUTH") && (Boolean) session.getAttribute("CLIENT_CERT_AUTH")) {
			//Get the connection info - the credentials are present in request
			final UserConnectionInfo tempUserConnectionInfo = ClientCertAuthHelper.getUserConnectionInfo(request, roleName, getSecurityProvider());
			// Client-cert sessions always get a fresh temporary connection built from the
			// request's credentials and the given role, so the result is true.
			session.setAttribute(TEMP_USERCONNECTION_INFO, tempUserConnectionInfo);
			setLoggerMDC(tempUserConnectionInfo);
			return true;
		} else {
			//HTTP request needs Authentication

			final UserConnectionInfo userConnectionInfo = (UserConnectionInfo) session.getAttribute(USER_SESSION_INFO);
			// Validity is judged before encoding. Four cases follow: role and connection gives
			// reuse or a temporary login; role only gives a temporary login; connection only gives
			// false; neither gives 23000164.
			boolean isValidRoleName = isValid(roleName);

			if (isValidRoleName) { //role is supplied in request, use it.
				try {
					// If encoding fails, the raw role name is kept.
					roleName = StringUtil.createUTFComplianceString(roleName);
				} catch (UnsupportedEncodingException ex) {
				}
			}
			if (isValidRoleName && userConnectionInfo != null) { //Authenticated,  role supplied,
				final String existingRoleName = userConnectionInfo.getRoleName();
				LorrerioSecurityServiceProvider securityProvider = (LorrerioSecurityServiceProvider) getSecurityProvider();

				// The connection is reused when the provider reports that the session's role
				// matches the requested one by name or hierarchy.
				if (securityProvider.checkRoleNameOrHierarchy(existingRoleName, roleName) && isValid(roleName)) {
					//re-use current connection as role in request is same as that under which the session was created
					setLoggerMDC(userConnectionInfo);
					return false;
				}

				// A different role triggers a temporary SSO login under the requested role,
				// leaving USER_SESSION_INFO untouched; it needs USERNAME in the session, else
				// 68000064.
				final UserConnectionInfo tempUserConnectionInfo = loginWithSSO(request, roleName);
				session.setAttribute(TEMP_USERCONNECTION_INFO, tempUserConnectionInfo);
				setLoggerMDC(tempUserConnectionInfo);
				return true;
			} else if (isValidRoleName && userConnectionInfo == null) {
				//login has not been done yet, and role is specified in request. so the current session is a new temporary session.
				//-> login

				final UserConnectionInfo tempUserConnectionInfo = loginWithSSO(request, roleName);
				// With no prior login, the same temporary SSO login is the only way to serve the
				// request.
				session.setAttribute(TEMP_USERCONNECTION_INFO, tempUserConnectionInfo);
				setLoggerMDC(tempUserConnectionInfo);
				return true;
			} else if (!isValidRoleName && userConnectionInfo != null) {
				//Authenticated one, role is present in session info
				return false;
			} else {
				//Either not authenticated, or role not specified.
				throw new UserException(23000164);
			}
		}
	}


	/**
	 * True for any non-null, non-empty string; a whitespace-only value counts as valid.
	 */
	private static boolean isValid(String param) {
		if(param!=null && !param.equals("")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Logs in as the session's USERNAME with only the two IPs and the role, without password,
	 * session id or timeout. getSession() creates a session if none exists, in which case USERNAME
	 * is null and 68000064 is thrown.
	 */
	private static UserConnectionInfo loginWithSSO(HttpServletRequest request, String roleName) throws BadInputParamException, UserException, UnknownHostException, ResourceNotAvailableException, LorrerioException {
		String userName = (String)request.getSession().getAttribute(USERNAME);
		if(userName != null && !userName.equals("") ) {
			String userMachineIp = request.getRemoteAddr();

			InetAddress inetAddress = InetAddress.getLocalHost();
			String webMachineIp = inetAddress.getHostAddress();

			Map<String, Object> loginProps = new HashMap<String,Object>();
			loginProps.put(USERNAME, userName);
			loginProps.put("USER_MACHINE_IP_KEY", userMachineIp);
			loginProps.put("WEB_MACHINE_IP_KEY", webMachineIp);
			loginProps.put("ROLE_NAME_KEY", roleName);
			return getSecurityProvider().login(loginProps);

		} else {
			throw new BadInputParamException(68000064);
		}
	}

	//Logs out the temporary connection and removes it from the session
	public static void destroyUserConnectionInfo(HttpServletRequest request, final Logger logger){
		// getSession() creates a session if none exists.
		destroyUserConnectionInfo(request.getSession(), logger);
	}

	/**
	 * Always reads the temporary connection. Provider logout failures are only logged, so
	 * TEMP_USERCONNECTION_INFO is cleared whatever happens; client-cert temporaries skip the
	 * provider logout.
	 */
	public static void destroyUserConnectionInfo(HttpSession session, final Logger logger){
		UserConnectionInfo userConnectionInfo = getUserConnectionInfoFromSession(session, true);
		// If call came from Http authentication then do logout
		if (null == session.getAttribute("CLIENT_CERT_AUTH")) {
			try {
				logout(userConnectionInfo);
			} catch (Exception ex) {
				LogHelper.printErrorTrace(logger, ex);
			}
		}
		session.setAttribute(TEMP_USERCONNECTION_INFO, null);
	}

	/**
	 * The logging MDC is set only when the connection carries a Gc; otherwise it is left as it
	 * was.
	 */
	private static void setLoggerMDC(final UserConnectionInfo userConnectionInfo) {
		if (userConnectionInfo.getGc() != null) {
			LogHelper.setMDC(userConnectionInfo);
		}
	}
	/**
	 * Request-based counterpart of getUserConnectionInfoFromSession; getSession() creates a
	 * session if none exists.
	 */
	public static UserConnectionInfo getUserConnectionInfo(final HttpServletRequest request, boolean isNewlyCreated) {
		if(isNewlyCreated) {
			return (UserConnectionInfo) request.getSession().getAttribute(TEMP_USERCONNECTION_INFO);
		} else {
			return (UserConnectionInfo) request.getSession().getAttribute(USER_SESSION_INFO);
		}
	}
	/**
	 * Passes a null password; how that is treated is up to the provider's authenticate.
	 */
	public static boolean isValidLorrerioUser(String userName)throws LorrerioException{
		return isValidLorrerioUser(userName, null);
	}
	
	/**
	 * Asks the provider to authenticate USERNAME and PASSWORD_KEY and returns its answer without
	 * touching any session.
	 */
	public static boolean isValidLorrerioUser(String userName, String password)throws LorrerioException{

		Map<String,Object> loginProps = new HashMap<String,Object>();
		loginProps.put(USERNAME, userName);
		loginProps.put("PASSWORD_KEY", password);
		SecurityProviderIntf securityProvider = getSecurityProvider();

		return securityProvider.authenticate(loginProps);
	}
	/**
	 * getSession(false) means this check never creates a session.
	 */
	public static boolean isSessionExists(final HttpServletRequest request)throws LorrerioException{
		HttpSession session = request.getSession(false);
		return isSessionExists(session);
	}
	
	/**
	 * True when AUTHENTICATED is set, or in SSO mode when USERNAME is non-empty; false for a null
	 * session. The provider is looked up only when AUTHENTICATED is absent.
	 */
	public static boolean isSessionExists(final HttpSession session) throws LorrerioException {
		if(session!=null){
			if(session.getAttribute("AUTHENTICATED")!=null){
				return true;
			} else {
				SecurityProviderIntf securityProvider;
				securityProvider = securityProvider = getSecurityProvider();
				
				boolean isSSO = securityProvider.isSSO();
				if(isSSO) {
					String userName = (String)session.getAttribute(USERNAME);
					if(userName != null && !userName.equals("") ) {
						return true;
					}
				}
			}
		}

		return false;
	}

	// A call authenticated by client certificate is considered a machine agent call.
	public static boolean isMachineAgentCall(HttpServletRequest request) {
		// Uses getSession(false) so no session is created; true only when CLIENT_CERT_AUTH is
		// present and true.
		HttpSession session = request.getSession(false);

		if(null != session && null != session.getAttribute("CLIENT_CERT_AUTH") && (Boolean) session.getAttribute("CLIENT_CERT_AUTH")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns normally when the call is allowed and throws otherwise; the check applies only when
	 * the component in use is WORKFLOW_ENTITY_SERVER. The REST_API_TYPE request attribute must
	 * have been set earlier in the request.
	 */
	public static void isAPIExecutionAllowed(HttpServletRequest request) throws BadInputParamException, UserException {
		//This check is only for WORKFLOW_ENTITY_SERVER
		if(!ConfigDefaults.COMPONENT_IN_USE.equals("WORKFLOW_ENTITY_SERVER")) {
			LogHelper.debug(logger, "Check of API Execution block is not required");
			return;
		}

		Object apiTypeObj = request.getAttribute("REST_API_TYPE");
		// A request without REST_API_TYPE is rejected with 23000271.
		if(apiTypeObj == null) {
			throw new BadInputParamException(23000271);
		}
		
		FrameworkConstants.REST_API_TYPE_VALUES apiTypeEnumValue;
		// An attribute of any other type fails the cast and is rejected with 23000272.
		try {
			apiTypeEnumValue = (FrameworkConstants.REST_API_TYPE_VALUES) apiTypeObj;
		} catch (ClassCastException wfex) {
			throw new BadInputParamException(23000272);
		}
		
		//For Client cert authentication, the request will be block based on the apiTypeEnumValue
		if(isMachineAgentCall(request)) {
			// Error codes group by API kind: 23000267 read, 23000268 write, 23000269 execute
			// script, 23000270 run rules. For example, a client-cert ES_WRITE_TYPE call with
			// isESWriteAPIBlockedForMachineAgent true throws 23000268 with "Entity" and "Machine
			// Agent".
			switch(apiTypeEnumValue) {
				case WF_READ_TYPE:
					if(isWFReadAPIBlockedForMachineAgent) {
						throw new BadInputParamException(23000267, "Workflow", "Machine Agent");
					}
					break;
				case ES_READ_TYPE:
					if(isESReadAPIBlockedForMachineAgent) {
						throw new BadInputParamException(23000267, "Entity", "Machine Agent");
					}
					break;
				case BRMS_READ_TYPE:
					if(isBRMSReadAPIBlockedForMachineAgent) {
						throw new BadInputParamException(23000267, "BRMS", "Machine Agent");
					}
					break;
					
				case WF_WRITE_TYPE:
					if(isWFWriteAPIBlockedForMachineAgent) {
						throw new BadInputParamException(23000268, "Workflow", "Machine Agent");
					}
					break;
				case ES_WRITE_TYPE:
					if(isESWriteAPIBlockedForMachineAgent) {
						throw new BadInputParamException(23000268, "Entity", "Machine Agent");
					}
					break;
				case BRMS_WRITE_TYPE:
					if(isBRMSWriteAPIBlockedForMachineAgent) {
						throw new BadInputParamException(23000268, "BRMS", "Machine Agent");
					}
					break;
					
				case ES_EXECUTE_SCRIPT_TYPE:
					if(isESExecuteScriptAPIBlockedForMachineAgent) {
						throw new BadInputParamException(23000269, "Entity", "Machine Agent");
					}
					break;
				case BRMS_RUN_RULES_TYPE:
					if(isBRMSRunRulesAPIBlockedForMachineAgent) {
						throw new BadInputParamException(23000270,   "Machine Agent");
					}
					break;
				// NO_TYPE_CHECK_REQUIRED always passes.
				case NO_TYPE_CHECK_REQUIRED:
					LogHelper.debug(logger, "Check of API Execution block is not required");
					break;
				// Any enum constant not listed is rejected with the same code as a wrongly typed
				// attribute.
				default:
					throw new BadInputParamException(23000272);
				}
		} else { //REST call
			//If the call is for REST call, then check for API blocking based on API calls

			switch(apiTypeEnumValue) {
				// Mirrors the machine-agent switch but uses the ForREST flags and "User" as the
				// caller kind.
				case WF_READ_TYPE:
					if(isWFReadAPIBlockedForREST) {
						throw new BadInputParamException(23000267, "Workflow", "User");
					}
					break;
				case ES_READ_TYPE:
					if(isESReadAPIBlockedForREST) {
						throw new BadInputParamException(23000267, "Entity", "User");
					}
					break;
				case BRMS_READ_TYPE:
					if(isBRMSReadAPIBlockedForREST) {
						throw new BadInputParamException(23000267, "BRMS", "User");
					}
					break;
					
				case WF_WRITE_TYPE:
					if(isWFWriteAPIBlockedForREST) {
						throw new BadInputParamException(23000268, "Workflow", "User");
					}
					break;
				case ES_WRITE_TYPE:
					if(isESWriteAPIBlockedForREST) {
						throw new BadInputParamException(23000268, "Entity", "User");
					}
					break;
				case BRMS_WRITE_TYPE:
					if(isBRMSWriteAPIBlockedForREST) {
						throw new BadInputParamException(23000268, "BRMS", "User");
					}
					break;
					
				case ES_EXECUTE_SCRIPT_TYPE:
					if(isESExecuteScriptAPIBlockedForREST) {
						throw new BadInputParamException(23000269, "Entity", "User");
					}
					break;
				case BRMS_RUN_RULES_TYPE:
					if(isBRMSRunRulesAPIBlockedForREST) {
						throw new BadInputParamException(23000270,   "User");
					}
					break;
				case NO_TYPE_CHECK_REQUIRED:
					LogHelper.debug(logger, "Check of API Execution block is not required");
					break;
				default:
					throw new BadInputParamException(23000272);
			}
		}
		

	}
}
