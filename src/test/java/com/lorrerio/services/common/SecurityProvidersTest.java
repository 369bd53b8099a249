package com.lorrerio.services.common;

import static org.junit.jupiter.api.Assertions.*;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.helper.XMLUserInfoHelper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ldap.ActiveDirectoryServer;

/**
 * The providers as settings choose them (component CONTROL_SERVICE_INDEPENDENT_UTILITY in setVars.properties): an in-memory
 * LDAP server with the shipped LDIF, the shipped XML user file, and users and roles in the local
 * MariaDB (database lorrerio).
 */
class SecurityProvidersTest {
    static final String ALICE = "CN=alice,CN=Users,DC=lorrerio,DC=local";
    static InMemoryDirectoryServer ldap;

    @BeforeAll
    static void start() throws Exception {
        ConfigDefaults.COMPONENT_IN_USE = "CONTROL_SERVICE_INDEPENDENT_UTILITY";
        ldap = ActiveDirectoryServer.start(0);
        System.setProperty("LDAP_SERVER_IP", "localhost:" + ldap.getListenPort());
        // Roles 1 Planners, 2 Admins (admin type 1); alice in both, bob in Planners. The
        // container named "" holds the properties read with an empty location id.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/lorrerio", "lorrerio", "lorrerio")) {
            run(c, "DELETE FROM UMS_Role_User_Map WHERE role_id IN (?,?)", 1, 2);
            run(c, "DELETE FROM UMS_Role WHERE role_id IN (?,?)", 1, 2);
            run(c, "DELETE FROM UMS_User WHERE user_id IN (?,?)", 1, 2);
            run(c, "INSERT INTO UMS_Role (role_id, role_name, role_type) VALUES (?,?,?),(?,?,?)", 1, "Planners", 0, 2, "Admins", 1);
            run(c, "INSERT INTO UMS_User (user_id, ou_id) VALUES (?,?),(?,?)", 1, "alice", 2, "bob");
            run(c, "INSERT INTO UMS_Role_User_Map (role_id, user_id) VALUES (?,?),(?,?),(?,?)", 1, 1, 2, 1, 1, 2);
            run(c, "DELETE FROM CC_Container_Property WHERE c_id = ?", 900);
            run(c, "DELETE FROM CC_Container WHERE c_id = ?", 900);
            run(c, "INSERT INTO CC_Container (c_id, containername) VALUES (?,?)", 900, "");
            run(c, "INSERT INTO CC_Container_Property (c_id, property_names, property_values) VALUES (?,?,?)", 900, "CASE_SENSITIVE_USERNAME", "false");
        }
    }

    static void run(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) s.setObject(i + 1, values[i]);
            s.executeUpdate();
        }
    }

    @AfterAll
    static void stop() {
        ldap.shutDown(true);
    }

    static Map<String, String> login(String user, String password) {
        return Map.of("USERNAME", user, "PASSWORD_KEY", password, "ROLE_NAME_KEY", "Planners");
    }

    @Test
    void ldapProviders() throws Exception {
        LDAPAuthenticationProvider auth = new LDAPAuthenticationProvider();
        assertTrue(auth.authenticate(login(ALICE, "alice123")));
        assertFalse(auth.authenticate(login(ALICE, "wrong")));
        assertFalse(auth.authenticate(login("CN=nobody,CN=Users,DC=lorrerio,DC=local", "alice123")));
        LDAPRoleInfoProvider roles = new LDAPRoleInfoProvider();
        assertEquals(List.of("Planners", "Admins"), roles.getAllRolesForUser("alice"));
        assertEquals(List.of(), roles.getAllRolesForUser("nobody"));
        assertTrue(roles.isUserInRole("BOB", "Planners"));
        assertEquals(Set.of("bob@lorrerio.local"), new LDAPUserInfoProvider().getEmailIdForUsers(List.of("bob")));
    }

    @Test
    void xmlProvidersWithDbRoles() throws Exception {
        XMLUserValidationProvider auth = new XMLUserValidationProvider();
        assertTrue(auth.authenticate(Map.of("USERNAME", "alice")));
        assertFalse(auth.authenticate(Map.of("USERNAME", "nobody")));
        XMLUserInfoProvider users = new XMLUserInfoProvider();
        users.setRoleInfoProvider(new LorrerioSSODBRoleInfoProvider());
        assertEquals(List.of("alice"), users.getAllUsersForGroup("Admins"));
        assertEquals(Set.of("alice@lorrerio.local"), users.getEmailIdForUsers(List.of("alice", "nobody")));
    }

    @Test
    void xmlUserRemovedFromTheFileIsGoneAfterTheReread() throws Exception {
        Path file = Files.createTempFile("sso-users", ".xml");
        Files.copy(Path.of("src/main/resources/sso-users.xml"), file, StandardCopyOption.REPLACE_EXISTING);
        try {
            XMLUserInfoHelper.setInstance(file.toString());
            assertTrue(XMLUserInfoHelper.getInstance().containsUser("bob"));
            Files.writeString(file, "<Users><User><Username>alice</Username><Mail>alice@lorrerio.local</Mail><Firstname>Alice</Firstname>"
                    + "<Surname>Archer</Surname><Initials>AA</Initials></User></Users>");
            file.toFile().setLastModified(file.toFile().lastModified() + 2000);
            assertFalse(XMLUserInfoHelper.getInstance().containsUser("bob"));
            assertTrue(XMLUserInfoHelper.getInstance().containsUser("alice"));
        } finally {
            XMLUserInfoHelper.setInstance("src/main/resources/sso-users.xml");
        }
    }

    @Test
    void ssoDbRoleProvider() throws Exception {
        LorrerioSSODBRoleInfoProvider roles = new LorrerioSSODBRoleInfoProvider();
        assertEquals(Set.of("Planners", "Admins"), Set.copyOf(roles.getAllRolesForUser("alice")));
        assertEquals(List.of(), roles.getAllRolesForUser("nobody"));
        assertTrue(roles.isUserHavingAdminRole("alice"));
        assertFalse(roles.isUserHavingAdminRole("bob"));
    }

    @Test
    void genericProviders() throws Exception {
        GenericSecurityProvider sso = new GenericSecurityProvider();
        sso.setAuthProvider(new XMLUserValidationProvider());
        sso.setUserInfoProvider(new XMLUserInfoProvider());
        sso.setRoleInfoProvider(new LorrerioSSODBRoleInfoProvider());
        assertEquals("bob", sso.login(login("bob", "")).getUserName());
        assertEquals(23000163, assertThrows(UserException.class, () -> sso.login(login("nobody", ""))).getRootCause());
        GenericSecurityProvider ldapDb = new GenericSecurityProvider();
        ldapDb.setAuthProvider(new LDAPAuthenticationProvider());
        ldapDb.setUserInfoProvider(new LDAPUserInfoProvider());
        ldapDb.setRoleInfoProvider(new LorrerioDB_LDAP_RoleInfoProvider());
        assertEquals(23000163, assertThrows(UserException.class, () -> ldapDb.login(login(ALICE, "wrong"))).getRootCause());
        assertEquals(Set.of("Planners", "Admins"), Set.copyOf(ldapDb.getAllRolesForUser("alice")));
        assertNull(ldapDb.getAllRolesForUser("nobody"));
        assertEquals(Set.of("alice", "bob"), Set.copyOf(new LorrerioDB_LDAP_RoleInfoProvider().getOUIDForRole("Planners")));
    }

    @Test
    void ldapLoginByAccountName() throws Exception {
        GenericSecurityProvider ldap = new GenericSecurityProvider();
        ldap.setAuthProvider(new LDAPAuthenticationProvider());
        ldap.setRoleInfoProvider(new LDAPRoleInfoProvider());
        assertEquals("bob", ldap.login(login("bob", "bob123")).getUserName());
        assertThrows(UserException.class, () -> ldap.login(login("bob", "wrong")));
        assertThrows(UserException.class, () -> ldap.login(Map.of("USERNAME", "bob", "PASSWORD_KEY", "bob123", "ROLE_NAME_KEY", "Admins")));
    }
}
