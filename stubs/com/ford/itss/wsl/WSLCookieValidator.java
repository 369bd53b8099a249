/*
 * Stand-in for com.ford.itss.wsl.WSLCookieValidator of the web sign-on (WSL) cookie library,
 * which is not served by Maven Central. Written from its callers in FordCookieFilter.
 *
 * Cookie format checked here:
 *   value     = B64URL(payload) "." B64URL(signature)     (B64URL: URL-safe Base64, no padding)
 *   payload   = UTF-8 text of name=value pairs joined by "&", names and values URL-encoded (UTF-8)
 *   signature = SHA256withRSA (SHA256withECDSA for an EC key) over the ASCII text B64URL(payload)
 * Fields of the payload: "ver" (required, the validator's version), "exp" (required, expiry in
 * seconds since 1970), "ip" (optional, the only client address allowed), "iss" (optional, issuers
 * separated by commas); any others, such as "userid", are the cookie's attributes (all fields are
 * in getAttributes()).
 */
package com.ford.itss.wsl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class WSLCookieValidator {

    private final int version;
    private final WSLPublicKey[] keys;

    WSLCookieValidator(int version, WSLPublicKey[] keys) {
        this.version = version;
        this.keys = keys;
    }

    /**
     * Checks the cookie value sent by a client at the given address. Never returns null: the
     * state found is in the cookie's validity status.
     */
    public WSLCookie validateCookie(String encodedCookie, String remoteAddress) {
        if (encodedCookie == null || encodedCookie.isEmpty()) {
            return new WSLCookie(WSLCookie.COOKIE_NONE, new HashMap<String, String>());
        }
        int dot = encodedCookie.indexOf('.');
        Map<String, String> fields;
        byte[] signature;
        try {
            if (dot <= 0) {
                throw new IllegalArgumentException("no signature");
            }
            signature = Base64.getUrlDecoder().decode(encodedCookie.substring(dot + 1));
            String payload = new String(Base64.getUrlDecoder().decode(encodedCookie.substring(0, dot)),
                    StandardCharsets.UTF_8);
            fields = parse(payload);
            Long.parseLong(fields.get("exp"));
            if (Integer.parseInt(fields.get("ver")) != version) {
                throw new IllegalArgumentException("version");
            }
        } catch (RuntimeException e) {
            return new WSLCookie(WSLCookie.COOKIE_INVALID, new HashMap<String, String>());
        }
        byte[] signed = encodedCookie.substring(0, dot).getBytes(StandardCharsets.US_ASCII);
        if (!signedByTrustedKey(signed, signature)) {
            return new WSLCookie(WSLCookie.COOKIE_SIG_INVALID, fields);
        }
        if (Long.parseLong(fields.get("exp")) * 1000L <= System.currentTimeMillis()) {
            return new WSLCookie(WSLCookie.COOKIE_EXPIRED, fields);
        }
        String ip = fields.get("ip");
        if (ip != null && !ip.equals(remoteAddress)) {
            return new WSLCookie(WSLCookie.COOKIE_WRONG_IP, fields);
        }
        return new WSLCookie(WSLCookie.COOKIE_VALID, fields);
    }

    private boolean signedByTrustedKey(byte[] data, byte[] signature) {
        for (WSLPublicKey key : keys) {
            try {
                Signature verifier = Signature.getInstance(key.getSignatureAlgorithm());
                verifier.initVerify(key.getKey());
                verifier.update(data);
                if (verifier.verify(signature)) {
                    return true;
                }
            } catch (GeneralSecurityException e) {
                // not this key
            }
        }
        return false;
    }

    private static Map<String, String> parse(String payload) {
        Map<String, String> fields = new HashMap<String, String>();
        try {
            for (String pair : payload.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    throw new IllegalArgumentException("bad field " + pair);
                }
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
