package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.clemenza.framework.util.LoginOptions;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

public interface Authenticator {

	/**
	 * This method is called before performing dependency checks while authentication
	 * @return
	 */
	LoginOptions preDependencyCheck();
	
	/**
	 * To check whether the user name supplied is a valid user name
	 * @param userName
	 * @return
	 */
	boolean isValidLorrerioUser(String userName) throws LorrerioException;
	
	/**
	 * Performs the login for the given request and credentials; failures surface as one of the
	 * declared exceptions.
	 */
	void login(HttpServletRequest request, String userName, String password, String lastSubmittedVerCode) throws LorrerioException, UnsupportedEncodingException, UnknownHostException;
	
	/**
	 * Called after every login attempt.
	 * Can be used to deinitialize resources etc
	 */
	void postProcessing();
	
	/**
	 * Reports whether password change is enabled for this authenticator.
	 */
	boolean isPasswordChangeEnabled() throws LorrerioException;
}
