package com.lorrerio.services.common.dataobjects;

import java.util.Hashtable;

/**
 * <p>
 * Holds the details of a user.
 * 
 */
public class User {
	private long luserId;
	private String userName;
	private String[] emailList;
	private String userFName;
	private String userLName;
	private String title;
	private String initials;
	private String middleName;
	private String prefix;
	private String suffix;
	private long ldefaultRoleId;
	private Hashtable roleList;

	/**
	 * Only id, user name and default role are set here; every other field stays null until its
	 * setter is called.
	 */
	public User(long luserId, String userName, long defaultRoleId) {
		this.luserId = luserId;
		this.userName = userName;
		this.ldefaultRoleId = defaultRoleId;
	}

	/**
	 * @param initials
	 *            the initials to set
	 */
	public void setInitials(String initials) {
		this.initials = initials;
	}

	/**
	 * @param middleName
	 *            the middleName to set
	 */
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	/**
	 * @param prefix
	 *            the prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * @param roleList
	 *            the roleList to set
	 */
	public void setRoleList(Hashtable roleList) {
		// Keeps the caller's table itself, not a copy, so later changes to it show through
		// getRoleList.
		this.roleList = roleList;
	}

	/**
	 * @param suffix
	 *            the suffix to set
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param fName
	 *            the userFName to set
	 */
	public void setUserFName(String fName) {
		userFName = fName;
	}

	/**
	 * @param userLName
	 *            the userLName to set
	 */
	public void setUserLName(String userLName) {
		this.userLName = userLName;
	}

	/**
	 * @return the emailList
	 */
	public String[] getEmailList() {
		return emailList;
	}

	/**
	 * @return the initials
	 */
	public String getInitials() {
		return initials;
	}

	/**
	 * @return the ldefaultRoleId
	 */
	public long getLdefaultRoleId() {
		return ldefaultRoleId;
	}

	/**
	 * @return the luserId
	 */
	public long getLuserId() {
		return luserId;
	}

	/**
	 * @return the middleName
	 */
	public String getMiddleName() {
		return middleName;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return the roleList
	 */
	public Hashtable getRoleList() {
		return roleList;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the userFName
	 */
	public String getUserFName() {
		return userFName;
	}

	/**
	 * @return the userLName
	 */
	public String getUserLName() {
		return userLName;
	}

	/**
	 * @param emailList
	 *            the emailList to set
	 */
	public void setEmailList(String[] emailList) {
		// This stores, and getEmailList returns, the same array, so writes to its elements by
		// either side change this User.
		this.emailList = emailList;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
}
