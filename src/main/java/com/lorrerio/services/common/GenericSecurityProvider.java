/*
 * Implements the security-provider contract by forwarding each call to one of three pluggable
 * providers: authentication, user information or role information. The providers are injected
 * through setters, and each must be set before any method that uses it, because the fields start
 * out null. Most methods pass their arguments straight through and return the provider's answer
 * unchanged. login combines an authentication check with a role-membership check and returns
 * connection info. The two role-hierarchy methods that take a hierarchy name check that name
 * before the role provider is called.
 */
package com.lorrerio.services.common;

import com.lorrerio.UMS.User;
import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.framework.blo.spi.AuthenticationProviderIntf;
import com.lorrerio.framework.blo.spi.RoleInfoProviderIntf;
import com.lorrerio.framework.blo.spi.SecurityProviderIntf;
import com.lorrerio.framework.blo.spi.UserInfoProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.services.common.dataobjects.Role;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericSecurityProvider implements SecurityProviderIntf {
    /**
     * Used by authenticate, getAuthenticatedUser and login; null until setAuthProvider is called.
     */
    private AuthenticationProviderIntf authProvider;
    /**
     * Backs getEmailIdForUsers and getAllUsers.
     */
    private UserInfoProviderIntf userInfoProvider;
    /**
     * Backs every role query, including the membership check inside login.
     */
    private RoleInfoProviderIntf roleInfoProvider;

    public void setAuthProvider(AuthenticationProviderIntf authProvider) {
        this.authProvider = authProvider;
    }

    public void setUserInfoProvider(UserInfoProviderIntf userInfoProvider) {
        this.userInfoProvider = userInfoProvider;
    }

    public void setRoleInfoProvider(RoleInfoProviderIntf roleInfoProvider) {
        this.roleInfoProvider = roleInfoProvider;
    }


    public boolean authenticate(Map authProperties) throws UserException, BadInputParamException, ResourceNotAvailableException {
        return authProvider.authenticate(authProperties);

    }

    public User getAuthenticatedUser(Map authProperties) throws UserException, BadInputParamException, ResourceNotAvailableException {
        return authProvider.getAuthenticatedUser(authProperties);

    }

    public java.util.Set<java.lang.String> getEmailIdForUsers(java.util.List<java.lang.String> users) throws UserException, BadInputParamException, ResourceNotAvailableException {
        return userInfoProvider.getEmailIdForUsers(users);

    }

    public java.util.List<java.lang.String> getAllUsersForRole(java.lang.String groupName) throws UserException, BadInputParamException, ResourceNotAvailableException {
        return roleInfoProvider.getAllUsersForRole(groupName);
    }

    /**
     * Reads USERNAME and ROLE_NAME_KEY from the map and rejects a null or empty value for either
     * before any provider is contacted. The whole map, including any password entry, then goes to
     * the authentication provider. Role membership is checked only if authentication succeeds,
     * because && short-circuits. Example: {USERNAME=u1, ROLE_NAME_KEY=""} throws
     * BadInputParamException. If authentication succeeds but u1 is not in the role, a
     * UserException is thrown.
     */
    public UserConnectionInfo login(Map loginProperties) throws UserException, BadInputParamException, ResourceNotAvailableException {
        String loginId = (String) loginProperties.get("USERNAME");
        String roleName = (String) loginProperties.get("ROLE_NAME_KEY");
        if (null == loginId || loginId.equals("") || roleName == null || roleName.equals("")) {
            throw new BadInputParamException("Invalid login credentials.", 23000163, new Object[0]);
        }
        if (authProvider.authenticate(loginProperties) && roleInfoProvider.isUserInRole(loginId, roleName)) {
            // The first three constructor arguments are given null and -1, so the returned info
            // carries only the login id and role name from this call.
            UserConnectionInfo retConnInfo = new UserConnectionInfo(null, -1L, -1L, loginId, roleName);
            return retConnInfo;
        } else {
            // Failed authentication and missing role membership both end here with the same
            // message and code.
            throw new UserException("Unauthorised user", 23000163, new Object[0]);
        }

    }

    public boolean isUserInRole(String loginId, String role) throws UserException, ResourceNotAvailableException, BadInputParamException {
        return roleInfoProvider.isUserInRole(loginId, role);

    }

    public java.util.List<java.lang.String> getAllRolesForUser(java.lang.String loginId) throws UserException, ResourceNotAvailableException, BadInputParamException {
        return roleInfoProvider.getAllRolesForUser(loginId);

    }

    public void logout(Map logoutProperties) throws UserException, BadInputParamException, ResourceNotAvailableException {
    }

    public long[][] getRoleIdsForRoleNames(java.lang.String[] roleName) throws UserException, ResourceNotAvailableException, BadInputParamException {
        return roleInfoProvider.getRoleIdsForRoleNames(roleName);
    }

    public com.lorrerio.services.common.dataobjects.User[] getAllUsers() throws UserException, ResourceNotAvailableException, BadInputParamException {
        return userInfoProvider.getAllUsers();
    }

    public Role[] getAllRoles() throws UserException, ResourceNotAvailableException, BadInputParamException {
        return roleInfoProvider.getAllRoles();
    }

    public boolean isUserHavingAdminRole(java.lang.String loginId) throws UserException, ResourceNotAvailableException, BadInputParamException {
        return roleInfoProvider.isUserHavingAdminRole(loginId);

    }


    public java.util.List<java.lang.String> getAllRoleHierarchiesForUser(java.lang.String loginId) throws UserException, ResourceNotAvailableException, BadInputParamException {
        return roleInfoProvider.getAllRoleHierarchiesForUser(loginId);
    }

    /**
     * A hierarchy name is passed on only if it is non-null, non-empty and does not end with a
     * backslash. Example: "A\\B" is forwarded, while "A\\B\\" or "" throws BadInputParamException
     * with the offending name as its parameter.
     */
    public java.util.List<java.lang.String> getAllUsersForRoleHierarchy(java.lang.String roleHierarchy) throws UserException, ResourceNotAvailableException, BadInputParamException {
        if (roleHierarchy != null && !"".equals(roleHierarchy) && !roleHierarchy.endsWith("\\")) {
            return roleInfoProvider.getAllUsersForRoleHierarchy(roleHierarchy);
        } else {
            throw new BadInputParamException("Invalid Role Hierarchy Name.", 23000199, new Object[]{roleHierarchy});
        }
    }

    public RoleWithRoleNameAsHierarchy[] getAllRoleHierarchies() throws UserException, ResourceNotAvailableException, BadInputParamException {
        return roleInfoProvider.getAllRoleHierarchies();
    }

    /**
     * Applies the same name rule as getAllUsersForRoleHierarchy, written as a guard clause. Only
     * the hierarchy name is checked; loginId goes to the role provider unchecked.
     */
    public boolean isUserInRoleHierarchy(java.lang.String loginId, java.lang.String roleHierarchy) throws UserException, ResourceNotAvailableException, BadInputParamException {
        if (roleHierarchy == null || roleHierarchy.equals("") || roleHierarchy.endsWith("\\")) {
            throw new BadInputParamException("Invalid Role Hierarchy Name.", 23000199, new Object[]{roleHierarchy});
        }
        return roleInfoProvider.isUserInRoleHierarchy(loginId, roleHierarchy);
    }

    public void changeUserPassword(String userName, String currentPassword, String newPassword) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isChangePasswordEnabled() throws LorrerioException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isSSO() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
}
