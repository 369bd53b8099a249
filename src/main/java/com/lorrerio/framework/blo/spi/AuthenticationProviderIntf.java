/*
 * Declares authentication through untyped maps. Callers fill a Map using the key constants below,
 * authenticate reports a boolean result, and getAuthenticatedUser returns a User built from a
 * parameter map.
 */
package com.lorrerio.framework.blo.spi;

import com.lorrerio.UMS.User;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.util.Map;

public interface AuthenticationProviderIntf 
{
	//Initial parameters
	public static final String LOGIN_ID_KEY = "LOGIN_ID_KEY";
	public static final String PASSWORD_KEY = "PASSWORD_KEY";

	// Parameters for the call
	public static final String USER_AUTH_ID_KEY = "USER_AUTH_ID";
	public static final String USER_SESSION_KEY = "USER_SESSION_KEY";
	/**
	 * The map key is the constant's string value, not its name. USER_CONTEXT_TYPE means the key
	 * "CONTEXT_TYPE", and USER_AUTH_ID_KEY above means "USER_AUTH_ID".
	 */
	public static final String USER_CONTEXT_TYPE = "CONTEXT_TYPE";
	public static final String USER_ID = "USER_ID";
	public static final String USERNAME = "USERNAME";

	public static final String USER_SESSION_ID_KEY = "USER_SESSION_ID_KEY";
	
	public static final String AUTHENTICATE_USER = "AUTHENTICATE_USER";
	
	/**
	 * The Map is raw, so keys and values are not type-checked at compile time. A misspelled key
	 * shows up only at runtime.
	 */
	public boolean authenticate(Map connInfo) throws UserException, BadInputParamException, ResourceNotAvailableException;
	
	public User getAuthenticatedUser(Map params) throws UserException, BadInputParamException, ResourceNotAvailableException;

}
