package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.framework.crypto.EncryptionHelper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptDataTest {

    /**
     * Control Service (portal and stand-in) and EncryptData run as the README starts them, with the
     * shipped CertificateInfo.xml and ServerSecurityInfo.xml naming keys made here.
     */
    @Test
    void printsThePasswordEncryptedForTheControlServiceKey(@TempDir Path dir) throws Exception {
        Jvm.makeKeys(dir, "CN=lorrerio");
        Files.writeString(dir.resolve("db.properties"), "DB_PASSWORD=secret word\n");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process portal = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-DCOMPONENT_IN_USE=CONTROL_SERVICE", "-DOAPort=" + port, "com.lorrerio.framework.crypto.ControlServicePortalImpl")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("portal.out").toFile()).start();
        try {
            waitForPort(port);
            Jvm.Result r = Jvm.run(dir.toFile(), List.of(), "-DCTRLSVCINFO=localhost:" + port,
                    "com.lorrerio.framework.crypto.EncryptData", "db.properties");

            assertEquals(0, r.code(), r.out());
            Matcher m = Pattern.compile("LORRERIO_ENCRYPTED_PASSWORD_TEXT:(\\S+)").matcher(r.out());
            assertTrue(m.find(), r.out());
            byte[] encrypted = Base64.getDecoder().decode(m.group(1));
            assertEquals("secret word", EncryptionHelper.decryptToString(encrypted, EncryptionHelper.getPrivateKeyFromKeystore(
                    dir.resolve("keys/lorrerio.p12").toString(), "lorrerio-keys".toCharArray(), "lorrerio", "PKCS12")));
        } finally {
            portal.destroyForcibly();
        }
    }

    @Test
    void missingFileExitsOne() throws Exception {
        Jvm.Result r = Jvm.run(new File("."), List.of(), "com.lorrerio.framework.crypto.EncryptData", "no/such.properties");
        assertEquals(1, r.code(), r.out());
        assertTrue(r.out().contains("Invalid File path parameter."), r.out());
    }

    private static void waitForPort(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("Control Service did not start");
    }
}
