package com.lorrerio.clemenza.framework.client.RMITest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RMIService and RMIClient mains in their own JVMs, with INTER_PROCESS_SECURITY_ENABLED on: keys
 * made by the README's keytool step in the working folder that CertificateInfo.xml names.
 */
class RMIPairTest {
    @TempDir
    static Path dir;
    static Process service;
    static String port;

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        assertTrue(new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start().waitFor() == 0);
    }

    static void keyPair(String alias, String dn, String pass) throws Exception {
        keytool("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", dn, "-validity", "2",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:" + InetAddress.getLocalHost().getHostAddress(),
                "-storetype", "PKCS12", "-keystore", "keys/" + alias + ".p12", "-storepass", pass);
    }

    static Process java(String cpFirst, String main) throws Exception {
        List<String> cmd = List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cpFirst + System.getProperty("java.class.path"), "-Duser.home=" + dir,
                "-DCOMPONENT_IN_USE=RMI_TEST_CLIENT", "-DRMI_PORT=" + port, "-DOBJECT_EXPORT_PORT=0",
                "-DINTER_PROCESS_SECURITY_ENABLED=true", "-DATTEMPTS=1", main);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
        return (main.endsWith("Service") ? pb.redirectOutput(dir.resolve("service.out").toFile()) : pb).start();
    }

    static String client(String cpFirst) throws Exception {
        Process p = java(cpFirst, RMIClient.class.getName());
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
        return out;
    }

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("keys"));
        keyPair("lorrerio", "CN=LorrerioContainer, O=Lorrerio", "lorrerio-keys");
        keytool("-exportcert", "-rfc", "-alias", "lorrerio", "-keystore", "keys/lorrerio.p12", "-storepass",
                "lorrerio-keys", "-file", "keys/lorrerio.cer");
        try (ServerSocket s = new ServerSocket(0)) {
            port = String.valueOf(s.getLocalPort());
        }
        service = java("", RMIService.class.getName());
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
        service.destroyForcibly();
    }

    @Test
    void clientPrintsWhatTheServiceReturned() throws Exception {
        assertTrue(client("").contains("1)Model Name ajay"));
    }

    @Test
    void clientWithACertificateTheServerDoesNotTrustIsTurnedAway() throws Exception {
        keyPair("rogue", "CN=RogueClient, O=Elsewhere", "rogue-keys");
        Path rogue = Files.createDirectories(dir.resolve("rogue"));
        String xml = Files.readString(Path.of("src/main/resources/CertificateInfo.xml"))
                .replace("keys/lorrerio.p12", "keys/rogue.p12").replace("lorrerio-keys", "rogue-keys")
                .replace("\"alias\" value=\"lorrerio\"", "\"alias\" value=\"rogue\"");
        Files.writeString(rogue.resolve("CertificateInfo.xml"), xml);
        String out = client(rogue + java.io.File.pathSeparator);
        assertTrue(out.contains("Unable to look up the remote object A1"), out);
        assertFalse(out.contains("Model Name"));
    }
}
