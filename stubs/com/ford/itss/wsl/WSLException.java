/*
 * Stand-in for com.ford.itss.wsl.WSLException of the web sign-on (WSL) cookie library, which is
 * not served by Maven Central. Written from its callers in FordCookieFilter.
 */
package com.ford.itss.wsl;

/** Raised when a key or a validator cannot be set up. */
public class WSLException extends Exception {

    public WSLException(String message) {
        super(message);
    }

    public WSLException(String message, Throwable cause) {
        super(message, cause);
    }
}
