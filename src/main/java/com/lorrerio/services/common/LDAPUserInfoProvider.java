/*
 * Supplies user data from LDAP through the LDAPInfoHelper singleton: email addresses read from
 * each user's "mail" attribute, and the full user list. A RoleInfoProviderIntf can be stored and
 * read back through the getter and setter.
 */
package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.blo.spi.RoleInfoProviderIntf;
import com.lorrerio.framework.blo.spi.UserInfoProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.dataobjects.User;
import com.lorrerio.services.common.helper.LDAPInfoHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class LDAPUserInfoProvider implements UserInfoProviderIntf {

    private final Logger lg = LogHelper.getLogger(getClass());
    public RoleInfoProviderIntf roleInfoProvider;
    private static final String USERID_ATTR = "sAMAccountName";

    public LDAPUserInfoProvider() throws ResourceNotAvailableException {
    }

    /**
     * Looks up the "mail" values for each name in order and adds all of them to one set. A user
     * with no values logs a warning and adds nothing, so the result can be smaller than the input.
     * Example: for [a, b], where a has two addresses and b has none, the result is a set of two
     * with one warning. Addresses shared between users appear once.
     */
    public Set<String> getEmailIdForUsers(List<String> users) throws BadInputParamException, ResourceNotAvailableException, UserException {
        Set<String> emailAddressForAllUsers = new HashSet<String>();
        LDAPInfoHelper lDAPInfoHelper = LDAPInfoHelper.getInstance();
        for (int i = 0; i < users.size(); i++) {
            List<String> emailAddressListForUser = lDAPInfoHelper.getUserInfoByName(users.get(i), "mail");
            if (emailAddressListForUser != null && emailAddressListForUser.size() > 0) {
                emailAddressForAllUsers.addAll(emailAddressListForUser);
            } else {
                LogHelper.warn(lg, 69000039, users.get(i));
            }
        }
        return emailAddressForAllUsers;
    }

    public RoleInfoProviderIntf getRoleInfoProvider() {
        return roleInfoProvider;
    }

    public void setRoleInfoProvider(RoleInfoProviderIntf roleInfoProvider) {
        this.roleInfoProvider = roleInfoProvider;
    }

    /**
     * Copies the helper's user list into an array; an empty list gives a zero-length array.
     */
    public User[] getAllUsers() throws UserException, ResourceNotAvailableException, BadInputParamException {
        LDAPInfoHelper lDAPInfoHelper = LDAPInfoHelper.getInstance();
        List<User> userList = lDAPInfoHelper.getAllUsers();
        return userList.toArray(new User[userList.size()]);
    }
}
