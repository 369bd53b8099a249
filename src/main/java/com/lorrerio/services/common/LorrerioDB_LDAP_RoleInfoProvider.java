/*
 * Answers role and user questions by joining role tables read through Hibernate with LDAP
 * directory lookups. Role-to-user queries get user ids from the database and resolve each one in
 * LDAP to its sAMAccountName. User-to-role queries first look up the login's distinguishedName in
 * LDAP and then query roles with it. The constructor rebuilds the shared static HQL string and
 * reads the case-sensitivity setting, and both are needed by getOUIDForRole and isUserInRole.
 */
package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.blo.spi.RoleInfoProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.dataobjects.Role;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;
import com.lorrerio.services.common.helper.LDAPInfoHelper;
import com.lorrerio.services.common.helper.LorrerioDBRoleInfoHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;

/**
 * This is an implementation for the {@link RoleInfoProviderIntf}. It can be used to access the Roles and Users associated with a role using LorrerioDB and LDAP databases
 */
public class LorrerioDB_LDAP_RoleInfoProvider implements RoleInfoProviderIntf {

	
	/** Query used for getting the list of user IDs registered in the given role*/
	private static String GET_OUID_FORROLE_QRY;
	
	/**
	 * LDAP attribute requested for every resolved user, so all user lists returned here hold
	 * account names rather than directory entries.
	 */
	private static final String USERID_ATTR = "sAMAccountName";

	/**
	 * isUserInRole matches login names ignoring case only when this holds "false" (any case);
	 * every other value means exact matching.
	 */
	String caseSenUserName = null; // to validate case sansitivity property

	public LorrerioDB_LDAP_RoleInfoProvider() throws UserException {
		// "$Role" names a nested class of LorrerioDBRoleInfoHelper for the HQL query.
		String helperClassName = LorrerioDBRoleInfoHelper.class.getName();
		String roleClass = helperClassName + "$Role role ";
		String roleUserMapClass = helperClassName + "$RoleUserMap ruMap ";
		// Each fragment ends with an alias and a space, so the joined string stays valid HQL.
		String userClass = helperClassName + "$User  user ";
		
		// The entities are joined through the composite id of the role-user map, and the only
		// positional parameter is the role name that getOUIDForRole binds. Because the field is
		// static, every construction overwrites it.
		GET_OUID_FORROLE_QRY = "select user.ouId  from "
				+ roleClass + "," + roleUserMapClass + "," + userClass + " where role.roleId = ruMap.id.roleId  and  user.userId = ruMap.id.userId  and  role.roleName = ?";
		
		try {
			// On failure the exception gets a context code and is rethrown, so no provider is
			// built without this setting.
			caseSenUserName = PropertyReader.getPropertyValue("", "CASE_SENSITIVE_USERNAME"); // to validate case sansitivity property
		} catch (UserException e) {
			e.addContext(23000111, "CASE_SENSITIVE_USERNAME");
			throw e;
		}
	}
	
	/**
	 * This uses the calling thread's current session. The loop copies the rows into a
	 * fresh list that the caller owns.
	 */
	public List<String> getOUIDForRole(String roleName) {
		Query query = HibernateUtil.currentSession().createQuery(GET_OUID_FORROLE_QRY);
		// Index 0 binds the single "?" in the query.
		query.setString(0, roleName);
		List<String> list = query.list();
		List<String> oUidList = new ArrayList<String>();
		for (Iterator<String> ouidIter = list.iterator(); ouidIter.hasNext();) {
			String ouidStr = ouidIter.next();
			oUidList.add(ouidStr);
		}
		return oUidList;
	}

	/**
	 * @see {@link RoleInfoProviderIntf#getAllUsersForRole(String)}.
	 */
	@Override
	public List<String> getAllUsersForRole(String roleName)throws BadInputParamException,ResourceNotAvailableException, UserException {
		List<String> ouidList =  LorrerioDBRoleInfoHelper.getInstance().getAllUsersForRole(roleName);
		LDAPInfoHelper lDAPInfoHelper = LDAPInfoHelper.getInstance();
		// The size is only a starting capacity, because each LDAP lookup may add zero or more
		// names.
		List<String> userList = new ArrayList<String>(ouidList.size()); 
				
		for (String currOUID : ouidList) {
			// The first pass treats every database id as an account name.
			userList.addAll(lDAPInfoHelper.getUserInfoBySAMName(currOUID,USERID_ATTR));
		}
		
		// The distinguished-name pass runs only when no id matched as an account name. For
		// example, ids ["jdoe", "CN=A,..."] where "jdoe" resolves skip this pass, so "CN=A,..."
		// stays unresolved.
		if(userList.isEmpty())
		{
			for (String currOUID : ouidList) {
				userList.addAll(lDAPInfoHelper.getUserInfoByDistinguishedName(currOUID, USERID_ATTR));
			}
		
		}

		return userList;
	}

	/**
	 * @see {@link RoleInfoProviderIntf#isUserInRole(String, String)}.
	 */
	@Override
	public boolean isUserInRole(String loginId, String role)throws BadInputParamException,ResourceNotAvailableException,
			UserException {

		
		
		List<String> userList = getAllUsersForRole(role);
		
		// In case-insensitive mode, loginId "JDoe" matches a listed "jdoe"; otherwise
		// List.contains requires an exact match.
		if(caseSenUserName.equalsIgnoreCase("false"))
		{
			String[] userListarray =  userList.toArray(new String[userList.size()]);	
			for (String user : userListarray) 
			{
				if (user.equalsIgnoreCase(loginId)) 
				{
					return true;
				}
			}	
		}
		else if (userList.contains(loginId)) 
		{
			return true;
		}
		return false;
	}

	/**
	 * @see {@link RoleInfoProviderIntf#getAllRolesForUser(String)}.
	 */
	@Override
	public List<String> getAllRolesForUser(String loginId)
			throws UserException, ResourceNotAvailableException, BadInputParamException {

		// Only the first distinguishedName returned for the login is used.
		List<String> ouid = LDAPInfoHelper.getInstance().getUserInfoByName(loginId, "distinguishedName");
		List<String> returnRoleList = null;

		if (ouid != null && ouid.size() > 0) {
			returnRoleList = LorrerioDBRoleInfoHelper.getInstance().getAllRolesForUser(ouid.get(0));
			
			// When the distinguished name gives no roles, the raw login id is tried as the user
			// key.
			if(returnRoleList == null || returnRoleList.isEmpty()){
				returnRoleList = LorrerioDBRoleInfoHelper.getInstance().getAllRolesForUser(loginId);
			}
		}

		// Null when LDAP finds no entry for the login; the helper's list otherwise.
		return returnRoleList;

	}
	
	/**
	 * @see {@link RoleInfoProviderIntf#getRoleIdsForRoleNames(String[])}.
	 */
	@Override
	public long[][] getRoleIdsForRoleNames(String roleName[])
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {
		// Null input or an empty array returns null. Names with no ids leave their row null, so
		// ["A", "B"] with no ids for "B" gives {idsOfA, null}.
		long roleIds[][] = null;
		if (roleName != null && roleName.length > 0) {
			roleIds = new long[roleName.length][];
			for (int i = 0; i < roleName.length; i++) {
				String currRoleName = roleName[i];
				List<Long> roleIdList = LorrerioDBRoleInfoHelper.getInstance().getRoleIdsForRoleNames(currRoleName);
				if(roleIdList != null && roleIdList.size() >0 ) {
					// The row is sized to the id list, and j fills it in the list's iteration
					// order.
					roleIds[i] = new long[roleIdList.size()];
					int j=0;
					for (Long currRoleId : roleIdList) {
						roleIds[i][j] = currRoleId;
						j++;
					}
				}
			}
		}
		return roleIds;
	}

	/**
	 * @see {@link RoleInfoProviderIntf#getAllRoles()}.
	 */
	@Override
	public Role[] getAllRoles() throws UserException,ResourceNotAvailableException, BadInputParamException {
		List<Role> roleList = LorrerioDBRoleInfoHelper.getInstance().getAllRoles();
		// The array keeps the helper's list order.
		return roleList.toArray(new Role[roleList.size()]);
	}

	/**
	 * @see {@link RoleInfoProviderIntf#isUserHavingAdminRole(String)}.
	 */
	@Override
	public boolean isUserHavingAdminRole(String loginId) throws UserException, ResourceNotAvailableException, BadInputParamException {
		boolean isUserAdmin = false;
		// Despite its name, the helper call returns role objects, and the admin decision is made
		// here from their role types.
		List<LorrerioDBRoleInfoHelper.Role> roleList = LorrerioDBRoleInfoHelper.getInstance().isUserHavingAdminRole(loginId);
		if(roleList != null && roleList.size() >0){
			for (LorrerioDBRoleInfoHelper.Role role : roleList) {
				if(role.getRoleType().longValue() == 5L
					|| role.getRoleType().longValue() == 1L){ //return true if user has an admin role type (5 or 1)
					isUserAdmin = true;
					// The first admin-type role is enough, so the scan stops there.
					break;
				}
			}
		}
		return isUserAdmin;
	}

	/**
	 * @see {@link RoleInfoProviderIntf#getAllRoleHierarchiesForUser(String)}.
	 */
	@Override
	public List<String> getAllRoleHierarchiesForUser(String loginId)
			throws UserException, ResourceNotAvailableException,BadInputParamException {
		// This uses the same distinguishedName lookup as getAllRolesForUser but without the
		// login-id fallback.
		List<String> ouid = LDAPInfoHelper.getInstance().getUserInfoByName(loginId, "distinguishedName");
		List<String> returnRoleList = null;
		if (ouid != null && ouid.size() > 0) {
			returnRoleList = LorrerioDBRoleInfoHelper.getInstance().getAllRoleHierarchiesForUser(ouid.get(0));
		}
		return returnRoleList;
	}

	/**
	 * @see {@link RoleInfoProviderIntf#getAllUsersForRoleHierarchy(String)}.
	 */
	@Override
	public List<String> getAllUsersForRoleHierarchy(String roleHierarchy)throws UserException, ResourceNotAvailableException,BadInputParamException {
		List<String> ouidList =  LorrerioDBRoleInfoHelper.getInstance().getAllUsersForRoleHierarchy(roleHierarchy);
		LDAPInfoHelper lDAPInfoHelper = LDAPInfoHelper.getInstance();
		List<String> userList = new ArrayList<String>(ouidList.size());	
		for (String currOUID : ouidList) {
			// Unlike getAllUsersForRole, this method resolves ids only as distinguished names.
			userList.addAll(lDAPInfoHelper.getUserInfoByDistinguishedName(currOUID, USERID_ATTR));
		}
		return userList;
	}

	/**
	 * @see {@link RoleInfoProviderIntf#getAllRoleHierarchies()}.
	 */
	@Override
	public RoleWithRoleNameAsHierarchy[] getAllRoleHierarchies() throws UserException, ResourceNotAvailableException,BadInputParamException {
		List<RoleWithRoleNameAsHierarchy> roleList = LorrerioDBRoleInfoHelper.getInstance().getAllRoleHierarchies();
		return roleList.toArray(new RoleWithRoleNameAsHierarchy[roleList.size()]);
	}

	/**
	 * @see {@link RoleInfoProviderIntf#isUserInRoleHierarchy(String, String)}.
	 */
	@Override
	public boolean isUserInRoleHierarchy(String loginId, String roleHierarchy)throws UserException, ResourceNotAvailableException,BadInputParamException {
		List<String> userList = getAllUsersForRoleHierarchy(roleHierarchy);
		// This comparison is always exact and ignores the case-sensitivity setting that
		// isUserInRole honours.
		if (userList.contains(loginId)) {
			return true;
		}
		return false;
	}
}
