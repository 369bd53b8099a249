package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityInfoManagerTest {

    /** main reads C:/LorrerioSource/.../CertificateInfo.xml, here relative to the folder it runs in. */
    @Test
    void printsTheDnOfTheKeyTheCertificateInfoNames(@TempDir Path dir) throws Exception {
        new ControlServiceRun(dir, "CN=lorrerio test,O=Lorrerio");
        Path app = Files.createDirectories(dir.resolve("C:/LorrerioSource/com/lorrerio/clemenza/setup/config/app"));
        Files.copy(dir.resolve("conf/CertificateInfo.xml"), app.resolve("CertificateInfo.xml"));

        ControlServiceRun.Result r = ControlServiceRun.java(dir, List.of(), "-DCOMPONENT_IN_USE=SECURITY_INFO",
                "com.lorrerio.framework.crypto.SecurityInfoManager");

        assertTrue(r.out().startsWith("CN=lorrerio test,O=Lorrerio"), r.out());
    }
}
