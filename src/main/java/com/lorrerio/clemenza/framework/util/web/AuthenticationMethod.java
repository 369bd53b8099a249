package com.lorrerio.clemenza.framework.util.web;

/**
 * Contract to be used by all the authentication methods
 *
 */
interface AuthenticationMethod {
	
	/**
	 * This should be called whenever login operation is to be performed
	 * @return
	 */
	Authenticator getAuthenticator();	
}
