package com.lorrerio.services.common.dataobjects;

/**
 * <p>
 * Holds the details of a role. A parent role id of 0 marks a root role; providers that know no
 * ids (LDAP groups) use -1.
 * 
 */
public class Role {
	private String roleName;
	private long roleId;
	private long parentRoleId;
	private String description;
	private int roleType;

	public Role(String roleName, long roleId, long parentRoleId) {
		this.roleName = roleName;
		this.roleId = roleId;
		this.parentRoleId = parentRoleId;
	}

	/**
	 * @return the roleName
	 */
	public String getRoleName() {
		return roleName;
	}

	/**
	 * @return the roleId
	 */
	public long getRoleId() {
		return roleId;
	}

	/**
	 * @return the parentRoleId
	 */
	public long getParentRoleId() {
		return parentRoleId;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the roleType
	 */
	public int getRoleType() {
		return roleType;
	}

	/**
	 * @param roleType
	 *            the roleType to set
	 */
	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}
}
