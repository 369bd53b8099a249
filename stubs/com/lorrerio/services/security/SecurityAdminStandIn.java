package com.lorrerio.services.security;

import com.lorrerio.Security.OperationStatus;
import com.lorrerio.Security.OperationStatusHolder;
import com.lorrerio.Security.RoleProperties;
import com.lorrerio.Security.RolePropertiesSeqHolder;
import com.lorrerio.Security.SecurityAdminPOA;
import com.lorrerio.UMS.Role;
import com.lorrerio.UMS.RoleListHolder;
import com.lorrerio.UMS.RoleType;
import com.lorrerio.UMS.SecurityCredentials;
import com.lorrerio.UMS.User;
import com.lorrerio.UMS.UserListHolder;
import com.lorrerio.UMS.UserMatrixHolder;
import com.lorrerio.common.exceptions.UserException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ShortHolder;

/**
 * Stand-in for the security server: interface SecurityAdmin v1 of the SecurityService, the outside
 * sign-in service that LorrerioSecurityServiceProvider and SecurityAgent call. It checks user
 * names and passwords against its own user file (the file named by the system property
 * SecurityServiceUsers, else the classpath resource /SecurityServiceUsers.properties), hands out
 * users and roles from it, and keeps sign-in sessions in memory. Password changes last until it
 * stops. Wrong or unknown credentials fail with UserException 23000163, an unknown session with
 * 23000164, an unknown role with 23000200 and an unknown role path with 23000201.
 */
public class SecurityAdminStandIn extends SecurityAdminPOA {
    private final Map<String, Role> roles = new LinkedHashMap<String, Role>();
    private final Map<String, Properties> users = new LinkedHashMap<String, Properties>();
    private final Map<Integer, long[]> sessions = new HashMap<Integer, long[]>();
    private int nextSession = 1;
    private int containerId;
    private String containerLocation = "";

    public SecurityAdminStandIn() throws IOException {
        Properties p = new Properties();
        String file = System.getProperty("SecurityServiceUsers");
        try (InputStream in = file != null ? new FileInputStream(file)
                : SecurityAdminStandIn.class.getResourceAsStream("/SecurityServiceUsers.properties")) {
            if (in == null) {
                throw new IOException("No /SecurityServiceUsers.properties");
            }
            p.load(in);
        }
        for (String name : list(p.getProperty("roles"))) {
            String parent = p.getProperty("role." + name + ".parent");
            Role parentRole = parent == null ? null : roles.get(parent);
            String path = parentRole == null ? name : parentRole.strNameWithFullPath + "\\" + name;
            roles.put(name, new Role(Long.parseLong(p.getProperty("role." + name + ".id")),
                    parentRole == null ? 0 : parentRole.lrId, name, path, name,
                    RoleType.from_int(Integer.parseInt(p.getProperty("role." + name + ".type", "0"))), new Role[0]));
        }
        for (String name : list(p.getProperty("users"))) {
            Properties u = new Properties();
            for (String key : new String[] {"id", "password", "roles", "mail"}) {
                u.setProperty(key, p.getProperty("user." + name + "." + key, ""));
            }
            List<String> own = list(u.getProperty("roles"));
            u.setProperty("default", own.isEmpty() ? "0" : String.valueOf(roles.get(own.get(0)).lrId));
            users.put(name, u);
        }
    }

    private static List<String> list(String csv) {
        List<String> l = new ArrayList<String>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    l.add(s.trim());
                }
            }
        }
        return l;
    }

    private static UserException error(int id, Object... params) {
        return ExceptionConversionHelper.convertToIdlException(new com.lorrerio.framework.exceptions.UserException(id, params));
    }

    private Role[] rolesOf(String name) {
        List<Role> l = new ArrayList<Role>();
        for (String r : list(users.get(name).getProperty("roles"))) {
            l.add(roles.get(r));
        }
        return l.toArray(new Role[l.size()]);
    }

    private User user(String name) {
        Properties u = users.get(name);
        return new User(Long.parseLong(u.getProperty("id")), name, Long.parseLong(u.getProperty("default")), "", "", "", "",
                "", "", "", u.getProperty("mail"), "", "", rolesOf(name));
    }

    private String nameOf(long userId) {
        for (Map.Entry<String, Properties> e : users.entrySet()) {
            if (Long.parseLong(e.getValue().getProperty("id")) == userId) {
                return e.getKey();
            }
        }
        return null;
    }

    private Role role(long roleId) {
        for (Role r : roles.values()) {
            if (r.lrId == roleId) {
                return r;
            }
        }
        return null;
    }

    private List<User> usersIn(Role role) {
        List<User> l = new ArrayList<User>();
        for (String name : users.keySet()) {
            if (list(users.get(name).getProperty("roles")).contains(role.strName)) {
                l.add(user(name));
            }
        }
        return l;
    }

    public short ping() {
        return 0;
    }

    public synchronized User authenticateUser(String userName, String password, ShortHolder days) throws UserException {
        Properties u = users.get(userName);
        if (u == null || !u.getProperty("password").equals(password)) {
            throw error(23000163);
        }
        days.value = -1;
        return user(userName);
    }

    /** roleId 0 signs in with the user's default role. */
    public synchronized User login(String userName, String password, long roleId, String userMachineIp,
            String webMachineIp, IntHolder sessionId, IntHolder authId, ShortHolder days) throws UserException {
        User user = authenticateUser(userName, password, days);
        long role = roleId == 0 ? user.lriDefault : roleId;
        boolean has = false;
        for (Role r : user.rlAvailableRoleList) {
            has |= r.lrId == role;
        }
        if (!has) {
            throw error(23000163);
        }
        sessionId.value = nextSession++;
        authId.value = sessionId.value * 7919 + (int) (System.nanoTime() & 0xffff);
        sessions.put(sessionId.value, new long[] {authId.value, user.luId, role});
        return user;
    }

    public synchronized void authenticateSession(int sessionId, int authId, LongHolder userId, LongHolder roleId) throws UserException {
        long[] s = sessions.get(sessionId);
        if (s == null || s[0] != authId) {
            throw error(23000164);
        }
        userId.value = s[1];
        roleId.value = s[2];
    }

    public synchronized void logout(long userId, long roleId, int sessionId, int authId) throws UserException {
        long[] s = sessions.get(sessionId);
        if (s == null || s[0] != authId) {
            throw error(23000164);
        }
        sessions.remove(sessionId);
    }

    public synchronized void changePassword(String userName, String currentPassword, String newPassword) throws UserException {
        authenticateUser(userName, currentPassword, new ShortHolder());
        users.get(userName).setProperty("password", newPassword);
    }

    public boolean isChangePasswordEnabled() {
        return true;
    }

    public synchronized boolean isAdminRole(long roleId) throws UserException {
        Role r = role(roleId);
        if (r == null) {
            throw error(23000200, roleId);
        }
        return r.rType.value() == 1 || r.rType.value() == 5;
    }

    public synchronized void setDefaultRoleForUser(SecurityCredentials sc, String userId, long roleId) throws UserException {
        Properties u = users.get(userId);
        if (u == null) {
            throw error(23000163);
        }
        if (role(roleId) == null) {
            throw error(23000200, roleId);
        }
        u.setProperty("default", String.valueOf(roleId));
    }

    public synchronized void getUsers(long[] userIds, UserListHolder result) {
        List<User> l = new ArrayList<User>();
        for (long id : userIds) {
            String name = nameOf(id);
            if (name != null) {
                l.add(user(name));
            }
        }
        result.value = l.toArray(new User[l.size()]);
    }

    public synchronized void getUsersByUserName(String[] userNames, UserListHolder result) {
        List<User> l = new ArrayList<User>();
        for (String name : userNames) {
            if (users.containsKey(name)) {
                l.add(user(name));
            }
        }
        result.value = l.toArray(new User[l.size()]);
    }

    public synchronized void getAllUserList(SecurityCredentials sc, UserListHolder result) {
        getUsersByUserName(users.keySet().toArray(new String[0]), result);
    }

    public synchronized void getUserListByRoleName(SecurityCredentials sc, String[] roleNames, UserMatrixHolder result) throws UserException {
        result.value = new User[roleNames.length][];
        for (int i = 0; i < roleNames.length; i++) {
            Role r = roles.get(roleNames[i]);
            if (r == null) {
                throw error(23000200, roleNames[i]);
            }
            result.value[i] = usersIn(r).toArray(new User[0]);
        }
    }

    public synchronized void getUserListByRoleNodePath(SecurityCredentials sc, String[] roleNodePaths, UserMatrixHolder result) throws UserException {
        result.value = new User[roleNodePaths.length][];
        for (int i = 0; i < roleNodePaths.length; i++) {
            Role found = null;
            for (Role r : roles.values()) {
                found = r.strNameWithFullPath.equals(roleNodePaths[i]) ? r : found;
            }
            if (found == null) {
                throw error(23000201, roleNodePaths[i]);
            }
            result.value[i] = usersIn(found).toArray(new User[0]);
        }
    }

    public synchronized void getRoles(long[] roleIds, RoleListHolder result) {
        List<Role> l = new ArrayList<Role>();
        for (long id : roleIds) {
            if (role(id) != null) {
                l.add(role(id));
            }
        }
        result.value = l.toArray(new Role[l.size()]);
    }

    /** An unknown user has no roles. */
    public synchronized Role[] getRoleListByUserName(SecurityCredentials sc, String userName) {
        return users.containsKey(userName) ? rolesOf(userName) : new Role[0];
    }

    public synchronized long[][] getRolesByRoleName(String[] roleNames) {
        long[][] ids = new long[roleNames.length][];
        for (int i = 0; i < roleNames.length; i++) {
            Role r = roles.get(roleNames[i]);
            ids[i] = r == null ? new long[0] : new long[] {r.lrId};
        }
        return ids;
    }

    /** Each role under its full path name, as the providers build their role hierarchies from it. */
    public synchronized void getAllRoles(RolePropertiesSeqHolder result, OperationStatusHolder status) {
        List<RoleProperties> l = new ArrayList<RoleProperties>();
        for (Role r : roles.values()) {
            l.add(new RoleProperties(r.lrId, r.lparentId, r.strNameWithFullPath, r.strDescription, r.rType.value()));
        }
        result.value = l.toArray(new RoleProperties[l.size()]);
        status.value = OperationStatus.OP_SUCCESS;
    }

    public int containerIdentifier() {
        return containerId;
    }

    public void containerIdentifier(int id) {
        containerId = id;
    }

    public String containerLocation() {
        return containerLocation;
    }

    public void containerLocation(String location) {
        containerLocation = location;
    }

    public String poaName() {
        return _default_POA().the_name();
    }
}
