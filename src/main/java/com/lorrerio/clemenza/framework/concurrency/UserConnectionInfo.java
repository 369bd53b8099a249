package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.clemenza.framework.util.LorrerioJSONHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;

import java.io.Serializable;
import java.util.Map;

/**
 * This is the Class which Aggregates the GlobalContextWrapper and the User
 * Details.
 */
public final class UserConnectionInfo implements Serializable {
	private final GlobalContextWrapper gc;
	private final long userId;
	private final long roleId;
	/**
	 * userName and roleName stay mutable through their setters; the ids and context are fixed at
	 * construction.
	 */
	private String userName;
	private String roleName;


	/**
	 * Generic Constructor.
	 * 
	 * @param gc
	 * @param userId
	 * @param roleId
	 * @param userName
	 */
	public UserConnectionInfo(GlobalContextWrapper gc, long userId, long roleId, String userName) {
		super();
		this.gc = gc;
		this.userId = userId;
		this.roleId = roleId;
		this.userName = userName;
	}


	/**
	 * Generic Constructor with the role name.
	 * 
	 * @param gc
	 * @param userId
	 * @param roleId
	 * @param userName
	 * @param roleName
	 */
	public UserConnectionInfo(GlobalContextWrapper gc, long userId, long roleId, String userName, String roleName) {
		// The four-argument constructor leaves roleName null; this one fills it in afterwards.
		this(gc, userId, roleId, userName);
		this.roleName = roleName;
	}


	/**
	 * Builds the object from its JSON form.
	 * 
	 * @param jsonString
	 */
	public UserConnectionInfo(String jsonString) throws BadInputParamException {
		// The JSON is read back as a plain Map, so numbers arrive as Integer and "gc" must already
		// be a GlobalContextWrapper or the cast fails.
		Map<String, Object> o = (Map<String, Object>) LorrerioJSONHelper.getInstance().getObjectFromJSONString(jsonString,
				Map.class);
		this.gc = (GlobalContextWrapper) o.get("gc");
		// Ids are read through Integer, so a value outside int range or stored as Long throws
		// ClassCastException here.
		this.userId = ((Integer) o.get("userId")).intValue();
		this.userName = (String) o.get("userName");
		this.roleId = ((Integer) o.get("roleId")).intValue();
		this.roleName = (String) o.get("roleName");
	}


	/**
	 * @return the gc
	 */
	public GlobalContextWrapper getGc() {
		return gc;
	}


	/**
	 * @return the roleId
	 */
	public long getRoleId() {
		return roleId;
	}


	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}


	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}


	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}


	/**
	 * @return the roleName
	 */
	public String getRoleName() {
		return roleName;
	}


	/**
	 * @param roleName the roleName to set
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
}
