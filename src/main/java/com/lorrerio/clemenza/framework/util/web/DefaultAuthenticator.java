/*
 * Supplies the default login steps: the pre-check always reports success and post-processing does
 * nothing, while the user check and the login are passed to RESTHelper. Whether password change is
 * enabled is answered by the configured security provider.
 */
package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LoginOptions;
import com.lorrerio.framework.blo.spi.SecurityProviderIntf;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.framework.util.ConfigObjectHelper;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class DefaultAuthenticator implements Authenticator
{
	private static final Logger lg = LogHelper.getLogger(DefaultAuthenticator.class);
	
	@Override
	public LoginOptions preDependencyCheck()
	{
		return LoginOptions.PreCheck_SUCCESS;
	}

	@Override
	public void postProcessing()
	{}

	@Override
	public boolean isValidLorrerioUser(String userName) throws LorrerioException 
	{
		return RESTHelper.isValidLorrerioUser(userName);
	}

	@Override
	public void login(HttpServletRequest  request, String userName, String password, String roleName) throws LorrerioException, UnsupportedEncodingException, UnknownHostException
	{
		// RESTHelper gets this class's logger and null for its second argument.
		RESTHelper.login(request, null, userName, password, roleName, lg);
	}

	@Override
	public boolean isPasswordChangeEnabled() throws LorrerioException
	{
		// This takes two lookups: the value under this key is the name of another config entry,
		// and that entry holds the provider object asked below.
		String secProviderString = (String)ConfigObjectHelper.getInstance().getObject("default.securityProvider");
		
		SecurityProviderIntf securityProvider = (SecurityProviderIntf)ConfigObjectHelper.getInstance().getObject(secProviderString);
		return securityProvider.isChangePasswordEnabled();
	}
}
