package com.lorrerio.clemenza.framework.util.web.filter;

import com.ford.itss.wsl.WSLCookie;
import com.ford.itss.wsl.WSLCookieValidator;
import com.ford.itss.wsl.WSLException;
import com.ford.itss.wsl.WSLPublicKey;
import com.ford.itss.wsl.WSLValidatorFactory;
import com.lorrerio.clemenza.framework.util.I18NHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.util.Locale;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Means to validate a cookie using the WSL libraries. This class can be configured
 * by providing ServletFilter Init Parameter "username_token" which denotes the cookie name.
 */
public class FordCookieFilter extends CookieFilter {
    /**
     * Unlike CookieFilter, a null or empty username_token does not fail; it falls back to
     * "WSL-credential".
     */
    private static final Logger lg = LogHelper.getLogger(FordCookieFilter.class);

    /**
     * field usernameToken from {@code public class CookieFilter}.
     * init(FilterConfig filterConfig) throws ServletException from {@code public class CookieFilter}.
     * If usernameToken is not provided then default usernameToken is set to 'WSL-credential'
     */	
	
    public void init(final FilterConfig filterConfig)
        throws ServletException {
        usernameToken = filterConfig.getInitParameter("username_token");

        // An empty string is treated like a missing parameter.
        if ((usernameToken == null) || "".equals(usernameToken)) {
            LogHelper.debug(lg, "The 'username_token' entry is not defined in LoginFilter tag. Please define it.");
            LogHelper.debug(lg, "Using default username_token as 'WSL-credential'");
            usernameToken = "WSL-credential";
        }
    }
    
    /**
     * field usernameToken from {@code public class CookieFilter}.
     * init(Map initParams) from {@code public class CookieFilter}.
     * If usernameToken is not provided then default usernameToken is set to 'WSL-credential'
     */    
     public void init(Map initParams) {
         this.usernameToken = (String)initParams.get("username_token");

         if ((usernameToken == null)|| "".equals(usernameToken)) {
             LogHelper.debug(lg, "username_token not set: Add config option 'username_token=APPROPRIATE TOKEN' in control config file.");
             LogHelper.debug(lg, "Using default 'username_token' value... ");
             usernameToken = "WSL-credential";

         }
     }
     
     /**
      * getAuthenticationFromCookies(HttpServletRequest request) from {@code public class CookieFilter}.
      * This function contains WSL authentication.
      * 
      * This method calls
      *          ({@link #validateCookie(WSLCookie wslCookie) validateCookie(WSLCookie wslCookie)})
      * to validate the details obtained from the cookie.
      */

     protected String getAuthenticationFromCookies(HttpServletRequest request) {
         // Any exception, whether from WSL, the framework or elsewhere, is logged and yields null.
         // Callers cannot tell a failed validation from a missing cookie.
         String username = null;

         try {
             // This relies on a session already existing. CookieFilter.extractCredentials creates
             // one before calling here. The client locale is computed once per session and cached
             // under "Accept-Language".
             Object cLocale = request.getSession(false).getAttribute("Accept-Language");

             if (cLocale == null) {
                 String acceptedLocales = request.getHeader("Accept-Language");

                 Locale clientLocale = I18NHelper.getInstance().getClientLocale(acceptedLocales);
                 request.getSession(false).setAttribute("Accept-Language", clientLocale);
             }

             String[] keyStore = readKeyStore();

             // An absent KeyStore ends the lookup through the catch blocks below, so the user name
             // is null.
             if (keyStore == null) {
                 throw new ResourceNotAvailableException("KeyStore is null in control service config.",
                     47000033, new Object[] {  });
             }

             if (keyStore.length == 1) {
                 LogHelper.warn(lg, 48000025);
             }

             // Each KeyStore entry becomes one public key offered to the validator.
             WSLPublicKey[] wslPublicKeys = new com.ford.itss.wsl.WSLPublicKey[keyStore.length];

             for (int i = 0; i < keyStore.length; i++) {
                 wslPublicKeys[i] = new WSLPublicKey(keyStore[i]);
             }

             WSLCookieValidator cookieValidator = WSLValidatorFactory
                 .createWSLCookieValidator(4, wslPublicKeys);

             Cookie[] cookies = request.getCookies();

             String encodedCookie = null;

             // The first cookie whose name equals usernameToken exactly wins. If none matches,
             // null is passed to the validator.
             if (cookies != null) {
                 for (int i = 0; i < cookies.length; i++) {
                     if (usernameToken.equals(cookies[i].getName())) {
                         encodedCookie = cookies[i].getValue();
                         break;  //stop if the cookie is found
                     }                     
                 }
             }

             // The client's remote address is passed with the cookie; status 4 is the one logged
             // here as COOKIE_WRONG_IP.
             WSLCookie wslCookie = cookieValidator.validateCookie(encodedCookie, request.getRemoteAddr());

             username = validateCookie(wslCookie);
         } catch (WSLException ex) {
             LogHelper.printErrorTrace(lg, ex);
         } catch (LorrerioException ex) {
             LogHelper.printErrorTrace(lg, ex);
         } catch (Exception ex) {
             LogHelper.printErrorTrace(lg, ex);
         }

         return username;
     }

     /**
      * Only status 5, logged as COOKIE_VALID in the test subclass, yields a user name. Every other
      * status returns null after logging.
      */
     protected String validateCookie(WSLCookie wslCookie) {
         String username = null;

         int status = wslCookie.getValidityStatus();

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
             username = extractCookieInformation(wslCookie);

             break;
         }

         return username;
     }
     
     /**
      * Extracts the user id from the validated cookie.
      * 
      * @param wslCookie details of the cookie verified
      * @return the user id, or null if none is present.
      */

     protected String extractCookieInformation(WSLCookie wslCookie) {
         return (String) wslCookie.getAttributes().get("userid");
     }
     
     /**
      * Reads the key store from the control service configuration.
      * 
      * @return String[] The keystore contents.
      */
     protected String[] readKeyStore() throws UserException, BadInputParamException, ResourceNotAvailableException {
       return  PropertyFetchMethodFactory.getPropertyFetchMethod().getPropertyFetcher()
         .getMultiValuePropertyForContainer("KeyStore");
     }

}
