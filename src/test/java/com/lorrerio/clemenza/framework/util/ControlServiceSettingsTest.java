package com.lorrerio.clemenza.framework.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.util.web.filter.SoftBlockFilter;
import com.lorrerio.framework.crypto.EncryptionHelper;
import com.lorrerio.testsupport.ControlServiceRun;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings read from the Control Service (stand-in, own JVM) by a program in its own JVM: the soft
 * block of SoftBlockFilter, and the main database's details with the password the Control Service
 * decrypts for the reader.
 */
class ControlServiceSettingsTest {

    @TempDir
    static Path work;
    static ControlServiceRun cs;

    @AfterAll
    static void stopAll() {
        cs.stopAll();
    }

    @Test
    void softBlockAndDatabaseDetailsComeFromControlService() throws Exception {
        cs = new ControlServiceRun(work);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(cs.store)) {
            keys.load(in, cs.storePassword.toCharArray());
        }
        // the password as EncryptData stores it: encrypted for the Control Service's key, in Base64
        cs.settings.setProperty("config.DATABASE_DETAILS.DBPassword", Base64.getEncoder().encodeToString(
                EncryptionHelper.encryptString("lorrerio", keys.getCertificate("lorrerio").getPublicKey())));
        cs.settings.setProperty("BLOCK_USERS", "true");
        cs.settings.setProperty("REFRESH_INTERVAL", "5");
        cs.start();
        String out = cs.runToEnd("readers", Readers.class.getName(), "-DCOMPONENT_IN_USE=DEFAULT", "-DCONTAINER_NAME=LogClient");
        assertTrue(out.contains("soft block every 5000 ms: true"), out);
        assertTrue(out.contains("database lorrerio/lorrerio at jdbc:mysql://localhost:3306/lorrerio"), out);
    }

    /** Prints what the filter and the database details reader read. */
    static class Readers {
        public static void main(String[] args) throws Exception {
            new SoftBlockFilter() {
                {
                    init(null);
                    updateBlockRequestFlag();
                    System.out.println("soft block every " + getRefreshInterval() + " ms: " + isBlockRequestFlag());
                }
            };
            // destroys the ORB when done
            Map<String, String> db = DbDetailsReaderUsingControlService.getInstance().readDbDetails(
                    Map.of(DbDetailsReader.TYPE, DbDetailsReaderUsingControlService.MAIN));
            System.out.println("database " + db.get(DbDetailsReader.USERNAME) + "/" + db.get(DbDetailsReader.PASSWORD) + " at "
                    + db.get(DbDetailsReader.CONNECTION_STRING));
            // the filter's refresh thread keeps running
            System.exit(0);
        }
    }
}
