/*
 * One shared instance, built by the holder class on the first getInstance call; getAuthenticator
 * returns the static field below.
 */
package com.lorrerio.clemenza.framework.util.web;

public class DefaultAuthenticationMethod implements AuthenticationMethod
{
	/**
	 * Public and non-final, so whatever is assigned here is what getAuthenticator returns.
	 */
	public static Authenticator authenticator = new DefaultAuthenticator();

	@Override
	public Authenticator getAuthenticator()
	{
		return  authenticator;
	}
	
	
	private static class SingletonHolder
	{
	    public static final DefaultAuthenticationMethod instance = new DefaultAuthenticationMethod();
	}
	
	/**
	 * Returns the DefaultAuthenticationMethod implementation 
	 * @return AuthenticationMethod
	 */
	public static AuthenticationMethod getInstance()
	{
	    return SingletonHolder.instance;
	}
}
