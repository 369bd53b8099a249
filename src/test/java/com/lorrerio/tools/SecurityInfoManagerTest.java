package com.lorrerio.tools;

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
        Jvm.makeKeys(dir, "CN=lorrerio test,O=Lorrerio");
        Path app = Files.createDirectories(dir.resolve("C:/LorrerioSource/com/lorrerio/clemenza/setup/config/app"));
        Files.copy(Path.of("src/main/resources/CertificateInfo.xml"), app.resolve("CertificateInfo.xml"));

        Jvm.Result r = Jvm.run(dir.toFile(), List.of(), "-DCOMPONENT_IN_USE=SECURITY_INFO",
                "com.lorrerio.framework.crypto.SecurityInfoManager");

        assertTrue(r.out().startsWith("CN=lorrerio test,O=Lorrerio"), r.out());
    }
}
