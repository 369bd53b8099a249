/*
 * Stand-in for com.ford.itss.wsl.WSLValidatorFactory of the web sign-on (WSL) cookie library,
 * which is not served by Maven Central. Written from its callers in FordCookieFilter.
 */
package com.ford.itss.wsl;

public class WSLValidatorFactory {

    private WSLValidatorFactory() {
    }

    /**
     * @param version the cookie format version the validator accepts (the "ver" field of a cookie)
     * @param keys the trusted public keys; a cookie signed by any of them is accepted
     */
    public static WSLCookieValidator createWSLCookieValidator(int version, WSLPublicKey[] keys) throws WSLException {
        if (keys == null || keys.length == 0) {
            throw new WSLException("no public key to validate cookies with");
        }
        return new WSLCookieValidator(version, keys.clone());
    }
}
