package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.framework.crypto.EncryptionHelper;
import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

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

    /** A PKCS8 private key (storeType PKCS8) encrypted with PBES2, as openssl pkcs8 -topk8 writes it by default. */
    @Test
    void readsAPkcs8KeyEncryptedWithPbes2(@TempDir Path dir) throws Exception {
        PrivateKey key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        String algorithm = "PBEWithHmacSHA256AndAES_256";
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec("secret".toCharArray())),
                new PBEParameterSpec(new byte[8], 2048, new IvParameterSpec(new byte[16])));
        AlgorithmParameters pbes2 = AlgorithmParameters.getInstance("PBES2");
        pbes2.init(cipher.getParameters().getEncoded());
        Path file = Files.write(dir.resolve("key.p8"), new EncryptedPrivateKeyInfo(pbes2, cipher.doFinal(key.getEncoded())).getEncoded());

        assertArrayEquals(key.getEncoded(), EncryptionHelper.getPrivateKey_PKCS8(file.toString(), "secret".toCharArray()).getEncoded());
    }
}
