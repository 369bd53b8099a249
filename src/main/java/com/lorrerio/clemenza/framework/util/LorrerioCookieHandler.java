package com.lorrerio.clemenza.framework.util;

import java.net.CookieManager;

/**
 * Process-wide cookie store that RESTCommunicator installs as the default CookieHandler after a
 * login call, so that later REST calls to the same server send the session cookies back. Storing
 * and matching (host, path, expiry) are those of the JDK CookieManager with its default policy of
 * accepting cookies only from the server that sent them.
 */
public class LorrerioCookieHandler extends CookieManager {
}
