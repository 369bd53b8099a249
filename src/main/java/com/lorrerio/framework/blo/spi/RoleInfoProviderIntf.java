/*
 * Declares role queries in two parallel families: one keyed by plain role names, the other by role
 * hierarchy strings. Each family has a role-to-users lookup, a user-to-roles lookup, a membership
 * test and a listing of all roles. Every method declares the same three checked exceptions.
 */
package com.lorrerio.framework.blo.spi;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.dataobjects.Role;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;

import java.util.List;

public interface RoleInfoProviderIntf
{
	/**
	 * Name-based counterpart of getAllUsersForRoleHierarchy. It returns user names as strings.
	 */
	public List<String> getAllUsersForRole(String roleName) throws UserException, ResourceNotAvailableException, BadInputParamException;

	/**
	 * Name-based counterpart of isUserInRoleHierarchy.
	 */
	public boolean isUserInRole(String userName, String roleName) throws UserException, ResourceNotAvailableException, BadInputParamException;

	/**
	 * Name-based counterpart of getAllRoleHierarchiesForUser.
	 */
	public List<String> getAllRolesForUser(String userName) throws UserException, ResourceNotAvailableException, BadInputParamException;
	
	// Return value is two dimention array which has array of roleIds and array of roleLevels
	public long[][] getRoleIdsForRoleNames(String[] roleNames) throws UserException, ResourceNotAvailableException, BadInputParamException;

	/**
	 * Returns Role objects, whereas getAllRoles' hierarchy counterpart returns
	 * RoleWithRoleNameAsHierarchy objects.
	 */
	public Role[] getAllRoles() throws UserException, ResourceNotAvailableException, BadInputParamException;

	/**
	 * A separate test for admin rights that callers use instead of isUserInRole with a role name.
	 */
	public boolean isUserHavingAdminRole(String userName) throws UserException, ResourceNotAvailableException,BadInputParamException;

	public List<String> getAllRoleHierarchiesForUser(String userName) throws UserException, ResourceNotAvailableException, BadInputParamException;

	public List<String> getAllUsersForRoleHierarchy(String roleHierarchy) throws UserException, ResourceNotAvailableException, BadInputParamException;

	public RoleWithRoleNameAsHierarchy[] getAllRoleHierarchies() throws UserException, ResourceNotAvailableException, BadInputParamException;

	public boolean isUserInRoleHierarchy(String userName, String roleHierarchy) throws UserException, ResourceNotAvailableException, BadInputParamException;

}
