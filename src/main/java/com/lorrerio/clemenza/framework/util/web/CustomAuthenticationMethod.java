/*
 * Keeps one shared Authenticator in a static field and exposes it through a singleton;
 * getAuthenticator returns whatever setCustomAuthenticator last stored, so it yields null until
 * that setter runs.
 */
package com.lorrerio.clemenza.framework.util.web;

public class CustomAuthenticationMethod implements AuthenticationMethod {

	public static Authenticator authenticator = null;
	
	/**
	 * Sets the authenticator returned by getAuthenticator
	 * @param customAuthenticator
	 */
	public static void setCustomAuthenticator(Authenticator customAuthenticator) {
		authenticator = customAuthenticator;
	}
	
	@Override
	public Authenticator getAuthenticator() {
		return authenticator;
	}
	
	private static class SingletonHolder
	{
		/**
		 * The holder class defers creating the instance until getInstance first touches it.
		 */
		public static final CustomAuthenticationMethod instance = new CustomAuthenticationMethod();
	}

	public static AuthenticationMethod getInstance()
	{
		return SingletonHolder.instance;
	}

}
