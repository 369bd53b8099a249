/*
 * Declares user directory queries: email lookup by user name and a listing of all users.
 */
package com.lorrerio.framework.blo.spi;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.dataobjects.User;

import java.util.List;
import java.util.Set;

public interface UserInfoProviderIntf {
	/**
	 * Returns a Set, so an address shared by several users appears once and the result order is
	 * not tied to the input list.
	 */
	public 	Set<String> getEmailIdForUsers(List<String> usersNames) throws UserException, BadInputParamException, ResourceNotAvailableException; 

	public User[] getAllUsers() throws UserException, ResourceNotAvailableException, BadInputParamException;
}
