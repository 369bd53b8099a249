/*
 * Provides user lookups backed by the XMLUserInfoHelper singleton, filtering or adding to results
 * with the user data held there. Group membership comes from an injected RoleInfoProviderIntf and
 * is then narrowed to users the helper knows, so setRoleInfoProvider must be called before
 * getAllUsersForGroup. Email lookup and the full user list read the helper directly.
 */
package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.blo.spi.RoleInfoProviderIntf;
import com.lorrerio.framework.blo.spi.UserInfoProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.services.common.dataobjects.User;
import com.lorrerio.services.common.helper.XMLUserInfoHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class XMLUserInfoProvider implements UserInfoProviderIntf {
    /**
     * Source of role memberships; the constructor does not set it, so it is filled only through
     * the setter or by direct assignment, since the field is public.
     */
    public RoleInfoProviderIntf roleInfoProvider;
    private XMLUserInfoHelper xMLUserInfoHelper = XMLUserInfoHelper.getInstance();
    private static final Logger lg = LogHelper.getLogger(XMLUserInfoProvider.class);
    

    public RoleInfoProviderIntf getRoleInfoProvider() {
        return roleInfoProvider;
    }

    public void setRoleInfoProvider(RoleInfoProviderIntf roleInfoProvider) {
        this.roleInfoProvider = roleInfoProvider;
    }

    public XMLUserInfoProvider() throws BadInputParamException {

    }

    public List<String> getAllUsersForGroup(String groupName) throws LorrerioException {
        List<String> userListFromDB = roleInfoProvider.getAllUsersForRole(groupName);
        List<String> userListMatched = new ArrayList<>();
        // Keeps the role provider's order and drops any name the helper does not contain, so a
        // role holding {a, b, c} with only a and c known gives [a, c].
        for (String userName : userListFromDB){
            if (xMLUserInfoHelper.containsUser(userName))
                userListMatched.add(userName);
        }
	return userListMatched;
    }
    
    @Override
    public  Set<String>  getEmailIdForUsers(List<String> users) throws BadInputParamException {
        // A set, so users who share one address yield it once; users with a null or blank address
        // are logged at debug level and skipped.
        Set<String> emailIdList = new HashSet<>();
        for (String userName : users) {
            String emailId = xMLUserInfoHelper.getUserEmailId(userName);
            if (emailId != null && !emailId.trim().equals("")) {
                emailIdList.add(emailId);
            } else {
                LogHelper.debug(lg, "EmailId not found for user " + userName);
            }
        }
        return emailIdList;
    }

    @Override
    public User[] getAllUsers() throws UserException, ResourceNotAvailableException, BadInputParamException {
        // Casts the helper's users to a raw collection, then copies them into an array sized to
        // it.
        Collection<User> obj = (Collection) xMLUserInfoHelper.getUsers();
        return obj.toArray(new User[obj.size()]);
    }
    
}
