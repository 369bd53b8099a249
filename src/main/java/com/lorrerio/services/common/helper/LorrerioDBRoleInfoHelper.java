/*
 * Reads roles and user-role assignments through HQL queries built against the nested Role,
 * RoleUserMap and User mapping classes, and returns them as lists of login ids, role names, role
 * ids or role objects. Several methods load every role into a map keyed by role id and follow
 * parent ids up to the root to build a backslash-separated path such as "Admin\Editor". Path
 * lookup runs the other way: the last path segment selects candidate roles by name, each
 * candidate's path is rebuilt and compared with the input, and the matching role id is then used
 * to query its users. The query strings are static fields assigned in the private constructor, so
 * every query runs on an instance obtained from getInstance.
 */
package com.lorrerio.services.common.helper;

import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.HibernateUtil;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Each instance is bound to one Hibernate session, and each construction assigns the same text to
 * the shared static query strings.
 */
public class LorrerioDBRoleInfoHelper {
    
    private Session session;
    /**
     * The canonical name of this top-level class, for example
     * "com.lorrerio.services.common.helper.LorrerioDBRoleInfoHelper", plus "$Role" gives the
     * binary name of the nested Role class, which is how the queries name their entities.
     */
    private final String thisClassNameFQP =
        this.getClass().getCanonicalName();
    /**
     * Assigned in the constructor rather than at declaration because the text depends on the
     * instance field thisClassNameFQP.
     */
    private static String GET_OUID_FORROLE_QRY;
    private static String GET_ROLES_FOR_USER;
    private static String GET_ROLEIDS_FOR_ROLENAME ;
    private static String GET_ALL_ROLES;
    private static String GET_ROLES_OBJECT_FOR_USER;
    private static String GET_OUID_FORROLE_QRY_BY_ROLEID;
    
    private LorrerioDBRoleInfoHelper()
    {
        // The session is taken once here and reused by every query this instance runs, so all
        // lookups go through the session that was current when this instance was built.
        session = HibernateUtil.currentSession();
        // The queries are written against the nested mapping classes below
        String roleClass = thisClassNameFQP + "$Role role ";
        // RoleUserMap is joined through its composite key, so the queries reach the role and user
        // ids as ruMap.id.roleId and ruMap.id.userId.
        String roleUserMapClass = thisClassNameFQP + "$RoleUserMap ruMap ";
        String userClass = thisClassNameFQP + "$User  user ";
        // Returns the ouId of every user linked to any role with the given name; because several
        // roles can share a name, the result can span more than one role.
        GET_OUID_FORROLE_QRY = "select user.ouId " + " from " + roleClass +
               "," + roleUserMapClass + "," + userClass +
               " where role.roleId = ruMap.id.roleId " +
               " and  user.userId = ruMap.id.userId " +
               " and  role.roleName = ?";
        // Each result row is an Object[] of role name and role type for one role of the user whose
        // ouId equals the bound value.
        GET_ROLES_FOR_USER = "select role.roleName, role.roleType " + " from " + roleClass +
               "," + roleUserMapClass + "," + userClass +
               " where role.roleId = ruMap.id.roleId " +
               " and  user.userId = ruMap.id.userId " +
               " and  user.ouId = ?";
        GET_ROLEIDS_FOR_ROLENAME = "select role.roleId " + " from " + roleClass +
               " where role.roleName = ?";
        // The column order here (0 id, 1 name, 2 parent id, 3 type, 4 description) is read by
        // index in getAllRoles, populateRoleIdObjMap and populateRoleNameObjectMap, so any
        // reordering must be repeated in all three.
        GET_ALL_ROLES = "select role.roleId, role.roleName, role.parentRoleId, role.roleType, role.roleDesc " +
                       " from " + roleClass;
        // Rows are Object[] of name, parent id and type; getAllRoleHierarchiesForUser reads only
        // indexes 0 and 1.
        GET_ROLES_OBJECT_FOR_USER =
                        "select role.roleName, role.parentRoleId, role.roleType " + " from " + roleClass +
               "," + roleUserMapClass + "," + userClass +
               " where role.roleId = ruMap.id.roleId " +
               " and  user.userId = ruMap.id.userId " +
               " and  user.ouId = ?";
        // Same join as GET_OUID_FORROLE_QRY but filtered by role id, so it matches exactly one
        // role even when names repeat.
        GET_OUID_FORROLE_QRY_BY_ROLEID = "select user.ouId " + " from " + roleClass +
                   "," + roleUserMapClass + "," + userClass +
                   " where role.roleId = ruMap.id.roleId " +
                   " and  user.userId = ruMap.id.userId " +
                   " and  role.roleId = ?";
    }

    /**
     * Creates a new instance on each call, so it uses the session that is current for the caller.
     */
    public static LorrerioDBRoleInfoHelper getInstance()
    {
        return new LorrerioDBRoleInfoHelper();
    }
    
    /**
     * Runs GET_OUID_FORROLE_QRY with the role name as the only positional parameter and copies the
     * rows into a new ArrayList; the result is an empty list when no user holds the role.
     */
    public List<String> getOUIDForRole(String roleName)
    {
        Query query = session.createQuery(GET_OUID_FORROLE_QRY);
        query.setString(0, roleName);
        // With a single scalar in the select clause, each row is the ouId value itself rather than
        // an Object[].
        List<String> list = query.list();
        List<String> oUidList = new ArrayList<String>();
        Iterator<String> ouidIter = list.iterator();
        while(ouidIter.hasNext())
        {
            String ouidStr = ouidIter.next();
            oUidList.add(ouidStr);
        }
        return oUidList;
    }
    
    
    /**
     * Runs the same query with the same parameter as getOUIDForRole, so both return the same list
     * for the same role name.
     */
    public List<String> getAllUsersForRole(String roleName)
    {
        Query query = session.createQuery(GET_OUID_FORROLE_QRY);
        query.setString(0, roleName);
        List<String> list = query.list();
        List<String> roleNameList = new ArrayList<String>();
        Iterator<String> roleNameIter = list.iterator();
        while(roleNameIter.hasNext())
        {
            String currRoleNameStr = roleNameIter.next();
            roleNameList.add(currRoleNameStr);
        }
        return roleNameList;
    }
    
    
    /**
     * Compares loginId with each returned ouId using String.equals, so the match is exact and
     * case-sensitive, and a user holding any role with that name, under any parent, counts as a
     * member.
     */
    public boolean isUserInRole(String loginId, String role)
    {
        List<String> userList = getAllUsersForRole(role);
        if(userList.contains(loginId))
        {
            return true;
        }
        else
        {
            return false;
        }
        
    }

    /**
     * Rows are Object[]{roleName, roleType}; only the name is kept, so a user holding two roles
     * with the same name gets that name twice.
     */
    public List<String> getAllRolesForUser(String loginId)
    {
        Query query = session.createQuery(GET_ROLES_FOR_USER);
        query.setString(0, loginId);
        List list = query.list();
        List<String> oUidList = new ArrayList<String>();
        Iterator ouidIter = list.iterator();
        while(ouidIter.hasNext())
        {
            Object[] ouidStr = (Object[])ouidIter.next();
            String roleName = (String)ouidStr[0];
            oUidList.add(roleName);
        }
        return oUidList;
    }

    /**
     * Returns one id per role carrying the name, in query order, or an empty list when no role has
     * it.
     */
    public List<Long> getRoleIdsForRoleNames(String roleName)
    {
        Query query = session.createQuery(GET_ROLEIDS_FOR_ROLENAME);
        query.setString(0, roleName);
        List<Long> list = query.list();
        List<Long> roleNameList = new ArrayList<Long>();
        Iterator<Long> roleNameIter = list.iterator();
        while(roleNameIter.hasNext())
        {
            Long currRoleNameStr = roleNameIter.next();
            roleNameList.add(currRoleNameStr);
        }
        return roleNameList;
    }
    
    /**
     * Builds one data-object Role per row of GET_ALL_ROLES; the Long role type is unboxed with
     * intValue, so a row whose type is null raises NullPointerException.
     */
    public List<com.lorrerio.services.common.dataobjects.Role> getAllRoles()
    {
        Query query = session.createQuery(GET_ALL_ROLES);
        List list = query.list();
        List<com.lorrerio.services.common.dataobjects.Role> roleList = new ArrayList<com.lorrerio.services.common.dataobjects.Role>();
        Iterator ouidIter = list.iterator();
        while(ouidIter.hasNext())
        {
            Object[] ouidStr = (Object[])ouidIter.next();
            String roleName = (String)ouidStr[1];
            Long roleId = (Long)ouidStr[0];
            Long parentRoleId = (Long)ouidStr[2];
            Long roleType = (Long)ouidStr[3];
            String roleDesc = (String)ouidStr[4];
            com.lorrerio.services.common.dataobjects.Role role = new com.lorrerio.services.common.dataobjects.Role(roleName, roleId, parentRoleId);
            role.setDescription(roleDesc);
            role.setRoleType(roleType.intValue());
            roleList.add(role);
        }
        return roleList;
    }
    

    /**
     * Returns one nested Role per role assigned to the user, with only roleName and roleType set;
     * every role of the user is included, with no filtering by type.
     */
    public List<Role> isUserHavingAdminRole(String loginId)
    {
        Query query = session.createQuery(GET_ROLES_FOR_USER);
        query.setString(0, loginId);
        // Generic element types are not checked at runtime; each row is actually an Object[] of
        // name and type, and the loop casts it as such.
        List<String> list = query.list();
        List<Role> roleList = new ArrayList<Role>();
        Iterator ouidIter = list.iterator();
        while(ouidIter.hasNext())
        {
            Object[] ouidStr = (Object[])ouidIter.next();
            String roleName = (String)ouidStr[0];
            Long roleType = (Long)ouidStr[1];
            Role role = new Role();
            role.setRoleName(roleName);
            role.setRoleType(roleType);
            roleList.add(role);
        }
        return roleList;
    }


    /**
     * Loads all roles into an id map, then builds one RoleWithRoleNameAsHierarchy per role whose
     * name is its full path. For example, role 3 "Editor" with parent 1 "Admin", whose parent is
     * 0, becomes "Admin\Editor". The result follows HashMap iteration order, not query order.
     */
    public List<RoleWithRoleNameAsHierarchy> getAllRoleHierarchies()
    {
        Query query = session.createQuery(GET_ALL_ROLES);
        List list = query.list();
        List<RoleWithRoleNameAsHierarchy> roleList = new ArrayList<RoleWithRoleNameAsHierarchy>();
        Map<Long,com.lorrerio.services.common.dataobjects.Role> roleIdObjMap = new HashMap<Long,com.lorrerio.services.common.dataobjects.Role>();
        populateRoleIdObjMap(list, roleIdObjMap);
        Iterator<com.lorrerio.services.common.dataobjects.Role> ouidIter = roleIdObjMap.values().iterator();
        while(ouidIter.hasNext())
        {
            com.lorrerio.services.common.dataobjects.Role tempRole= ouidIter.next();
            RoleWithRoleNameAsHierarchy role =
                new RoleWithRoleNameAsHierarchy(createRoleHierarchyForgivenRole(tempRole,roleIdObjMap), tempRole.getRoleId(), tempRole.getParentRoleId());
            role.setDescription(tempRole.getDescription());
            role.setRoleType(tempRole.getRoleType());
            roleList.add(role);
        }
        return roleList;
    }

    /**
     * Runs two queries: all roles, so parent ids can be resolved into names, then the roles of the
     * user, each of which becomes one path string in the returned list.
     */
    public List<String> getAllRoleHierarchiesForUser(String loginId)
    {
        Query query = session.createQuery(GET_ALL_ROLES);
        List list = query.list();
        Map<Long,com.lorrerio.services.common.dataobjects.Role> roleIdObjMap = new HashMap<Long,com.lorrerio.services.common.dataobjects.Role>();
        populateRoleIdObjMap(list, roleIdObjMap);
        Query query1 = session.createQuery(GET_ROLES_OBJECT_FOR_USER);
        query1.setString(0, loginId);
        List list1 = query1.list();
        List<String> roleHierarchyListForUser = new ArrayList<String>();
        Iterator ouidIter = list1.iterator();
        while(ouidIter.hasNext())
        {
            Object[] ouidStr = (Object[])ouidIter.next();
            String roleName = (String)ouidStr[0];
            Long parentRoleId = (Long)ouidStr[1];
            roleHierarchyListForUser.add(createRoleHierarchyForgivenRole(roleName, parentRoleId, roleIdObjMap));
        }
        return roleHierarchyListForUser;
    }


    /**
     * Resolves the path to exactly one role id, then returns the ouIds of the users mapped to that
     * id, or an empty list if none are.
     */
    public List<String> getAllUsersForRoleHierarchy(String roleHierarchy) throws UserException
    {
        Query query = session.createQuery(GET_ALL_ROLES);
        List list = query.list();
        Map<Long,com.lorrerio.services.common.dataobjects.Role> roleIdObjMap = new HashMap<Long,com.lorrerio.services.common.dataobjects.Role>();
        Map<String,List<com.lorrerio.services.common.dataobjects.Role>> roleNameObjMap = new HashMap<String,List<com.lorrerio.services.common.dataobjects.Role>>();
        // Fills the id map and the name map in one pass over the same rows; the id map is needed
        // to rebuild paths and the name map to find candidates by name.
        populateRoleNameObjectMap(list, roleIdObjMap, roleNameObjMap);
        long roleId = getRoleIdForGivenRoleHierarchy(roleHierarchy, roleIdObjMap, roleNameObjMap);
        if(roleId == -1)
        {
            return null;
        }
        Query query1 = session.createQuery(GET_OUID_FORROLE_QRY_BY_ROLEID);
        query1.setLong(0, roleId);
        List<String> list1 = query1.list();
        List<String> roleNameList = new ArrayList<String>();
        Iterator<String> roleNameIter = list1.iterator();
        while(roleNameIter.hasNext())
        {
            String currRoleNameStr = roleNameIter.next();
            roleNameList.add(currRoleNameStr);
        }
        return roleNameList;

    }

    /**
     * Reads rows in GET_ALL_ROLES column order and keys each Role by its id; a later row with the
     * same id would replace the earlier entry.
     */
    private void populateRoleIdObjMap(List list, Map<Long,com.lorrerio.services.common.dataobjects.Role> roleIdObjMap)
    {
        Iterator ouidIter = list.iterator();
        while(ouidIter.hasNext())
        {
            Object[] ouidStr = (Object[])ouidIter.next();
            String roleName = (String)ouidStr[1];
            Long roleId = (Long)ouidStr[0];
            Long parentRoleId = (Long)ouidStr[2];
            Long roleType = (Long)ouidStr[3];
            String roleDesc = (String)ouidStr[4];
            com.lorrerio.services.common.dataobjects.Role role = new com.lorrerio.services.common.dataobjects.Role(roleName, roleId, parentRoleId);
            role.setDescription(roleDesc);
            role.setRoleType(roleType.intValue());
            roleIdObjMap.put(roleId, role);
        }
    }

    /**
     * Starts from the role's own name and, while the parent id is not 0, prepends the parent's
     * name and a backslash, then moves to that parent's parent. Every parent id on the chain must
     * be a key in roleIdObjMap and the chain must reach 0; a missing parent makes get return null
     * and the next call throw NullPointerException.
     */
    public String createRoleHierarchyForgivenRole(com.lorrerio.services.common.dataobjects.Role role,
                                                  Map<Long,com.lorrerio.services.common.dataobjects.Role> roleIdObjMap) {
        StringBuilder builder = new StringBuilder(role.getRoleName());
        com.lorrerio.services.common.dataobjects.Role tempRole = role;
        long parentRoleId = role.getParentRoleId();
        while (parentRoleId != 0) {
            tempRole = roleIdObjMap.get(parentRoleId);
            // The Java literal "\\" is a single backslash character, the same separator that
            // getRoleIdForGivenRoleHierarchy splits on.
            builder.insert(0, tempRole.getRoleName() + "\\");
            parentRoleId = tempRole.getParentRoleId();
        }
        return builder.toString();
    }

    /**
     * Performs the same upward walk as the Role overload but takes the name and parent id
     * separately, which suits query rows that have no Role object built for them.
     */
    public String createRoleHierarchyForgivenRole(String rolename,
                                                  long parentRoleId,
                                                  Map<Long,com.lorrerio.services.common.dataobjects.Role> roleIdObjMap)
    {
        StringBuilder builder = new StringBuilder(rolename);
        com.lorrerio.services.common.dataobjects.Role tempRole;
        while(parentRoleId != 0)
        {
            tempRole  = roleIdObjMap.get(parentRoleId);
            builder.insert(0, tempRole.getRoleName() + "\\");
            parentRoleId = tempRole.getParentRoleId();
        }
        return builder.toString();
    }

    /**
     * Does what populateRoleIdObjMap does and also groups roles by name, since one name can appear
     * under different parents; "Editor" under "Admin" and under "Sales", for example, gives one
     * list holding both roles.
     */
    private void populateRoleNameObjectMap(List list, Map<Long,com.lorrerio.services.common.dataobjects.Role> roleIdObjMap,
                                                       Map<String,List<com.lorrerio.services.common.dataobjects.Role>> roleNameObjMap)
    {
        Iterator ouidIter = list.iterator();
        while(ouidIter.hasNext())
        {
            Object[] ouidStr = (Object[])ouidIter.next();
            String roleName = (String)ouidStr[1];
            Long roleId = (Long)ouidStr[0];
            Long parentRoleId = (Long)ouidStr[2];
            Long roleType = (Long)ouidStr[3];
            String roleDesc = (String)ouidStr[4];
            com.lorrerio.services.common.dataobjects.Role role = new com.lorrerio.services.common.dataobjects.Role(roleName, roleId, parentRoleId);
            role.setDescription(roleDesc);
            role.setRoleType(roleType.intValue());
            roleIdObjMap.put(roleId, role);
            if(!roleNameObjMap.containsKey(roleName))
            {
                // The initial capacity of 3 is only a sizing hint; the list grows as more roles
                // share the name.
                List<com.lorrerio.services.common.dataobjects.Role> roleList = new ArrayList<com.lorrerio.services.common.dataobjects.Role>(3);
                roleList.add(role);
                roleNameObjMap.put(roleName, roleList);
                
            }
            else
            {
                List<com.lorrerio.services.common.dataobjects.Role> roleList = roleNameObjMap.get(roleName);
                // Whether a role is already listed is decided by the equals method of the
                // data-object Role.
                if(!roleList.contains(role))
                {
                    roleList.add(role);
                }
            }
        }
    }

    /**
     * Splits the path on backslashes, takes the roles named by the last segment and returns the id
     * of the first one whose rebuilt path equals the input. For "Admin\Editor" the segments are
     * ["Admin","Editor"]; each "Editor" role's path is rebuilt and compared with "Admin\Editor".
     * UserException 23000200 is thrown when no role has the last segment's name, and 23000201 when
     * no candidate's path matches.
     */
    public long getRoleIdForGivenRoleHierarchy(String roleHierarchy,
                                               Map<Long,com.lorrerio.services.common.dataobjects.Role> roleIdObjMap,
                                               Map<String,List<com.lorrerio.services.common.dataobjects.Role>> roleNameObjMap) throws UserException
    {
        long roleId = -1;
        // Hierarchy levels are separated by a backslash
        String[] roleName =  roleHierarchy.split("\\\\");
        // For the input "\" the split yields only empty strings, which split drops as trailing, so
        // count is 0, the lookup is skipped and 23000201 is thrown.
        int count = roleName.length;
        if(null != roleName && count > 0)
        {
            List<com.lorrerio.services.common.dataobjects.Role> roleList = roleNameObjMap.get(roleName[count-1]);
            if(null == roleList || roleList.isEmpty())
            {
                // The message argument is the last path segment, the name that was not found.
                throw new UserException(23000200,
                                        new Object[]{roleName[roleName.length-1]});
            }

            Iterator roleIter = roleList.iterator();
            com.lorrerio.services.common.dataobjects.Role role;
            String tempRoleHierarchy;
            
            while(roleIter.hasNext())
            {
                role = (com.lorrerio.services.common.dataobjects.Role)roleIter.next();
                tempRoleHierarchy = createRoleHierarchyForgivenRole(role, roleIdObjMap);
                // The comparison is exact and case-sensitive, so "admin\editor" does not match,
                // and neither does "Admin\Editor\": it splits the same way, but the rebuilt path
                // has no trailing backslash.
                if(tempRoleHierarchy.equals(roleHierarchy))
                {
                    roleId = role.getRoleId();
                    // The first candidate whose path matches wins; if two roles had identical full
                    // paths, only the first in list order would be returned.
                    break;
                }
            }
        }
        if(roleId == -1)
        {
            throw new UserException(23000201,
                                    new Object[]{roleHierarchy});
        }
        return roleId;
    }

    /**
     * The entity that the queries name through thisClassNameFQP plus "$Role"; its fields are
     * package-private, and its accessors follow bean naming.
     */
    public static class Role 
    {
        Long parentRoleId;
        Date createDate;
        Date modifyDate;
        Long roleId;
        String orId;
        Long status;
        String roleName;
        Long homeFolderId;
        String homeFolderName;
        Long roleType;
        
        String roleDesc;
        
        public Long getParentRoleId() {
            return parentRoleId;
        }

        public void setParentRoleId(Long parentRoleId) {
            this.parentRoleId = parentRoleId;
        }

        public Date getCreateDate() {
            return createDate;
        }

        public void setCreateDate(Date createDate) {
            this.createDate = createDate;
        }

        public Date getModifyDate(Date modifyDate) {
            return modifyDate;
        }

        public void setModifyDate(Date modifyDate) {
            this.modifyDate = modifyDate;
        }

        public Long getRoleId() {
            return roleId;
        }

        public void setRoleId(Long roleId) {
            this.roleId = roleId;
        }

        public String getOrId() {
            return orId;
        }

        public void setOrId(String orId) {
            this.orId = orId;
        }

        public Long getStatus() {
            return status;
        }

        public void setStatus(Long status) {
            this.status = status;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public Long getHomeFolderId() {
            return homeFolderId;
        }

        public void setHomeFolderId(Long homeFolderId) {
            this.homeFolderId = homeFolderId;
        }

        public String getHomeFolderName() {
            return homeFolderName;
        }

        public void setHomeFolderName(String homeFolderName) {
            this.homeFolderName = homeFolderName;
        }

        public Long getRoleType() {
            return roleType;
        }

        public void setRoleType(Long roleType) {
            this.roleType = roleType;
        }

        public String getRoleDesc() {
            return roleDesc;
        }

        public void setRoleDesc(String roleDesc) {
            this.roleDesc = roleDesc;
        }
    }

    /**
     * The entity for the role-to-user link table, whose composite key is held in id. The role and
     * user accessors read and write through id, which the constructor leaves unset, so id must be
     * assigned before they are called or they throw NullPointerException.
     */
    public static class RoleUserMap 
    {
        Id id;

        public RoleUserMap() {

        }

        public Long getRoleId() {
            return this.id.roleId;
        }

        public void setRoleId(Long roleId) {
            this.id.roleId = roleId;
        }

        public Long getUserId() {
            return this.id.userId;
        }

        public void setUserId(Long userId) {
            this.id.userId = userId;
        }
    }



    /**
     * The composite key of RoleUserMap, made of a role id and a user id; Hibernate requires
     * composite identifier classes to implement Serializable.
     */
    public static class Id implements Serializable 
    {
        Long roleId;
        Long userId;
    }


    /**
     * The user entity; ouId is the value the queries select for each user and the one compared
     * with the loginId arguments in this class.
     */
    public static class User 
    {
        Long userId;
        String ouId;
        Long defaultRoleId;
        Date createDate;
        Date modifyDate;
        Long status;
        Long lockout_Count;
        Long personalFolderId;
        String personalFolderName;

        public User() {

        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getOuId() {
            return ouId;
        }

        public void setOuId(String ouId) {
            this.ouId = ouId;
        }

        public Long getDefaultRoleId() {
            return defaultRoleId;
        }

        public void setDefaultRoleId(Long defaultRoleId) {
            this.defaultRoleId = defaultRoleId;
        }

        public Date getCreateDate() {
            return createDate;
        }

        public void setCreateDate(Date createDate) {
            this.createDate = createDate;
        }

        public Date getModifyDate() {
            return modifyDate;
        }

        public void setModifyDate(Date modifyDate) {
            this.modifyDate = modifyDate;
        }

        public Long getStatus() {
            return status;
        }

        public void setStatus(Long status) {
            this.status = status;
        }

        public Long getLockout_Count() {
            return lockout_Count;
        }

        public void setLockout_Count(Long lockout_Count) {
            this.lockout_Count = lockout_Count;
        }

        public Long getPersonalFolderId() {
            return personalFolderId;
        }

        public void setPersonalFolderId(Long personalFolderId) {
            this.personalFolderId = personalFolderId;
        }

        public String getPersonalFolderName() {
            return personalFolderName;
        }

        public void setPersonalFolderName(String personalFolderName) {
            this.personalFolderName = personalFolderName;
        }


    }
}
