/*
 * Answers role questions for users by passing each lookup to the LorrerioDBRoleInfoHelper
 * singleton, and adds only conversion and matching on top. List results from the helper are turned
 * into arrays where the interface needs them. Membership checks fetch a role's full user list and
 * then search it. The CASE_SENSITIVE_USERNAME property, read once at construction, decides whether
 * isUserInRole compares login ids with or without case.
 */
package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.blo.spi.RoleInfoProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.dataobjects.Role;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;
import com.lorrerio.services.common.helper.LorrerioDBRoleInfoHelper;

import java.util.List;

public class LorrerioSSODBRoleInfoProvider implements RoleInfoProviderIntf {

    /**
     * Holds the raw CASE_SENSITIVE_USERNAME property text; only the value "false", in any letter
     * case, turns on case-insensitive matching, and any other value means exact matching.
     */
    String caseSenUserName = null;

    public LorrerioSSODBRoleInfoProvider() throws UserException {
        try {
            caseSenUserName = PropertyReader.getPropertyValue("", "CASE_SENSITIVE_USERNAME");
        } catch (UserException ex) {
            // Adds the property name as context to the reader's exception before rethrowing it, so
            // construction fails rather than leaving the flag unset.
            ex.addContext(23000111, "CASE_SENSITIVE_USERNAME");
            throw ex;
        }
    }

    @Override
    public List<String> getAllUsersForRole(String roleName) {
        return LorrerioDBRoleInfoHelper.getInstance().getAllUsersForRole(roleName);

    }

    @Override
    public boolean isUserInRole(String loginId, String role) {
        List<String> userList = getAllUsersForRole(role);
        // With the property set to "False", a login id "JSmith" matches a stored "jsmith";
        // otherwise List.contains needs an exact equals match.
        if (caseSenUserName.equalsIgnoreCase("false")) {
            String[] userListarray = userList.toArray(new String[userList.size()]);
            for (String user : userListarray) {
                if (user.equalsIgnoreCase(loginId)) {
                    return true;
                }
            }
        } else {
            if (userList.contains(loginId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<String> getAllRolesForUser(String loginId) {
        return LorrerioDBRoleInfoHelper.getInstance().getAllRolesForUser(loginId);
    }

    @Override
    public long[][] getRoleIdsForRoleNames(String[] roleName) throws UserException, ResourceNotAvailableException, BadInputParamException {
        long roleIds[][] = null;
        // A null or empty input yields null rather than an empty array. Each outer slot lines up
        // with the role name at the same index, and a name with no ids leaves its slot null, so
        // for {"a","b"} where only "b" has ids 3 and 7 the result is {null, {3, 7}}.
        if (roleName != null && roleName.length > 0) {
            roleIds = new long[roleName.length][];
            for (int i = 0; i < roleName.length; i++) {
                String currRoleName = roleName[i];
                List<Long> roleIdList = LorrerioDBRoleInfoHelper.getInstance().getRoleIdsForRoleNames(currRoleName);
                if (roleIdList != null && roleIdList.size() > 0) {
                    roleIds[i] = new long[roleIdList.size()];
                    int j = 0;
                    // Copies the ids in list order with a running index j, unboxing each Long into
                    // the primitive array.
                    for (Long currRoleId : roleIdList) {
                        roleIds[i][j] = currRoleId;
                        j++;
                    }
                }
            }
        }
        return roleIds;
    }

    @Override
    public Role[] getAllRoles() throws UserException, ResourceNotAvailableException, BadInputParamException {

        List<Role> roleList = LorrerioDBRoleInfoHelper.getInstance().getAllRoles();
        return roleList.toArray(new Role[roleList.size()]);

    }

    @Override
    public boolean isUserHavingAdminRole(String loginId) throws UserException, ResourceNotAvailableException, BadInputParamException {
        boolean isUserAdmin = false;
        List<LorrerioDBRoleInfoHelper.Role> roleList = LorrerioDBRoleInfoHelper.getInstance().isUserHavingAdminRole(loginId);
        if (roleList != null && roleList.size() > 0) {
            for (LorrerioDBRoleInfoHelper.Role role : roleList) {
                // Stops at the first role whose type is 5 or 1; a null or empty list from the
                // helper leaves the result false.
                if (role.getRoleType() == 5 || role.getRoleType() == 1) {
                    isUserAdmin = true;
                    break;
                }
            }

        }
        return isUserAdmin;
    }

    @Override
    public List<String> getAllRoleHierarchiesForUser(String loginId) throws UserException, ResourceNotAvailableException, BadInputParamException {

        return LorrerioDBRoleInfoHelper.getInstance().getAllRoleHierarchiesForUser(loginId);
    }

    @Override
    public List<String> getAllUsersForRoleHierarchy(String roleHierarchy) throws UserException,
            ResourceNotAvailableException, BadInputParamException {
        return LorrerioDBRoleInfoHelper.getInstance().getAllUsersForRoleHierarchy(roleHierarchy);
    }

    @Override
    public RoleWithRoleNameAsHierarchy[] getAllRoleHierarchies() throws UserException,
            ResourceNotAvailableException,
            BadInputParamException {

        List<RoleWithRoleNameAsHierarchy> roleList = LorrerioDBRoleInfoHelper.getInstance().getAllRoleHierarchies();
        return roleList.toArray(new RoleWithRoleNameAsHierarchy[roleList.size()]);
    }

    @Override
    public boolean isUserInRoleHierarchy(String loginId, String roleHierarchy) throws UserException, ResourceNotAvailableException, BadInputParamException {
        List<String> userList = getAllUsersForRoleHierarchy(roleHierarchy);
        // Unlike isUserInRole, this match is always exact and does not consult the
        // case-sensitivity property.
        if (userList.contains(loginId)) {
            return true;
        } else {
            return false;
        }

    }
}
