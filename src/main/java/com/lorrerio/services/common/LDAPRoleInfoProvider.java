/*
 * Answers role queries from LDAP through the LDAPInfoHelper singleton. Role members and a user's
 * groups come back from the helper as OUIDs, and each OUID is turned into a name with
 * getNameForOUID. isUserInRole builds on getAllUsersForRole, comparing names case-insensitively or
 * exactly depending on a property read once in the constructor. getAllRoles takes role objects
 * directly from the helper.
 */
package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.blo.spi.RoleInfoProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.dataobjects.Role;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;
import com.lorrerio.services.common.helper.LDAPInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class LDAPRoleInfoProvider implements RoleInfoProviderIntf {
    /**
     * Set from CASE_SENSITIVE_USERNAME when the object is built. The value "false" in any letter
     * case selects case-insensitive login matching; any other value selects exact matching.
     */
    String caseSenUserName=null;
    /**
     * If the property lookup fails, the property name is added to the exception as context and the
     * exception is rethrown, so no provider is created.
     */
    public LDAPRoleInfoProvider() throws UserException{
        try {
            caseSenUserName=PropertyReader.getPropertyValue("", "CASE_SENSITIVE_USERNAME");
        } catch (UserException ex) {
            ex.addContext(23000111, "CASE_SENSITIVE_USERNAME");
            throw ex;

        }
    }   


    /**
     * Works in two steps: it first gets the OUIDs of the role's members, then makes one name
     * lookup per OUID. The result keeps the helper's order and has the same size, so a role with
     * no members gives an empty list.
     */
    public List<String> getAllUsersForRole(String roleName) throws ResourceNotAvailableException, UserException {
        LDAPInfoHelper lDAPInfoHelper = LDAPInfoHelper.getInstance();
        List<String> ouidList = lDAPInfoHelper.getOUIDForRole(roleName);
        List<String> userList = new ArrayList<String>(ouidList.size());
        for (String currOuid : ouidList) {
            userList.add(lDAPInfoHelper.getNameForOUID(currOuid));
        }
        return userList;
    }

    /**
     * Fetches the role's full member list on every call and then compares names. Example: member
     * "Admin" and login "admin" give true when caseSenUserName is "false", but false under exact
     * matching, where List.contains uses equals.
     */
    public boolean isUserInRole(String loginId, String role) throws ResourceNotAvailableException, UserException, BadInputParamException {
        List<String> userList = getAllUsersForRole(role);
        if(caseSenUserName.equalsIgnoreCase("false"))
          {
            String[] userListarray = userList.toArray(new String[ userList.size()]) ;
            for(String user : userListarray) {
              if (user.equalsIgnoreCase(loginId)) {
                return true;
              }
            }
          }
          else
            if (userList.contains(loginId)) {
                return true;
            }
        return false;
    }

    /**
     * The helper returns the user's group OUIDs, and each is mapped to its name in the same order.
     */
    public List<String> getAllRolesForUser(String loginId) throws ResourceNotAvailableException, UserException {
        LDAPInfoHelper lDAPInfoHelper = LDAPInfoHelper.getInstance();
        List<String> groupOuidList = lDAPInfoHelper.getAllRolesForUser(loginId);
        List<String> groupNameList = new ArrayList<String>(groupOuidList.size());
        for (String currGroupOuid : groupOuidList) {
            groupNameList.add(lDAPInfoHelper.getNameForOUID(currGroupOuid));
        }
        return groupNameList;
    }

    public long[][] getRoleIdsForRoleNames(String[] roleName) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Copies the helper's group list into an array; an empty list gives a zero-length array.
     */
    public Role[] getAllRoles() throws UserException, ResourceNotAvailableException, BadInputParamException {
        LDAPInfoHelper lDAPInfoHelper = LDAPInfoHelper.getInstance();
        List<Role> roleList =  lDAPInfoHelper.getAllGroups();
        return roleList.toArray(new Role[roleList.size()]);
    }

    public boolean isUserHavingAdminRole(String loginId) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<String> getAllRoleHierarchiesForUser(String loginId) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<String> getAllUsersForRoleHierarchy(String roleHierarchy) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public RoleWithRoleNameAsHierarchy[] getAllRoleHierarchies() throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isUserInRoleHierarchy(String loginId, String roleHierarchy) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
