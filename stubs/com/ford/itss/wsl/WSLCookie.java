/*
 * Stand-in for com.ford.itss.wsl.WSLCookie of the web sign-on (WSL) cookie library, which is not
 * served by Maven Central. Written from its callers in FordCookieFilter and DummyFordCookieFilter.
 * The cookie format is described in WSLCookieValidator.
 */
package com.ford.itss.wsl;

import java.util.Map;

/** The outcome of validating one cookie, with the fields it carries. */
public class WSLCookie {

    static final int COOKIE_NONE = 0;
    static final int COOKIE_INVALID = 1;
    static final int COOKIE_EXPIRED = 2;
    static final int COOKIE_SIG_INVALID = 3;
    static final int COOKIE_WRONG_IP = 4;
    static final int COOKIE_VALID = 5;

    private final int validityStatus;
    private final Map<String, String> attributes;

    WSLCookie(int validityStatus, Map<String, String> attributes) {
        this.validityStatus = validityStatus;
        this.attributes = attributes;
    }

    /** 0 none, 1 invalid, 2 expired, 3 signature invalid, 4 wrong IP, 5 valid. */
    public int getValidityStatus() {
        return validityStatus;
    }

    /** All fields of the cookie (empty when there is none or it cannot be read). */
    public Map getAttributes() {
        return attributes;
    }

    /** The issuers named in the "iss" field, or null when it has none. */
    public String[] getIssuers() {
        String issuers = attributes.get("iss");
        return issuers == null ? null : issuers.split(",");
    }
}
