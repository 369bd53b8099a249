package com.lorrerio.services.common.dataobjects;

/**
 * <p>
 * A role whose name is its full path from the root, the names joined by a backslash, for example
 * "A\B\C". The plain name is the part after the last backslash.
 * 
 */
public class RoleWithRoleNameAsHierarchy extends Role {

	public RoleWithRoleNameAsHierarchy(String roleHierarchy, long roleId, long parentRoleId) {
		super(roleHierarchy, roleId, parentRoleId);
	}
}
