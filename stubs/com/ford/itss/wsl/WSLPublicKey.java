/*
 * Stand-in for com.ford.itss.wsl.WSLPublicKey of the web sign-on (WSL) cookie library, which is
 * not served by Maven Central. Written from its callers in FordCookieFilter.
 *
 * A key is one value of the container property KeyStore: the Base64 text of an X.509
 * SubjectPublicKeyInfo (what java.security.PublicKey.getEncoded() gives), RSA or EC; PEM
 * "-----BEGIN PUBLIC KEY-----" lines and white space are allowed around it.
 */
package com.ford.itss.wsl;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class WSLPublicKey {

    private final PublicKey key;

    public WSLPublicKey(String encodedKey) throws WSLException {
        if (encodedKey == null) {
            throw new WSLException("no public key given");
        }
        String text = encodedKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der;
        try {
            der = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new WSLException("public key is not Base64", e);
        }
        PublicKey parsed = null;
        for (String algorithm : new String[] {"RSA", "EC"}) {
            try {
                parsed = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(der));
                break;
            } catch (GeneralSecurityException e) {
                // try the next algorithm
            }
        }
        if (parsed == null) {
            throw new WSLException("not an RSA or EC public key");
        }
        key = parsed;
    }

    PublicKey getKey() {
        return key;
    }

    /** Signature algorithm that goes with this key. */
    String getSignatureAlgorithm() {
        return "EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
    }
}
