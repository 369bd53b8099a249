package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.container.ContainerStarter;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database details of the Control Service (its DATABASE_DETAILS section, the password encrypted
 * by EncryptData for the Control Service's key made here) used by a container's pool and by
 * ExecuteSqlScriptFile, against the MariaDB that .ci/run starts.
 */
class ControlServiceDatabaseTest {
    @TempDir
    static Path work;
    static String controlService;
    static Process portal;

    @BeforeAll
    static void startControlServiceWithEncryptedPassword() throws Exception {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Files.createDirectories(work.resolve("keys"));
        Files.createDirectories(work.resolve("logs"));
        for (String step : List.of("-genkeypair -keyalg RSA -validity 1 -dname CN=localhost -storetype PKCS12",
                "-exportcert -rfc -file keys/lorrerio.cer")) {
            List<String> cmd = new ArrayList<>(List.of(keytool));
            cmd.addAll(List.of(step.split(" ")));
            cmd.addAll(List.of("-alias", "lorrerio", "-keystore", "keys/lorrerio.p12", "-storepass", "lorrerio-keys"));
            assertEquals(0, new ProcessBuilder(cmd).directory(work.toFile()).inheritIO().start().waitFor());
        }
        Path settings = work.resolve("settings.properties");
        try (var in = ControlServiceDatabaseTest.class.getResourceAsStream("/ControlServiceSettings.properties")) {
            Files.write(settings, in.readAllBytes());
        }
        Files.writeString(work.resolve("db.properties"), "DB_PASSWORD=" + Tool.PASSWORD + "\n");
        startPortal();
        Matcher m = Pattern.compile("LORRERIO_ENCRYPTED_PASSWORD_TEXT:(\\S+)")
                .matcher(run("com.lorrerio.framework.crypto.EncryptData", "db.properties"));
        assertTrue(m.find());
        // the stand-in reads its settings at start
        portal.destroyForcibly().waitFor();
        Files.writeString(settings, "\nconfig.DATABASE_DETAILS.DBPassword=" + m.group(1) + "\n", java.nio.file.StandardOpenOption.APPEND);
        startPortal();
    }

    static void startPortal() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        controlService = "localhost:" + port;
        portal = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"), "-DCOMPONENT_IN_USE=CONTROL_SERVICE",
                "-DOAPort=" + port, "-DControlServiceSettings=settings.properties", "com.lorrerio.framework.crypto.ControlServicePortalImpl")
                .directory(work.toFile()).redirectErrorStream(true).redirectOutput(work.resolve("portal.out").toFile()).start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("Control Service did not start");
    }

    @AfterAll
    static void stop() {
        portal.destroyForcibly();
    }

    static String java() {
        return Path.of(System.getProperty("java.home"), "bin", "java").toString();
    }

    /** Runs a main in its own JVM in the work folder, against the Control Service; gives its output. */
    static String run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(java(), "-cp", System.getProperty("java.class.path"),
                "-DCTRLSVCINFO=" + controlService, "-DATTEMPTS=1", "-Duser.home=" + work));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true).start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(90, TimeUnit.SECONDS), out);
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    @Test
    void containerPoolHandsOutConnection() throws Exception {
        String out = run("-DCONTAINER_NAME=DBPool", PoolUser.class.getName());
        assertTrue(out.contains("Database Connection Pool created."), out);
        assertTrue(out.contains("EVENTS table count: 1"), out);
    }

    /** Starts the container and asks its pool for a connection. */
    static class PoolUser {
        public static void main(String[] args) throws Exception {
            ConfigDefaults.COMPONENT_IN_USE = "DEFAULT";
            ContainerStarter.start();
            try (Connection c = Helper.getContainer().getActiveConnectionPool().acquire();
                    ResultSet r = c.createStatement().executeQuery(
                            "SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'EVENTS'")) {
                r.next();
                System.out.println("EVENTS table count: " + r.getInt(1));
            }
            System.exit(0);
        }
    }

    @Test
    void executeSqlScriptFileReadsDetailsFromControlService() throws Exception {
        String out = run("-Dsqlfile=" + Path.of(Tool.SETTINGS, "lorrerio-schema.sql").toAbsolutePath(), "-Ddbdetails=controlservice",
                "-Dtype=main", "com.lorrerio.clemenza.framework.util.ExecuteSqlScriptFile");
        assertTrue(out.contains("connecting to jdbc:mysql://localhost:3306/lorrerio"), out);
        assertTrue(out.contains("8 of 8 SQL statements executed successfully"), out);
    }
}
