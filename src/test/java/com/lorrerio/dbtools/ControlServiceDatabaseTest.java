package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.container.ContainerStarter;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.framework.crypto.EncryptionHelper;
import com.lorrerio.testsupport.ControlServiceRun;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The database details of the Control Service (its DATABASE_DETAILS section, the password encrypted
 * as EncryptData stores it, for the Control Service's key made here) used by a container's pool and by
 * ExecuteSqlScriptFile, against the MariaDB that .ci/run starts.
 */
class ControlServiceDatabaseTest {
    @TempDir
    static Path work;
    static ControlServiceRun cs;

    @BeforeAll
    static void startControlServiceWithEncryptedPassword() throws Exception {
        cs = new ControlServiceRun(work);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(cs.store)) {
            keys.load(in, cs.storePassword.toCharArray());
        }
        // encrypted for the Control Service's key, in Base64; the DAS service's source database takes it too
        String password = Base64.getEncoder().encodeToString(
                EncryptionHelper.encryptString("lorrerio", keys.getCertificate("lorrerio").getPublicKey()));
        cs.settings.setProperty("config.DATABASE_DETAILS.DBPassword", password);
        cs.settings.setProperty("DAS_SERVICE|sourceDBList",
                cs.settings.getProperty("DAS_SERVICE|sourceDBList").replace("ENCRYPTED_PASSWORD", password));
        cs.start();
    }

    @AfterAll
    static void stop() {
        cs.stopAll();
    }

    @Test
    void containerPoolHandsOutConnection() throws Exception {
        String out = cs.runToSuccess("pool", PoolUser.class.getName(), "-DCONTAINER_NAME=DBPool");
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

    /** main: the DATABASE_DETAILS section; inparea: the source database LORRERIO of the DAS service. */
    @ParameterizedTest
    @ValueSource(strings = { "main", "inparea" })
    void executeSqlScriptFileReadsDetailsFromControlService(String type) throws Exception {
        String out = cs.runToSuccess("sql-" + type, "com.lorrerio.clemenza.framework.util.ExecuteSqlScriptFile",
                "-Dsqlfile=" + Path.of("src/main/resources/db/lorrerio-schema.sql").toAbsolutePath(), "-Ddbdetails=controlservice",
                "-Dtype=" + type, "-Dsourcedb=LORRERIO");
        assertTrue(out.contains("connecting to jdbc:mysql://localhost:3306/lorrerio"), out);
        assertTrue(out.contains("9 of 9 SQL statements executed successfully"), out);
    }
}
