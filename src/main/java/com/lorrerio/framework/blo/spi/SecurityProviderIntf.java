/*
 * Merges the authentication, user-info and role-info contracts into one provider and adds session
 * and password operations. Login returns a UserConnectionInfo, while login and logout take raw
 * maps. The constants here add role, timeout, IP and session keys to those inherited from
 * AuthenticationProviderIntf.
 */
package com.lorrerio.framework.blo.spi;

import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.util.Map;

public interface SecurityProviderIntf extends AuthenticationProviderIntf, UserInfoProviderIntf, RoleInfoProviderIntf
{
	public static final String ROLE_NAME_KEY = "ROLE_NAME_KEY";
	public static final String ROLE_ID_KEY = "ROLE_ID_KEY";
	public static final String TIMEOUT_KEY = "TIMEOUT_KEY";
	public static final String USER_MACHINE_IP_KEY = "USER_MACHINE_IP_KEY";
	public static final String WEB_MACHINE_IP_KEY = "WEB_MACHINE_IP_KEY";
	public static final String SESSION_ID_KEY ="SESSION_ID_KEY";
	
	public UserConnectionInfo login(Map username) throws UserException, BadInputParamException, ResourceNotAvailableException;
	
	public void logout(Map connInfo) throws UserException, BadInputParamException, ResourceNotAvailableException;
	
	/**
	 * Callers can check isChangePasswordEnabled first. That check differs from the rest by
	 * throwing LorrerioException.
	 */
	public void changeUserPassword(String userName, String currentPassword, String newPassword) throws UserException, ResourceNotAvailableException, BadInputParamException;

	public boolean isChangePasswordEnabled() throws LorrerioException;
	
	/**
	 * Declares no checked exceptions, unlike every other method in this interface.
	 */
	public boolean isSSO();	


}
