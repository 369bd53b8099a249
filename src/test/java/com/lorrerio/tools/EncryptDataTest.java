package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.framework.crypto.EncryptionHelper;
import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptDataTest {

    /** Control Service (portal and stand-in) and EncryptData run as the README starts them, with keys made here. */
    @Test
    void printsThePasswordEncryptedForTheControlServiceKey(@TempDir Path dir) throws Exception {
        ControlServiceRun cs = new ControlServiceRun(dir);
        Files.writeString(dir.resolve("db.properties"), "DB_PASSWORD=secret word\n");
        try {
            String out = cs.start().runToSuccess("encrypt", "com.lorrerio.framework.crypto.EncryptData", "db.properties");

            Matcher m = Pattern.compile("LORRERIO_ENCRYPTED_PASSWORD_TEXT:(\\S+)").matcher(out);
            assertTrue(m.find(), out);
            byte[] encrypted = Base64.getDecoder().decode(m.group(1));
            assertEquals("secret word", EncryptionHelper.decryptToString(encrypted, EncryptionHelper.getPrivateKeyFromKeystore(
                    cs.store.toString(), cs.storePassword.toCharArray(), "lorrerio", "PKCS12")));
        } finally {
            cs.stopAll();
        }
    }

    @Test
    void missingFileExitsOne() throws Exception {
        ControlServiceRun.Result r = ControlServiceRun.java(Path.of("."), List.of(), "com.lorrerio.framework.crypto.EncryptData", "no/such.properties");
        assertEquals(1, r.code(), r.out());
        assertTrue(r.out().contains("Invalid File path parameter."), r.out());
    }
}
