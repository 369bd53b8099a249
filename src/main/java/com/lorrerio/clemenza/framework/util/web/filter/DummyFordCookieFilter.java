/*
 * Test variant of the WSL cookie filter. It logs the validated cookie's status, issuers and
 * attributes at debug level, then returns the userid attribute whatever the validity status,
 * whereas the parent returns a name only for status 5.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.ford.itss.wsl.WSLCookie;
import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.Map;

import org.apache.log4j.Logger;

public class DummyFordCookieFilter extends FordCookieFilter {
    private static final Logger lg = 
        LogHelper.getLogger(DummyFordCookieFilter.class);

    /**
     * Overrides the parent's status check, so expired, invalid or wrong-address cookies still
     * yield a user name.
     */
    protected String validateCookie(WSLCookie wslCookie) {
        LogHelper.debug(lg, "The cookie received is a sample cookie provided by Contoso for internal testing.......");

        String username = extractCookieInformation(wslCookie);

        return username;
    }

    protected String extractCookieInformation(WSLCookie wslCookie) {
        displayCookieInfo(wslCookie);

        // Null when the cookie has no userid attribute.
        return (String) wslCookie.getAttributes().get("userid");
    }

    private void displayCookieInfo(WSLCookie wslCookie) {
        int status = wslCookie.getValidityStatus();

        // Status values outside 0 to 5 log nothing.
        switch (status) {
        case 0:
            LogHelper.debug(lg, "COOKIE_NONE");

            break;

        case 1:
            LogHelper.debug(lg, "COOKIE_INVALID");

            break;

        case 2:
            LogHelper.debug(lg, "COOKIE_EXPIRED");

            break;

        case 3:
            LogHelper.debug(lg, "COOKIE_SIG_INVALID");

            break;

        case 4:
            LogHelper.debug(lg, "COOKIE_WRONG_IP");

            break;

        case 5:
            LogHelper.debug(lg, "COOKIE_VALID");

            break;
        }

        String[] issuers = wslCookie.getIssuers();

        // When issuers is null, nothing is logged for them.
        if (issuers != null) {
            for (int i = 0; i < issuers.length; i++) {
                LogHelper.debug(lg, "issuer" + i + " = " + issuers[i]);
            }
        }

        LogHelper.debug(lg, "The user id is :" + 
            (String) wslCookie.getAttributes().get("userid"));

        Map attributes = wslCookie.getAttributes();

        LogHelper.debug(lg, "The attributes in map are:-" + attributes);
  }

}
