package com.lorrerio.services.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.container.ContainerStarter;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.SecurityAgent;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The provider, and SecurityAgent in a container, against the security server stand-in, both registered with the Control Service
 * stand-in, each in its own JVM; users and roles from SecurityServiceUsers.properties.
 */
class LorrerioSecurityServiceProviderTest {

    @TempDir
    static Path work;
    static ControlServiceRun cs;

    @AfterAll
    static void stopAll() {
        cs.stopAll();
    }

    @Test
    void providerAuthenticatesThroughSecurityServer() throws Exception {
        cs = new ControlServiceRun(work).start();
        cs.run("secserver", "com.lorrerio.services.security.SecurityServerStandIn", "-DCOMPONENT_IN_USE=DEFAULT");
        assertTrue(cs.waitForOutput("secserver", "registered as SecurityServer", 60), cs.output("secserver"));
        String out = cs.runToEnd("provider", Calls.class.getName(), "-DCOMPONENT_IN_USE=DEFAULT", "-DCONTAINER_NAME=LogClient");
        assertTrue(out.contains("alice/alice123: true"), out);
        assertTrue(out.contains("alice/wrong: 23000163") && out.contains("carol/alice123: 23000163"), out);
        assertTrue(out.contains("roles of alice: [Planners, Admins]"), out);
        assertTrue(out.contains("bob logged in as Planners"), out);
        assertTrue(out.contains("id of Admins: 2, path of a role under Admins: Admins\\Auditors"), out);

        out = cs.runToEnd("agent", AgentCalls.class.getName(), "-DCONTAINER_NAME=LogClient");
        assertTrue(out.contains("agent alice/alice123: alice") && out.contains("agent alice/wrong: 23000163"), out);
        assertTrue(out.contains("default role of BOB: 1"), out);
    }

    /** Starts a container and calls SecurityAgent in it. */
    static class AgentCalls {
        public static void main(String[] args) throws Exception {
            ConfigDefaults.COMPONENT_IN_USE = "DEFAULT";
            ContainerStarter.start();
            SecurityAgent agent = SecurityAgent.getInstance();
            System.out.println("agent alice/alice123: " + agent.authenticate("alice", "alice123", new String[1]).strUserName);
            try {
                agent.authenticate("alice", "wrong", new String[1]);
                System.out.println("agent alice/wrong: accepted");
            } catch (UserException ex) {
                System.out.println("agent alice/wrong: " + ex.getRootCause());
            }
            System.out.println("default role of BOB: " + agent.getDefaultRoleForUser("BOB", "false"));
            System.exit(0);
        }
    }

    /** Calls the provider as its users do and prints the answers. */
    static class Calls {
        public static void main(String[] args) throws Exception {
            LorrerioSecurityServiceProvider provider = new LorrerioSecurityServiceProvider();
            System.out.println("alice/alice123: " + provider.authenticate(Map.of("USERNAME", "alice", "PASSWORD_KEY", "alice123")));
            for (String[] bad : new String[][] {{"alice", "wrong"}, {"carol", "alice123"}}) {
                try {
                    provider.getAuthenticatedUser(Map.of("USERNAME", bad[0], "PASSWORD_KEY", bad[1]));
                    System.out.println(bad[0] + "/" + bad[1] + ": accepted");
                } catch (UserException ex) {
                    System.out.println(bad[0] + "/" + bad[1] + ": " + ex.getRootCause());
                }
            }
            System.out.println("roles of alice: " + provider.getAllRolesForUser("alice"));
            System.out.println("bob logged in as "
                    + provider.login(Map.of("USERNAME", "bob", "PASSWORD_KEY", "bob123", "USER_MACHINE_IP_KEY", "127.0.0.1",
                            "WEB_MACHINE_IP_KEY", "127.0.0.1")).getRoleName());
            System.out.println("id of Admins: " + provider.getRoleIdForGivenRoleHierarchy("Admins") + ", path of a role under Admins: "
                    + provider.createRoleHierarchyForgivenRole(new com.lorrerio.services.common.dataobjects.Role("Auditors", 9, 2)));
            // the provider's client keeps sending heartbeats
            System.exit(0);
        }
    }
}
