package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.util.CSVReaderUtil;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.blo.spi.SecurityProviderIntf;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.framework.util.ConfigObjectHelper;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Helper class for fetching security provider.
 */
public class SecurityHelper {

	/** The security Provider. */
	private static SecurityProviderIntf securityProvider = null;

	/** The security Provider Key. */
	private static final String Security_Provider_Key = "default.securityProvider";
	/** Static list used to hold the admin roles **/
	private static String[] adminRoles = null;
	/** Static Boolean flag used to check whether all roles are treated as admin roles. **/
	private static boolean permitAllRolesAsAdminRoles = false;
	/** Static Boolean flag used to check whether an admin role list has been set. **/
	private static boolean adminRolesExists = false;


	private static final Logger logger = LogHelper.getLogger(SecurityHelper.class);


	/**
	 * Used to check whether specified user is having atleast one of the admin
	 * roles
	 * 
	 * @param userConnInfo
	 *            user connection info for the logged in user
	 * @return boolean specifies whether the specified user is having atleast one
	 *         of the admin roles
	 * 
	 */
	public static boolean validateAdminRole(UserConnectionInfo userConnInfo){

		// Access is denied by default. That holds when no admin list has been set, and also when
		// the role lookup throws.
		boolean status = false;

		//If all roles are permitted as admin roles, then returns true
		if(permitAllRolesAsAdminRoles){
			status = true;
		}
		else{
			if (adminRolesExists) {
				try{
					//user role list
					List<String> userRoleList = getSecurityProvider().getAllRoleHierarchiesForUser(userConnInfo.getUserName());

					//status variable is used for returning the status of access control
					for(String userRole : adminRoles){
						if(userRoleList.contains(userRole)) {
							status = true;
							break;
						}
					}

				}catch(Exception ex ){
					LogHelper.printErrorTrace(logger, ex);
				}
			}

		}
		return status;
	}


	/**
	 * <p>
	 * Used to load the adminRoles list
	 * </p>
	 * 
	 * @param adminRoleList
	 *            list of different comma separated roles that are considered as
	 *            admin roles.
	 */
	public static void setAdminRoleList(String adminRoleList) {


		// "*" only ever switches the permit-all flag on. Nothing in this class switches it off
		// again.
		if("*".equals(adminRoleList)){
			permitAllRolesAsAdminRoles = true;	 
		}
		else if(!("".equals(adminRoleList)) && adminRoleList != null) {
			adminRolesExists = true;
			adminRoles = CSVReaderUtil.getSplitStringContent(adminRoleList);
		}
	}

	/**
	 * method from fetching the SecurityProvider from the config object helper.
	 * 
	 * @return SecurityProvider
	 */
	private static SecurityProviderIntf getSecurityProvider() throws LorrerioException {

		// Lazy initialisation without a lock. Concurrent first calls may resolve the provider
		// twice.
		if (null == securityProvider) {

			// This is a two-step lookup: the key gives the name of the provider entry, and that
			// name gives the provider object.
			String secProviderString = (String) ConfigObjectHelper.getInstance().getObject(Security_Provider_Key);

			securityProvider = (SecurityProviderIntf) ConfigObjectHelper.getInstance().getObject(secProviderString);

		}

		return securityProvider;
	}



}
