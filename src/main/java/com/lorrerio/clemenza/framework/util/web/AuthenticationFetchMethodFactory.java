package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;

public class AuthenticationFetchMethodFactory {
	
	/**
	 * Decides which authentication method to use depending upon the component 
	 * @return
	 */
	public static AuthenticationMethod getAuthenticationMethod() {
		// Constant-first equals means a null COMPONENT_IN_USE selects the default method instead
		// of throwing.
		if ("ADMIN_SERVER".equals(ConfigDefaults.COMPONENT_IN_USE))
			return CustomAuthenticationMethod.getInstance();
		
		return DefaultAuthenticationMethod.getInstance();
	}
}
