package com.lorrerio.services.common;

import com.lorrerio.Framework.CONTEXT_TYPE;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Security.OperationStatusHolder;
import com.lorrerio.Security.RoleProperties;
import com.lorrerio.Security.RolePropertiesSeqHolder;
import com.lorrerio.Security.SecurityAdmin;
import com.lorrerio.UMS.Role;
import com.lorrerio.UMS.RoleListHolder;
import com.lorrerio.UMS.RoleType;
import com.lorrerio.UMS.SecurityCredentials;
import com.lorrerio.UMS.User;
import com.lorrerio.UMS.UserListHolder;
import com.lorrerio.UMS.UserMatrixHolder;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.ShutdownHook;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.clemenza.framework.util.pool.SecAdminConnectionPool;
import com.lorrerio.framework.blo.spi.SecurityProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ShortHolder;
import org.omg.CORBA.TRANSIENT;

/**
 * Notes: Class Name : LorrerioSecurityServiceProvider Functionality : Common
 * service provider layer providing the service for login/logout, authentication
 * session implementation
 */
public class LorrerioSecurityServiceProvider implements SecurityProviderIntf {

	private static SecurityCredentials m_sc = null;
	private static String passwordSeed;
	private static final Logger lg;
	private SecAdminConnectionPool objSecAdminPool = null;
	private static boolean IS_SSO = false;
	private static String caseSenUserName = null;
	private static Hashtable<Long, RoleWithRoleNameAsHierarchy> roleIdObjMap;
	private static Hashtable<String, List<RoleWithRoleNameAsHierarchy>> roleNameObjMap;

	static {
		lg = LogHelper.getLogger(LorrerioSecurityServiceProvider.class);
	}

	public LorrerioSecurityServiceProvider()
			throws ResourceNotAvailableException, UserException,
			BadInputParamException {
		this(20);
		int expectedConcurrentRequests = 20;
		String concurrentRequests = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "EXPECTEDCONCURRENTREQUESTS");
        
        if(concurrentRequests != null && !concurrentRequests.equals("")){
                expectedConcurrentRequests = Integer.parseInt(concurrentRequests);
        }
        
        setExpectedConcurrentRequests(expectedConcurrentRequests);
	}
	
	/**
	 * Destroys all pooled security server connections.
	 */
	
	public void destroyPool(){
		try{
		objSecAdminPool.destroyAllPooledObjects();
		} catch (Exception ex){
			LogHelper.warn(lg, 24000061);
			LogHelper.printDebugTrace(lg, ex);
		}
	}
	public LorrerioSecurityServiceProvider(int maxPoolSize)
			throws ResourceNotAvailableException, UserException,
			BadInputParamException {

		String authType = PropertyReader
				.getAuthenticationPropertyValue("AuthType");
		LogHelper.debug(lg, "Authentication Type = " + authType);
		if ("SSO".equalsIgnoreCase(authType)) {
			IS_SSO = true;
		}

		// Loads the username static configuration in static variable caseSenUserName.
		try {
			caseSenUserName = PropertyReader.getPropertyValue("",
					"CASE_SENSITIVE_USERNAME");
		} catch (UserException ex) {
			ex.addContext(23000111, "CASE_SENSITIVE_USERNAME");
			throw ex;
		}

		m_sc = new SecurityCredentials();
		m_sc.strComponentCertificate = "compCertificate";
		m_sc.uiId = "not used";

		roleIdObjMap = new Hashtable<Long, RoleWithRoleNameAsHierarchy>();
		roleNameObjMap = new Hashtable<String, List<RoleWithRoleNameAsHierarchy>>();
		
		objSecAdminPool = new SecAdminConnectionPool(maxPoolSize);
		
		ShutdownHook.getInstance().addOrderedCleanup(new Thread() {
			@Override
			public void run() {
				try {
					objSecAdminPool.destroyAllPooledObjects();
					if (CommonServiceClient.isClientInstancePresent()) {
						CommonServiceClient.unregisterAllClients();
					}
				} catch (LorrerioException exp) {
					throw new RuntimeException(exp.getMessage(), exp);
				}
			}
		});

	}
    
    public void setExpectedConcurrentRequests(int maxPoolSize){    	
    	objSecAdminPool.setMaxPoolSize(maxPoolSize);
    }

	private String getPasswordSeed() throws UserException,
			ResourceNotAvailableException,
			com.lorrerio.common.exceptions.BadInputParamException,
			com.lorrerio.common.exceptions.UserException,
			com.lorrerio.common.exceptions.ResourceNotAvailableException {
		if (passwordSeed == null || "".equals(passwordSeed)) {
			passwordSeed = PropertyReader
					.getAuthenticationPropertyValue("SSO_PASS_SEED");
			LogHelper.debug(lg, "Password Seed loaded");
			if (passwordSeed.length() == 0)
				throw new UserException(23000111, new Object[] { "SSO_PASS_SEED" });
		}
		return passwordSeed;
	}

	private SecurityAdmin getSecServerConnection() throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		try {
		
			return objSecAdminPool.acquire();
		} catch (LorrerioException exp) {
			if (exp instanceof UserException)
				throw (UserException) exp;
			else if (exp instanceof ResourceNotAvailableException)
				throw (ResourceNotAvailableException) exp;
			else if (exp instanceof BadInputParamException)
				throw (BadInputParamException) exp;
			else
				return null;
		}

	}

	private void release(SecurityAdmin secAdmin) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		try {
		
			objSecAdminPool.release(secAdmin);
		} catch (LorrerioException exp) {
			if (exp instanceof UserException)
				throw (UserException) exp;
			else if (exp instanceof ResourceNotAvailableException)
				throw (ResourceNotAvailableException) exp;
			else if (exp instanceof BadInputParamException)
				throw (BadInputParamException) exp;
		}
	}

	/**
	 * This method is used to logout the user, it removes the global context used
	 * in logout.
	 * 
	 * It is compulsory to follow below mentioned order for creation of
	 * GlobalContext:-
	 * 
	 * (GlobalContext(sessionKey, userSessionID, userAuthID, typeOfContext));
	 * ContainerHelper.removeGlobalContext(gc);
	 * 
	 */

	@Override
	public synchronized void logout(Map logoutProperties) {
		SecurityAdmin secAdminObj = null;
		try {
			int userSessionID = Integer.parseInt(logoutProperties.get(
					"userSessionID").toString());
			int userAuthID = Integer.parseInt(logoutProperties.get(
					"userAuthID").toString());
			long roleID = Long.parseLong(logoutProperties.get(
					"roleID").toString());
			long userID = Long.parseLong(logoutProperties.get(
					"userID").toString());
			/*
			 * Below code is used to retrieve from user session the object
			 * sessionKey.
			 */
			if (logoutProperties.get("sessionKey") != null) {
				int sessionKey = Integer.parseInt(logoutProperties.get(
						"sessionKey").toString());

				GlobalContext sessionContext = new GlobalContext(sessionKey,
						userSessionID, userAuthID, CONTEXT_TYPE.USER_CTX);
				try {
					ContainerHelper.removeGlobalContext(sessionContext);
				} catch (Exception ex) {
					LogHelper.warn(lg, 24000045);
				}
			} else {
				LogHelper.warn(lg, 24000058);
			}

			secAdminObj = getSecServerConnection();
			secAdminObj.logout(userID, roleID, userSessionID, userAuthID);
		} catch (com.lorrerio.common.exceptions.UserException e) {
			LogHelper.printDebugTrace(lg, e);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException e) {
			LogHelper.printDebugTrace(lg, e);
		} catch (ResourceNotAvailableException e) {
			LogHelper.printDebugTrace(lg, e);
		} catch (BadInputParamException e) {
			LogHelper.printDebugTrace(lg, e);
		} catch (com.lorrerio.common.exceptions.BadInputParamException e) {
			LogHelper.printDebugTrace(lg, e);
		} catch (UserException e) {
			LogHelper.printDebugTrace(lg, e);
		} finally {
			try {
				if (secAdminObj != null)
					release(secAdminObj);
			} catch (LorrerioException e) {
				LogHelper.printDebugTrace(lg, e);
			}

		}
	}

	/**
	 * This method is used to login the user, it creates the global context
	 * which will be used in forthcoming calls
	 */
	@Override
	public synchronized UserConnectionInfo login(Map loginProperties)
			throws UserException, BadInputParamException,
			ResourceNotAvailableException {

		IntHolder authIDHolder = new IntHolder();
		IntHolder sessionIDHolder = new IntHolder();
		SecurityAdmin securityAdmin = null;

		try {
			ShortHolder days = new ShortHolder();
			securityAdmin = getSecServerConnection();
			String username = (String) loginProperties.get("USERNAME");

			String roleName = null;
			String password;
			if (IS_SSO) {
				String passwordSeed = getPasswordSeed();

				password = encodePassword(username, passwordSeed);
			} else {
				password = (String) loginProperties.get("PASSWORD_KEY");
			}
			String userMachineIp = (String) loginProperties
					.get("USER_MACHINE_IP_KEY");
			String webMachineIp = (String) loginProperties
					.get("WEB_MACHINE_IP_KEY");
			String sessionID = (String) loginProperties
					.get("SESSION_ID_KEY");

			Object roleIDObj = loginProperties.get("ROLE_ID_KEY");
			long roleId = -1;
			// First get default role id and and current role name
			if (roleIDObj == null) {
				Object roleNameObj = loginProperties
						.get("ROLE_NAME_KEY");
				if (roleNameObj != null) {
					Role[] roles = securityAdmin
							.getRoleListByUserName(m_sc, username);
					if (roleNameObj.toString().contains("\\")) {
						for (Role role : roles) {
							if (role.strNameWithFullPath.equals(roleNameObj)) {
								roleId = role.lrId;
								roleName = (String) roleNameObj;
								break;
							}
						}
					} else {
						for (Role role : roles) {
							if (role.strName.equals(roleNameObj)) {
								roleId = role.lrId;
								roleName = (String) roleNameObj;
								break;
							}
						}
					}
				} else {
					// if it is only the username then set the default role to
					// 0.
					roleId = 0;
				}
			} else {
				roleId = Long.parseLong(roleIDObj.toString());
			}
			if (username == null || username.equals("") || password == null
					|| password.equals("") || roleId == -1) {
				// Throw exception
				BadInputParamException ex = new BadInputParamException(23000163);
				ex.addContext(23000202);
				throw ex;
			}

			securityAdmin.login(username, password, roleId, userMachineIp,
					webMachineIp, sessionIDHolder, authIDHolder, days);
			
			int userSessionId = sessionIDHolder.value;
			int userAuthId = authIDHolder.value;
			LongHolder userIdHolder = new LongHolder();
			LongHolder roleIdHolder = new LongHolder();
			securityAdmin.authenticateSession(userSessionId, userAuthId,
					userIdHolder, roleIdHolder);
			
			GlobalContext sessionContext =ContainerHelper.getGCForUserContext(sessionIDHolder.value,authIDHolder.value,CommonServiceClient.getInstance("", null).getClientId());
			GlobalContextWrapper globalContextWrapper = ContainerHelper.getGlobalContextWrapper(sessionContext);
			UserConnectionInfo userConnectionInfo = new UserConnectionInfo(
					globalContextWrapper, userIdHolder.value, roleIdHolder.value,
					username);
			if(roleName == null || roleName.equals("")){
				RoleListHolder roleListHolder = new RoleListHolder();
				securityAdmin.getRoles(new long[]{roleIdHolder.value}, roleListHolder);
				Role[] roles = roleListHolder.value;
				if(roles!=null && roles.length >0){
					roleName = roles[0].strName;
				}
			}
			userConnectionInfo.setRoleName(roleName);
			return userConnectionInfo;

		} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
			throw ExceptionConversionHelper
					.convertToJavaException(BIexp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RNAexp) {
			throw ExceptionConversionHelper
					.convertToJavaException(RNAexp);
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper
					.convertToJavaException(exp);
		} catch (UserException e) {
			e.printStackTrace();
			throw e;
		} catch (ResourceNotAvailableException e) {
			e.printStackTrace();
			throw e;
		} catch (BadInputParamException e) {
			e.printStackTrace();
			throw e;
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new UserException(msg, t, 39000023, new Object[0]);
		} catch (COMM_FAILURE f) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new UserException(msg, f, 39000023, new Object[0]);
		} finally {
			if (securityAdmin != null) {
				release(securityAdmin);
			}
		}

	}

	/**
	 * This method is used to authenticate the user based on the username and
	 * password
	 * 
	 * @param authProperties
	 * @return boolean
	 */
	@Override
	public boolean authenticate(Map authProperties) throws UserException,
			BadInputParamException, ResourceNotAvailableException {
		SecurityAdmin securityAdmin = null;
		try {
			String userName = (String) authProperties.get("USERNAME");
			String password;
			if (IS_SSO) {
				password = encodePassword(userName, getPasswordSeed());
			} else {
				password = (String) authProperties
						.get("PASSWORD_KEY");
			}
			if (userName == null || password == null || userName.equals("")
					|| password.equals("")) {
				return false;
			}
			ShortHolder shortHolder = new ShortHolder();
			securityAdmin = getSecServerConnection();

			securityAdmin.authenticateUser(userName, password, shortHolder);
			return true;
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			LogHelper.printErrorTrace(lg,
					ExceptionConversionHelper.convertToJavaException(exp));
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException exp) {
			LogHelper.printErrorTrace(lg,
					ExceptionConversionHelper.convertToJavaException(exp));
		} catch (com.lorrerio.common.exceptions.BadInputParamException exp) {
			LogHelper.printErrorTrace(lg,
					ExceptionConversionHelper.convertToJavaException(exp));
		} finally {
			if (securityAdmin != null) {
				release(securityAdmin);
			}
		}
		return false;
	}

	/**
	 * Returns the user either by authenticating the username and password
	 * (SSO or not), or, when AUTHENTICATE_USER is "false", by looking up the
	 * user for the given USER_ID without authentication.
	 * 
	 * @param authProperties
	 * @return User
	 */
	@Override
	public User getAuthenticatedUser(Map authProperties) throws UserException,
			BadInputParamException, ResourceNotAvailableException {
		SecurityAdmin securityAdmin = null;
		try {

			securityAdmin = getSecServerConnection();
			// Here check if we want to authenticate the user or we wish to get
			// the user object for the requested id.
			if ("false".equalsIgnoreCase((String) authProperties
					.get("AUTHENTICATE_USER"))) {

				UserListHolder temp = new UserListHolder();
				long[] ids = new long[1];
				ids[0] = (Long) authProperties.get("USER_ID");
				securityAdmin.getUsers(ids, temp);
				return (temp.value[0]);

			} else {
				String userName = (String) authProperties
						.get("USERNAME");
				String password;
				if (IS_SSO) {
					password = encodePassword(userName, getPasswordSeed());
				} else {
					password = (String) authProperties
							.get("PASSWORD_KEY");
				}

				ShortHolder shortHolder = new ShortHolder();
				return (securityAdmin.authenticateUser(userName, password,
						shortHolder));

			}
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} catch (com.lorrerio.common.exceptions.BadInputParamException e) {
			throw ExceptionConversionHelper.convertToJavaException(e);
		} finally {
			if (securityAdmin != null) {
				release(securityAdmin);
			}
		}

	}

	/**
	 * @param authProperties
	 * @return
	 * @throws UserException
	 * @throws BadInputParamException
	 * @throws ResourceNotAvailableException
	 */
	public UserConnectionInfo authenticateUserSession(Map authProperties) throws UserException,
			BadInputParamException, ResourceNotAvailableException {
		SecurityAdmin securityAdmin = null;
		try {
			LongHolder userIdHolder = new LongHolder();
			LongHolder roleIdHolder = new LongHolder();
			String roleName = null;
			UserConnectionInfo userConnectionInfo;
			int userSessionID = Integer.parseInt(authProperties.get("USER_SESSION_ID_KEY").toString());
			int userAuthID = Integer.parseInt(authProperties.get("USER_AUTH_ID").toString());
			int sessionKey = Integer.parseInt(authProperties.get("USER_SESSION_KEY").toString());
			int contextType = Integer.parseInt(authProperties.get("CONTEXT_TYPE").toString());
			securityAdmin = getSecServerConnection();
			securityAdmin.authenticateSession(userSessionID, userAuthID,
					userIdHolder, roleIdHolder);
			long[] listOfIds = { userIdHolder.value };
			UserListHolder userListHolder = new UserListHolder();
			securityAdmin.getUsers(listOfIds, userListHolder);
			User[] user = userListHolder.value;
			CONTEXT_TYPE ctype;
			if(contextType == 0){
				ctype =CONTEXT_TYPE.USER_CTX;
			} else {
				ctype = CONTEXT_TYPE.SYSTEM_CTX; 
			}
			GlobalContextWrapper gcw = new GlobalContextWrapper(sessionKey,ctype,userSessionID, userAuthID);

			userConnectionInfo = new UserConnectionInfo(gcw, userIdHolder.value,
					roleIdHolder.value, user[0].strUserName);
			RoleListHolder roleListHolder = new RoleListHolder();
			securityAdmin.getRoles(new long[]{roleIdHolder.value}, roleListHolder);
			Role[] roles = roleListHolder.value;
			if(roles!=null && roles.length >0){
				 roleName = roles[0].strName;
			}
			userConnectionInfo.setRoleName(roleName);
			return userConnectionInfo;
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} catch (com.lorrerio.common.exceptions.BadInputParamException e) {
			throw ExceptionConversionHelper.convertToJavaException(e);
		} finally {
			if (securityAdmin != null) {
				release(securityAdmin);
			}
		}

	}

	/**
	 * This method returns emailids of the users which are present in the
	 * userList passed as the parameter of this method.
	 * 
	 * @param userList
	 * @return Set<String> emailid set
	 * @throws UserException
	 * @throws ResourceNotAvailableException
	 */
	@Override
	public Set<String> getEmailIdForUsers(List<String> userList)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		SecurityAdmin secAdminObj = null;
		try {
			UserListHolder userListHolder = new UserListHolder();
			secAdminObj = getSecServerConnection();
			secAdminObj.getUsersByUserName(
					userList.toArray(new String[userList.size()]),
					userListHolder);
			User[] users = userListHolder.value;
			Set<String> emailIdSet = new HashSet<String>(users.length);
			for (User currUser : users) {
				emailIdSet.add(currUser.strEmail);
			}
			return emailIdSet;
		} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
			throw ExceptionConversionHelper.convertToJavaException(BIexp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
			throw ExceptionConversionHelper.convertToJavaException(RAexp);
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} finally {
			if (secAdminObj != null) {
				release(secAdminObj);
			}
		}
	}

	/**
	 * This method returns list of users which are associated with following
	 * roleName.
	 */
	@Override
	public List<String> getAllUsersForRole(String roleName)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		SecurityAdmin secAdminObj = null;
		try {
			UserMatrixHolder userHolder = new UserMatrixHolder();
			secAdminObj = getSecServerConnection();
			secAdminObj.getUserListByRoleName(m_sc, new String[] { roleName },
					userHolder);
			User[] users = userHolder.value[0];
			List<String> userList = new ArrayList<String>();
			if (users != null && users.length > 0) {
				for (User user : users) {
					userList.add(user.strUserName);
				}
			}
			return userList;
		} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
			throw ExceptionConversionHelper.convertToJavaException(BIexp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
			throw ExceptionConversionHelper.convertToJavaException(RAexp);
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} finally {
			if (secAdminObj != null) {
				release(secAdminObj);
			}
		}
	}

	/**
	 * This method returns true if the user with loginId is in role.
	 */
	@Override
	public boolean isUserInRole(String loginId, String role)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		List<String> userList = getAllUsersForRole(role);
		if (caseSenUserName.equalsIgnoreCase("false")) {
			String[] userListarray = userList.toArray(new String[userList
					.size()]);
			for (String user : userListarray) {
				if (user.equalsIgnoreCase(loginId))
					return true;
			}

		} else { 
			if (userList.contains(loginId))
				return true;
		}
		return false;
	}

	@Override
	public boolean isUserHavingAdminRole(String loginId) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		boolean isUserAdmin = false;
		SecurityAdmin secAdminObj = null;
		try {
			secAdminObj = getSecServerConnection();
			Role[] roles = secAdminObj.getRoleListByUserName(m_sc, loginId);
			if (roles != null && roles.length > 0) {
				for (Role role : roles) {
					if (role.rType.value() == 5
							|| role.rType.value() == 1) {
						isUserAdmin = true;
						break;
					}
				}
			}
			return isUserAdmin;
		} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
			throw ExceptionConversionHelper.convertToJavaException(BIexp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
			throw ExceptionConversionHelper.convertToJavaException(RAexp);
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} finally {
			if (secAdminObj != null) {
				release(secAdminObj);
			}
		}
	}

	@Override
	public List<String> getAllRolesForUser(String loginId)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		SecurityAdmin secAdminObj = null;
		try {
			secAdminObj = getSecServerConnection();
			Role[] roles = secAdminObj.getRoleListByUserName(m_sc, loginId);
			List<String> roleList = null;
			if (roles != null && roles.length > 0) {
				roleList = new ArrayList<String>(roles.length);
				for (Role role : roles) {
					roleList.add(role.strName);
				}
			}
			return roleList;
		} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
			throw ExceptionConversionHelper.convertToJavaException(BIexp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
			throw ExceptionConversionHelper.convertToJavaException(RAexp);
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} finally {
			if (secAdminObj != null) {
				release(secAdminObj);
			}
		}
	}

	/**
	 * Encode the password based on the username, if we are using the SSO Encode
	 * in reverse order the seed followed with the username
	 * 
	 * @param username
	 * @param seed
	 * @return
	 */
	private String encodePassword(String username, String seed) {
		return new StringBuffer(seed).reverse().append(username).toString();
	}

	@Override
	public long[][] getRoleIdsForRoleNames(String[] roleNames)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {

		SecurityAdmin secAdminObj = null;
		try {
			secAdminObj = getSecServerConnection();
			long[][] returnArray = secAdminObj.getRolesByRoleName(roleNames);
			return returnArray;
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
			throw ExceptionConversionHelper.convertToJavaException(RAexp);
		} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
			throw ExceptionConversionHelper.convertToJavaException(BIexp);
		} finally {
			if (secAdminObj != null) {
				release(secAdminObj);
			}
		}

	}

	@Override
	public com.lorrerio.services.common.dataobjects.User[] getAllUsers()
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {

		SecurityAdmin secAdminObj = null;
		try {
			UserListHolder userListHolder = new UserListHolder();
			secAdminObj = getSecServerConnection();
			secAdminObj.getAllUserList(m_sc, userListHolder);
			User[] tempUsers = userListHolder.value;
			com.lorrerio.services.common.dataobjects.User[] users = null;

			if (tempUsers != null && tempUsers.length > 0) {
				users = new com.lorrerio.services.common.dataobjects.User[tempUsers.length];
				for (int i = 0; i < tempUsers.length; i++) {
					users[i] = new com.lorrerio.services.common.dataobjects.User(
							tempUsers[i].luId, tempUsers[i].strUserName,
							tempUsers[i].lriDefault);
					String[] emailIds = new String[3];
					emailIds[0] = tempUsers[i].strEmail;
					emailIds[1] = tempUsers[i].strEmail2;
					emailIds[2] = tempUsers[i].strEmail3;
					users[i].setEmailList(emailIds);
					users[i].setInitials(tempUsers[i].strInitials);
					users[i].setMiddleName(tempUsers[i].strMiddleName);
					users[i].setPrefix(tempUsers[i].strNamePrefix);
					users[i].setRoleList(null);
					users[i].setSuffix(tempUsers[i].strNameSuffix);
					users[i].setTitle(tempUsers[i].strTitle);
					users[i].setUserFName(tempUsers[i].strFirstName);
					users[i].setUserLName(tempUsers[i].strLastName);
				}
			}

			return users;
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
			throw ExceptionConversionHelper.convertToJavaException(RAexp);
		} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
			throw ExceptionConversionHelper.convertToJavaException(BIexp);
		} finally {
			if (secAdminObj != null) {
				release(secAdminObj);
			}
		}

	}

	@Override

	public com.lorrerio.services.common.dataobjects.Role[] getAllRoles()
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		RoleWithRoleNameAsHierarchy[] roles = getAllRoleHierarchies();

		com.lorrerio.services.common.dataobjects.Role[] roleArray = new com.lorrerio.services.common.dataobjects.Role[null != roles ? roles.length : 0];

		if (null != roles && roles.length > 0) {
			for (int i = 0; i < roles.length; i++) {

				com.lorrerio.services.common.dataobjects.Role tempRole = new com.lorrerio.services.common.dataobjects.Role(
						roles[i].getRoleName().substring(
								roles[i].getRoleName().lastIndexOf("\\") + 1),
						roles[i].getRoleId(), roles[i].getParentRoleId());
				tempRole.setDescription(roles[i].getDescription());
				tempRole.setRoleType(roles[i].getRoleType());
				roleArray[i] = tempRole;
			}
		}
		return roleArray;
	}

	private void buildRoleList(Role cRoleObj, String roleHierarchy)
			throws BadInputParamException {
		RoleWithRoleNameAsHierarchy tmpRoleObj = roleIdObjMap
				.get(cRoleObj.lrId);

		if (tmpRoleObj == null) {
			tmpRoleObj = new RoleWithRoleNameAsHierarchy(
					(roleHierarchy + "\\" + cRoleObj.strName).substring(1),
					cRoleObj.lrId, cRoleObj.lparentId);
			tmpRoleObj.setDescription(cRoleObj.strDescription);
			tmpRoleObj.setRoleType(cRoleObj.rType.value());
		}

		// Build the role hierarchy
		String roleName = cRoleObj.strName;
		roleHierarchy = roleHierarchy + "\\" + roleName;

		roleIdObjMap.put(tmpRoleObj.getRoleId(), tmpRoleObj);

		if (!roleNameObjMap.containsKey(roleName)) {
			List<RoleWithRoleNameAsHierarchy> roleList = new ArrayList<RoleWithRoleNameAsHierarchy>(
					1);
			roleList.add(tmpRoleObj);
			roleNameObjMap.put(roleName, roleList);
		} else {
			List<RoleWithRoleNameAsHierarchy> roleList = roleNameObjMap
					.get(roleName);
			if (!roleList.contains(tmpRoleObj))
				roleList.add(tmpRoleObj);
		}

		for (int j = 0; j < cRoleObj.rlChildRoleList.length; j++) {
			buildRoleList(cRoleObj.rlChildRoleList[j], roleHierarchy);
		}
	}

	/**
	 * Get the full role hierarchy paths of all roles assigned to the user
	 */
	@Override
	public List<String> getAllRoleHierarchiesForUser(String loginId)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		SecurityAdmin secAdminObj = null;
		try {
			secAdminObj = getSecServerConnection();
			Role[] roles = secAdminObj.getRoleListByUserName(m_sc, loginId);
			List<String> roleHierarchyList = null;
			if (roles != null && roles.length > 0) {
				roleHierarchyList = new ArrayList<String>(roles.length);
				for (Role role : roles) {
					roleHierarchyList.add(role.strNameWithFullPath);
				}
			}
			return roleHierarchyList;
		} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
			throw ExceptionConversionHelper.convertToJavaException(BIexp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
			throw ExceptionConversionHelper.convertToJavaException(RAexp);
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} finally {
			if (secAdminObj != null) {
				release(secAdminObj);
			}
		}
	}

	@Override
	public List<String> getAllUsersForRoleHierarchy(String roleHierarchy)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		SecurityAdmin secAdminObj = null;
		if (roleHierarchy != null && !roleHierarchy.equals("")
				&& !roleHierarchy.endsWith("\\")) {
			try {

				secAdminObj = getSecServerConnection();
				UserMatrixHolder userHolder = new UserMatrixHolder();
				secAdminObj.getUserListByRoleNodePath(m_sc,
						new String[] { roleHierarchy }, userHolder);
				User[] users = userHolder.value[0];
				List<String> userList = null;
				if (users != null && users.length > 0) {
					userList = new ArrayList<String>(users.length);
					for (User user : users) {
						userList.add(user.strUserName);
					}
				}
				return userList;
			} catch (com.lorrerio.common.exceptions.BadInputParamException BIexp) {
				throw ExceptionConversionHelper.convertToJavaException(BIexp);
			} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
				throw ExceptionConversionHelper.convertToJavaException(RAexp);
			} catch (com.lorrerio.common.exceptions.UserException exp) {
				throw ExceptionConversionHelper.convertToJavaException(exp);
			} finally {
				if (secAdminObj != null) {
					release(secAdminObj);
				}
			}
		} else {
			throw new BadInputParamException(23000199, new Object[] { roleHierarchy });

		}

	}

	@Override
	public RoleWithRoleNameAsHierarchy[] getAllRoleHierarchies()
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		SecurityAdmin secAdminObj = null;
		try {
			secAdminObj = getSecServerConnection();
			RolePropertiesSeqHolder rolesHolder = new RolePropertiesSeqHolder();
			OperationStatusHolder test = new OperationStatusHolder();
			secAdminObj.getAllRoles(rolesHolder, test);
			Collection<RoleWithRoleNameAsHierarchy> roleColl = new ArrayList<RoleWithRoleNameAsHierarchy>();

			RoleProperties[] rolesArray = rolesHolder.value;

			if (rolesArray != null && rolesArray.length > 0) {
				for (RoleProperties cRoleObj : rolesArray) {
					RoleWithRoleNameAsHierarchy tmpRoleObj = new RoleWithRoleNameAsHierarchy(
							cRoleObj.name, cRoleObj.roleId,
							cRoleObj.parentRoleId);
					tmpRoleObj.setDescription(cRoleObj.desc);
					tmpRoleObj.setRoleType((int) cRoleObj.roleType);
					roleColl.add(tmpRoleObj);
				}
			}
			RoleWithRoleNameAsHierarchy[] roles = null;
			if (roleColl.size() > 0) {
				roles = new RoleWithRoleNameAsHierarchy[roleColl.size()];
				roleColl.toArray(roles);
			}
			return roles;
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			throw ExceptionConversionHelper.convertToJavaException(exp);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException RAexp) {
			throw ExceptionConversionHelper.convertToJavaException(RAexp);
		} finally {
			if (secAdminObj != null) {
				release(secAdminObj);
			}
		}
	}

	/**
	 * This method returns true if the user presents in the roleHierarchy.
	 */
	@Override
	public boolean isUserInRoleHierarchy(String username, String roleHierarchy)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		List<String> userList = getAllUsersForRoleHierarchy(roleHierarchy);
		if (userList != null) {
			if (userList.contains(username)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Fills the role maps through buildRoleList from the security server's roles, once.
	 */
	private void loadRoleMaps() throws UserException, ResourceNotAvailableException, BadInputParamException {
		RoleWithRoleNameAsHierarchy[] roles = roleIdObjMap.isEmpty() ? getAllRoleHierarchies() : null;
		for (int i = 0; roles != null && i < roles.length; i++) {
			String path = "\\" + roles[i].getRoleName();
			int leaf = path.lastIndexOf("\\");
			buildRoleList(new Role(roles[i].getRoleId(), roles[i].getParentRoleId(), path.substring(leaf + 1),
					roles[i].getRoleName(), roles[i].getDescription(), RoleType.from_int(roles[i].getRoleType()),
					new Role[0]), path.substring(0, leaf));
		}
	}

	public String createRoleHierarchyForgivenRole(com.lorrerio.services.common.dataobjects.Role role)
			throws UserException, ResourceNotAvailableException, BadInputParamException {
		loadRoleMaps();
		StringBuilder builder = new StringBuilder(role.getRoleName());
		com.lorrerio.services.common.dataobjects.Role tempRole = role;
		long parentRoleId = role.getParentRoleId();
		while (parentRoleId != 0) {

			tempRole = roleIdObjMap.get(parentRoleId);
			// The map holds each role under its full path; only its own name goes in.
			builder.insert(0, tempRole.getRoleName().substring(tempRole.getRoleName().lastIndexOf("\\") + 1) + "\\");
			parentRoleId = tempRole.getParentRoleId();
		}
		return builder.toString();
	}

	public long getRoleIdForGivenRoleHierarchy(String roleHierarchy)
			throws UserException, ResourceNotAvailableException, BadInputParamException {
		loadRoleMaps();
		long roleId = -1;
		String[] roleName = roleHierarchy.split("\\\\");
		int count = roleName.length;
		if (null != roleName && count > 0) {

			List<RoleWithRoleNameAsHierarchy> roleList = roleNameObjMap
					.get(roleName[count - 1]);
			if (null == roleList || roleList.isEmpty())
				throw new UserException(23000200, new Object[] { roleName[roleName.length - 1] });
			for (RoleWithRoleNameAsHierarchy role : roleList) {
				String tempRoleHierarchy = role.getRoleName();
				if (tempRoleHierarchy.equals(roleHierarchy)) {
					roleId = role.getRoleId();
					break;
				}
			}
		}
		if (roleId == -1)
			throw new UserException(23000201, new Object[] { roleHierarchy });
		return roleId;
	}

	public boolean checkRoleNameOrHierarchy(final String role1,
			final String role2) {

		boolean isRole1RoleHierarchy = role1.contains("\\");
		boolean isRole2RoleHierarchy = role2.contains("\\");

		if ((isRole1RoleHierarchy && isRole2RoleHierarchy)
				|| !isRole1RoleHierarchy && !isRole2RoleHierarchy) {
			return role1.equals(role2);
		} else if (isRole1RoleHierarchy && !isRole2RoleHierarchy) {
			return checkRoleNameInRoleHierarchy(role1, role2);
		}

		return checkRoleNameInRoleHierarchy(role2, role1);

	}

	/**
	 * This method checks if rolename is present in roleHierarchy or not.If
	 * present returns true else false.
	 * 
	 * @param roleHierarchy
	 *            ,roleName
	 * @return boolean
	 */
	private boolean checkRoleNameInRoleHierarchy(final String roleHierarchy,
			final String roleName) {
		String[] roleArray = roleHierarchy.split("\\\\");
		System.out.println("role name in hier "
				+ roleArray[roleArray.length - 1]);
		String roleNameInRoleHierarchy = roleArray[roleArray.length - 1];
		if (roleName.equals(roleNameInRoleHierarchy)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized void changeUserPassword(String userName,
			String currentPassword, String newPassword) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		SecurityAdmin secAdminConn;

		try {
			secAdminConn = getSecServerConnection();
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new UserException(msg, t, 39000023, new Object[0]);
		} catch (COMM_FAILURE f) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new UserException(msg, f, 39000023, new Object[0]);
		}
		try {

			secAdminConn.changePassword(userName, currentPassword, newPassword);
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making login call on security server";
			throw new UserException(msg, t, 39000023, new Object[0]);
		} catch (COMM_FAILURE f) {
			String msg = "Caught Comm_failure exception while making login call on security server";
			throw new UserException(msg, f, 39000023, new Object[0]);
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			UserException lorrerioException = ExceptionConversionHelper
					.convertToJavaException(exp);
			throw lorrerioException;
		} catch (com.lorrerio.common.exceptions.BadInputParamException exp) {
			BadInputParamException lorrerioException = ExceptionConversionHelper
					.convertToJavaException(exp);
			throw lorrerioException;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException exp) {
			ResourceNotAvailableException lorrerioException = ExceptionConversionHelper
					.convertToJavaException(exp);
			throw lorrerioException;
		} finally {
			if (secAdminConn != null) {
				release(secAdminConn);
			}
		}

	}

	@Override
	public boolean isChangePasswordEnabled() throws LorrerioException {
		SecurityAdmin secAdminConn;

		try {
			secAdminConn = getSecServerConnection();
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making isChangePasswordEnabled call on security server";
			throw new UserException(msg, t, 39000023, new Object[0]);
		} catch (COMM_FAILURE f) {
			String msg = "Caught Comm_failure exception while making isChangePasswordEnabled call on security server";
			throw new UserException(msg, f, 39000023, new Object[0]);
		}
		try {
			return secAdminConn.isChangePasswordEnabled();
		} catch (TRANSIENT t) {
			String msg = "caught transient exception while making isChangePasswordEnabled call on security server";
			throw new UserException(msg, t, 39000023, new Object[0]);
		} catch (COMM_FAILURE f) {
			String msg = "Caught Comm_failure exception while making isChangePasswordEnabled call on security server";
			throw new UserException(msg, f, 39000023, new Object[0]);
		} catch (com.lorrerio.common.exceptions.UserException exp) {
			UserException lorrerioException = ExceptionConversionHelper
					.convertToJavaException(exp);
			throw lorrerioException;

		} catch (com.lorrerio.common.exceptions.BadInputParamException exp) {
			BadInputParamException lorrerioException = ExceptionConversionHelper
					.convertToJavaException(exp);
			throw lorrerioException;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException exp) {
			ResourceNotAvailableException lorrerioException = ExceptionConversionHelper
					.convertToJavaException(exp);
			throw lorrerioException;
		} finally {
			if (secAdminConn != null) {
				release(secAdminConn);
			}
		}

	}

	@Override
	public boolean isSSO() {
		return IS_SSO;
	}

}
