package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LoginOptions;
import com.lorrerio.clemenza.framework.util.web.filter.PropertyFetchMethodFactory;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * @ingroup clemenzaframework
 * <p>
 * This class is used to perform the pre-requisite checks and actions required
 * to get the authentication information from the HttpRequest. This information
 * can be passed as parameter to the RESTHelper methods for login.
 * <p>
 *
 */
public class LorrerioAuthenticationHelper {
	public static String packageName = "com.lorrerio.clemenza.framework.util.web.filter.";
	public static final Logger logger = LogHelper.getLogger(LorrerioAuthenticationHelper.class);

	public String authType;
	public String passwordSeed;

	private boolean enablechangePassword;
	public static final String SSO = "SSO";
	public static final String PWD = "PWD";
	public static final String BOTH = "BOTH";
	private static LorrerioAuthenticationHelper instance;

	/**
	 * Constructor - reads the authentication properties and stores them as
	 * local variables.
	 * 
	 *@throws LorrerioException thrown when the authentication properties cannot be read
	 */
	public LorrerioAuthenticationHelper() throws LorrerioException {
		try {
			// Upper-cased so the property matches the SSO, PWD and BOTH constants in any case,
			// e.g. "sso" becomes "SSO".
			authType = PropertyFetchMethodFactory.getPropertyFetchMethod()
					.getPropertyFetcher().getAuthenticationProperty("AuthType")
					.toUpperCase();
		} catch (BadInputParamException ex) {
			// Each catch tags the exception with the property name and rethrows the same object,
			// so callers can tell which property failed.
			ex.addContext(23000111, "AuthType");
			throw ex;
		} catch (ResourceNotAvailableException ex) {
			ex.addContext(23000111, "AuthType");
			throw ex;
		} catch (UserException ex) {
			ex.addContext(23000111, "AuthType");
			throw ex;
		}
		try {
			passwordSeed = PropertyFetchMethodFactory.getPropertyFetchMethod()
					.getPropertyFetcher().getAuthenticationProperty("SSO_PASS_SEED");
		} catch (BadInputParamException ex) {
			ex.addContext(23000111, "SSO_PASS_SEED");
			throw ex;
		} catch (ResourceNotAvailableException ex) {
			ex.addContext(23000111, "SSO_PASS_SEED");
			throw ex;
		} catch (UserException ex) {
			ex.addContext(23000111, "SSO_PASS_SEED");
			throw ex;
		}
		try {
			// Read once here; isEnableChangePassword returns this cached value, while
			// isPasswordChangeEnabled asks the authenticator again on every call.
			enablechangePassword = isPasswordChangeEnabled();
		} catch (LorrerioException ex) {
			ex.addContext(23000111, "EnableChangePassword");
			throw ex;
		}
		// An empty seed is rejected only for SSO, the one mode that derives passwords from it; PWD
		// and other types accept it. The check runs after all three properties are read, so a read
		// failure is reported first.
		if (passwordSeed.length() == 0 && SSO.equals(authType)) {
			throw new UserException(23000111, new Object[] { "SSO_PASS_SEED" });
		}
	}

	/**
	 * This method gives the singleton instance of LorrerioAuthenticationHelper 
	 * 
	 * @return instance.
	 * @throws LorrerioException thrown when the instance cannot be created
	 */
	public static LorrerioAuthenticationHelper getInstance()
			throws LorrerioException {
		// Created on first call; if the constructor throws, instance stays null and the next call
		// tries again.
		if (null == instance) {
			synchronized (LorrerioAuthenticationHelper.class) {
				if (null == instance) {
					instance = new LorrerioAuthenticationHelper();
				}
			}
		}

		return instance;
	}

	/**
	 * Creates an instance without reading the authentication properties.
	 * 
	 * @param dummy
	 *            unused
	 */
	public LorrerioAuthenticationHelper(boolean dummy) {
	}

	/**
	 * This method is used to check if the user information is stored in the
	 * session. <br>
	 * 
	 * @param request
	 *            The Http Request received from the client
	 * @return true / false based upon whether information is in the session or
	 *         not
	 */
	protected boolean isUserInfoInSession(HttpServletRequest request) {
		// getSession() creates a session when none exists, so this check has that side effect.
		return (request.getSession().getAttribute("USERNAME") != null);
	}

	/**
	 * This is a dummy implementation of a transformation function.
	 * 
	 * @param username
	 *            The user name for which the password needs to be obtained
	 *            <br>
	 * @param seed
	 *            The seed that needs to be used for creating the password <br>
	 * 
	 * @return The password that needs to be used for authentication
	 */
	protected String encodePassword(String username, String seed) {
		StringBuffer sb = new StringBuffer(seed);
		// The result is the reversed seed followed by the user name, e.g. seed "abc" and user
		// "joe" give "cbajoe".
		sb.reverse().append(username);

		return sb.toString();
	}

	/**
	 * Returns whether password change is enabled, as read when this
	 * instance was created.
	 * 
	 * @return true if password change is enabled
	 */

	public boolean isEnableChangePassword() {
		boolean isenablechangePassword = enablechangePassword;
		return isenablechangePassword;
	}

	/**
	 * Asks the configured authenticator whether password change is enabled.
	 * 
	 * @return true if password change is enabled
	 * @throws LorrerioException thrown when the authenticator reports an error
	 */

	public boolean isPasswordChangeEnabled() throws LorrerioException {
		return AuthenticationFetchMethodFactory.getAuthenticationMethod().getAuthenticator().isPasswordChangeEnabled();
	}
	
	/**
	 * Checks the session user without logging in and with no role.
	 */
	public LoginOptions getLoginOptions(HttpServletRequest request, HttpServletResponse response,HttpSession session) throws ServletException, IOException{
		return getLoginOptions(request, response, session, false, null);		
	}
	
	/**
	 * This method is used to perform the following<br>
	 * 1. Performs predependency check <br>
	 * 2. If pre-check has failed, then it returns the value of the Login
	 * Option. Else <br>
	 * a) If the authentication is SSO, the information is fetched from the
	 * session<br>
	 * b) If the authentication is "PWD", then it returns the option that the
	 * login page needs to be shown.
	 * 
	 * @return The LoginOption that needs to be used
	 */
	public LoginOptions getLoginOptions(HttpServletRequest request, HttpServletResponse response,HttpSession session,boolean performLogin, String roleName) throws ServletException, IOException {

		Authenticator authenticator = AuthenticationFetchMethodFactory
				.getAuthenticationMethod().getAuthenticator();

		// Any pre-check result other than PreCheck_SUCCESS is returned unchanged before the auth
		// type is looked at.
		LoginOptions loginOption = authenticator.preDependencyCheck();
		if (!loginOption.equals(LoginOptions.PreCheck_SUCCESS)) {
			return loginOption;
		}
		if (SSO.equals(authType)) {
			if (isUserInfoInSession(request)) {
				String userName = (String) request.getSession().getAttribute(
						"USERNAME");
				try {
					// With performLogin the user is logged in with the seed-derived password;
					// otherwise the name is only checked against the authenticator.
					if(performLogin){
						authenticator.login(request, userName,
								encodePassword(userName, passwordSeed), roleName);
					}else{
						boolean isValidLorrerioUser = authenticator.isValidLorrerioUser(userName);
						if(!isValidLorrerioUser){
							return LoginOptions.User_Auth_Failure;
						}
					}
					// AUTHENTICATED is set only after post-processing succeeds; a
					// LorrerioException from login, the user check or post-processing returns
					// failure with the flag unset.
					authenticator.postProcessing();
					request.getSession().setAttribute("AUTHENTICATED",
							"TRUE");
					return LoginOptions.SSO_SUCCESS;
				} catch (LorrerioException ex) {
					LogHelper.error(logger, 48000000, userName);
					LogHelper.printErrorTrace(logger, ex);
					return LoginOptions.User_Auth_Failure;
				}
			} else {
				LogHelper.error(logger, 48000001, request.getRemoteAddr());
				return LoginOptions.User_Auth_Failure;
		
			}
		} else if (PWD.equals(authType)) {
			
			return LoginOptions.LDAP_Auth;
			
		} else if (BOTH.equals(authType)) {
			
			return LoginOptions.User_Auth_Failure;
			
		} else {
			LogHelper.error(logger, 48000002, authType);
			return LoginOptions.User_Auth_Failure;
		}
	}

	/**
	 * This method is used to get the authentication information. This is helper
	 * method that needs to be used to getLoginOptions() method
	 * 
	 * @param request
	 *            The request which came from the client. This is required for
	 *            the SSO scenario, where the username would be stored in the
	 *            session <br>
	 * @return A String Array - with UserName in the First Element and Password
	 *         in the Second Element.
	 * @throws UserException
	 *             thrown when  UserExceptions occurs
	 */
	public String[] getAuthenticationInformation(HttpServletRequest request)
			throws UserException {
		// Element 0 holds the user name, element 1 the password.
		String[] authInfo = new String[2];
		if (SSO.equals(authType)) {
			if (isUserInfoInSession(request)) {
				authInfo[0] = (String) request.getSession().getAttribute(
						"USERNAME");
				authInfo[1] = encodePassword(authInfo[0], passwordSeed);
				return authInfo;
			}
			throw new UserException(47000005);

		} else if (PWD.equals(authType)) {
			// In PWD mode both values come from request parameters and are null when a parameter
			// is absent.
			authInfo[0] = request.getParameter("UserName");
			authInfo[1] = request.getParameter("Password");
			return authInfo;
		} else if (BOTH.equals(authType)) {

			LogHelper.error(logger, 48000002, authType);
			throw new UserException(47000001, new Object[] { authType });

		} else {
			LogHelper.error(logger, 48000002, authType);
			throw new UserException(47000001, new Object[] { authType });
		}
	}
}
