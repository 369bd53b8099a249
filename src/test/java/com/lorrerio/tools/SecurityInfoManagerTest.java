package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityInfoManagerTest {

    /** main reads C:/LorrerioSource/.../CertificateInfo.xml, here relative to the folder it runs in. */
    @Test
    void printsTheDnOfTheKeyTheShippedFileNames(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("keys"));
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1", "-alias", "lorrerio",
                "-dname", "CN=lorrerio test,O=Lorrerio", "-storetype", "PKCS12", "-keystore", "keys/lorrerio.p12",
                "-storepass", "lorrerio").directory(dir.toFile()).inheritIO().start();
        assertEquals(0, keytool.waitFor());
        Path app = Files.createDirectories(dir.resolve("C:/LorrerioSource/com/lorrerio/clemenza/setup/config/app"));
        Files.copy(Path.of("src/main/resources/CertificateInfo.xml"), app.resolve("CertificateInfo.xml"));

        Jvm.Result r = Jvm.run(dir.toFile(), List.of(), "-DCOMPONENT_IN_USE=SECURITY_INFO",
                "com.lorrerio.framework.crypto.SecurityInfoManager");

        assertTrue(r.out().startsWith("CN=lorrerio test,O=Lorrerio"), r.out());
    }
}
