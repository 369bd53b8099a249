/*
 * Five constants naming login outcomes and checks, with no behavior attached.
 */
package com.lorrerio.clemenza.framework.util;

public enum LoginOptions
{
	Control_Service_Not_Running,
	User_Auth_Failure,
	SSO_SUCCESS,
	LDAP_Auth,
	PreCheck_SUCCESS
}
