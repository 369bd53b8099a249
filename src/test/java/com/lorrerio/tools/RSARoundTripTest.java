package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrerio.Framework.publicKey;
import com.lorrerio.framework.crypto.EncryptionHelper;
import com.lorrerio.framework.crypto.RSAHelper;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;

import org.junit.jupiter.api.Test;

class RSARoundTripTest {

    /** A public key sent as the IDL publicKey (hex modulus and exponent) still opens to its private key. */
    @Test
    void textEncryptedWithKeyRebuiltFromIdlFormDecryptsWithPrivateKey() throws Exception {
        KeyPair pair = RSAHelper.generateRSAKeyPair();
        publicKey idl = RSAHelper.getIDLPublicKey(pair.getPublic());
        PublicKey rebuilt = RSAHelper.getRSAPublicKey(new BigInteger(idl.RSA_N, 16), new BigInteger(idl.RSA_E, 16));

        byte[] secret = EncryptionHelper.encryptString("lorrerio", rebuilt);

        assertEquals("lorrerio", EncryptionHelper.decryptToString(secret, pair.getPrivate()));
    }
}
