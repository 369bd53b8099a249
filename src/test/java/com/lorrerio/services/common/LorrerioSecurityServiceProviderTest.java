package com.lorrerio.services.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The provider against the security server stand-in, both registered with the Control Service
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
            // the provider's client keeps sending heartbeats
            System.exit(0);
        }
    }
}
