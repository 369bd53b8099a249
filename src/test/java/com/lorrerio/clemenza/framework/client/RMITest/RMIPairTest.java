package com.lorrerio.clemenza.framework.client.RMITest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.testsupport.ControlServiceRun;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RMIService and RMIClient mains in their own JVMs, with INTER_PROCESS_SECURITY_ENABLED on: keys
 * made here, named by CertificateInfo.xml.
 */
class RMIPairTest {
    @TempDir
    static Path dir;
    static ControlServiceRun cs;
    static String port;

    static Process java(String name, String main) throws Exception {
        return cs.run(name, main, "-DCOMPONENT_IN_USE=RMI_TEST_CLIENT", "-DRMI_PORT=" + port, "-DOBJECT_EXPORT_PORT=0",
                "-DINTER_PROCESS_SECURITY_ENABLED=true");
    }

    @BeforeAll
    static void start() throws Exception {
        cs = new ControlServiceRun(dir);
        port = String.valueOf(ControlServiceRun.freePort());
        Process service = java("service", RMIService.class.getName());
        for (int i = 0; i < 60 && service.isAlive(); i++) {
            try (Socket s = new Socket("localhost", Integer.parseInt(port))) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(500);
            }
        }
    }

    @AfterAll
    static void stop() {
        cs.stopAll();
    }

    static String client(String name) throws Exception {
        assertTrue(java(name, RMIClient.class.getName()).waitFor(60, TimeUnit.SECONDS), cs.output(name));
        return cs.output(name);
    }

    @Test
    void clientPrintsWhatTheServiceReturned() throws Exception {
        assertTrue(client("client").contains("1)Model Name ajay"));
    }

    @Test
    void clientWithACertificateTheServerDoesNotTrustIsTurnedAway() throws Exception {
        // the rogue's own key for its identity; it trusts the service's
        ControlServiceRun rogue = new ControlServiceRun(dir.resolve("rogue"), "CN=RogueClient, O=Elsewhere");
        String xml = Files.readString(dir.resolve("conf/CertificateInfo.xml"))
                .replaceFirst(Pattern.quote(cs.store.toString()), rogue.store.toString()).replaceFirst(cs.storePassword, rogue.storePassword);
        Files.writeString(dir.resolve("rogue/CertificateInfo.xml"), xml);
        String out = client("rogue");
        assertTrue(out.contains("Unable to look up the remote object A1"), out);
        assertFalse(out.contains("Model Name"));
    }
}
