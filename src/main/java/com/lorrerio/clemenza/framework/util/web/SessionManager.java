package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.I18NHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.exceptions.SoftBlockException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.ValidationErrorList;
import org.owasp.esapi.errors.ValidationException;

/**
 * The Class SessionManager. Handles the session and session tokens.
 */
public class SessionManager implements HttpSessionManagerIntf
{
     
    /** The manage http session using db. */
    private boolean manageHttpSessionUsingDatabase = false;

    /** The message digest. */
    private MessageDigest messageDigest = null;

    /** The random source for session tokens. */
    private final SecureRandom secureRandom = new SecureRandom();

    /** The logger. */
    private static Logger lg = null;
    
    /** Whether the session token cookie is marked HttpOnly. */
    private static boolean httpOnly = true;

    /**
     * Instantiates a new session manager.
     */
    private SessionManager()
    {
        // The logger must be assigned first because setHTTPOnly logs through it.
        lg = LogHelper.getLogger(SessionManager.class);
        setHTTPOnly();
        setManageHttpSessionUsingDatabase();
        initializeMessageDigest();
    }

    /**
     * The Class SingletonHolder.
     */
    private static class SingletonHolder
    {
        
        /** The Constant instance. */
        public static final SessionManager INSTANCE = new SessionManager();
    }

    /**
     * Gets the single instance of SessionManager.
     *
     * @return single instance of SessionManager
     */
    public static SessionManager getInstance()
    {
        // The holder class defers construction to the first getInstance call, and JVM class
        // initialisation makes it happen once.
        return SessionManager.SingletonHolder.INSTANCE;
    }

    /**
     * Sets the manage http session using database.
     */
    private void setManageHttpSessionUsingDatabase()
    {
        String componentInUse = ConfigDefaults.COMPONENT_IN_USE;
        // Database session handling is on only for these four components; otherwise every
        // delegating method returns false or does nothing.
        if ("WEBSERVICE".equalsIgnoreCase(componentInUse)
            || "WORKFLOW_ENTITY_SERVER".equalsIgnoreCase(componentInUse)
            || "UOS".equalsIgnoreCase(componentInUse) || "COLOCATED".equalsIgnoreCase(componentInUse))
        {
            this.manageHttpSessionUsingDatabase = true;
        }
    }

    /**
     * Initialize message digest.
     */
    private void initializeMessageDigest()
    {
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException ex)
        {

        }
    }
    
    private void setHTTPOnly(){
    	// Only the WORKFLOW_ENTITY_SERVER component reads HTTPONLY; every other component keeps
    	// the default of true. Because httpOnly is static, the value applies to all cookies set
    	// through setSessionToken.
    	if("WORKFLOW_ENTITY_SERVER".equalsIgnoreCase(ConfigDefaults.COMPONENT_IN_USE)){
			String httponly_str="";
			try{
				httponly_str=PropertyReader.getPropertyForService("WorkflowEntity", "HTTPONLY");
				LogHelper.info(lg , 24000104 , "HTTPONLY",  httponly_str);
				// new Boolean(String) is true only for "true" in any case; "yes", "1" or an empty
				// value gives false. If reading the property throws, httpOnly keeps its default of
				// true.
				httpOnly=new Boolean(httponly_str);
			}catch(Exception e){
				LogHelper.error(lg , 23000263 , "HTTPONLY", "true");
				LogHelper.printErrorTrace(lg, e);
			}
		}
    }

    /* (non-Javadoc)
     * @see com.lorrerio.clemenza.framework.util.web.HttpSessionManagerIntf
     * #validateSession(java.lang.String, long)
     */
    /**
     * Validate session.
     *
     * @param sessionToken the session token
     * @param lastUpdatedTimeMillis the last updated time millis
     * @return true, if successful
     * @throws SoftBlockException the soft block exception
     */
    @Override 
    public boolean validateSession(String sessionToken, long lastUpdatedTimeMillis) throws SoftBlockException
    {
        // COLOCATED enables database handling but is excluded from validation here, while saving
        // and removal still delegate for it.
        if (this.manageHttpSessionUsingDatabase && !"COLOCATED".equalsIgnoreCase(ConfigDefaults.COMPONENT_IN_USE))
        {
            return DatabaseSessionManager.getInstance()
                    .validateSession(sessionToken, lastUpdatedTimeMillis);
        }
        // No database based session validation is done here
        return false;
    }

    /* (non-Javadoc)
     * @see com.lorrerio.clemenza.framework.util.web.HttpSessionManagerIntf
     * #validateAndCreateSession(javax.servlet.http.HttpServletRequest)
     */
    @Override 
    public void validateAndCreateSession(HttpServletRequest request) throws SoftBlockException
    {
        if (this.manageHttpSessionUsingDatabase && !"COLOCATED".equalsIgnoreCase(ConfigDefaults.COMPONENT_IN_USE))
        {
            DatabaseSessionManager.getInstance()
                    .validateAndCreateSession(request);
        }
    }

    /* (non-Javadoc)
     * @see com.lorrerio.clemenza.framework.util.web.HttpSessionManagerIntf
     * #saveSession(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override 
    public boolean saveSession(HttpServletRequest request, HttpServletResponse response) 
    {
        if (this.manageHttpSessionUsingDatabase)
        {
            return DatabaseSessionManager.getInstance()
                    .saveSession(request, response);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.lorrerio.clemenza.framework.util.web.HttpSessionManagerIntf
     * #saveSession
     * (java.lang.String, java.lang.String, com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo, boolean, java.util.Locale,
     * java.sql.Timestamp, java.lang.String, int)
     */
    @Override
    public boolean saveSession(String sessionToken, String csrfToken, UserConnectionInfo userConnInfo, boolean clientCertAuth, Locale clientLocale, Timestamp creationTime, String clientIP, int sessionTimeout) 
    {
        if (this.manageHttpSessionUsingDatabase)
        {
            return DatabaseSessionManager.getInstance()
                    .saveSession(sessionToken, csrfToken, userConnInfo, clientCertAuth, clientLocale, creationTime, clientIP, sessionTimeout);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.lorrerio.clemenza.framework.util.web.HttpSessionManagerIntf
     * #removeSession(java.lang.String, boolean)
     */
    @Override 
    public boolean removeSession(String sessionToken, boolean isTimedout)
    {
        if (this.manageHttpSessionUsingDatabase)
        {
            return DatabaseSessionManager.getInstance()
                    .removeSession(sessionToken, isTimedout);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.lorrerio.clemenza.framework.util.web.HttpSessionManagerIntf#removeStaleSessions()
     */
    @Override 
    public boolean removeStaleSessions()
    {
        if (this.manageHttpSessionUsingDatabase)
        {
            return DatabaseSessionManager.getInstance()
                .removeStaleSessions();
        }
        return false;
    }
    
    /**
     * Gets the client locale. Finds the preferred locale among all the
     * accepted and supported locales in the client, and returns it. If
     * none of the accepted locales are supported by the server, it returns the default locale
     *
     * @param request the request
     * @return the client locale
     */
    public static Locale getClientLocale(HttpServletRequest request)
    {
        String acceptedLocales = request.getHeader("Accept-Language");
        Locale clientLocale = I18NHelper.getInstance()
                .getClientLocale(acceptedLocales);
        List<Locale> supportedLocaleList = I18NHelper.getSupportedLocales();
        // A locale not in the supported list is replaced by the default locale.
        if (!supportedLocaleList.contains(clientLocale))
        {
            clientLocale = I18NHelper.getDefaultLocale();
        }
        return clientLocale;
    }

    /**
     * Gets the session token cookie value. Returns null if the cookie is
     * not present or if it cannot be found
     *
     * @param request the request
     * @return the session token cookie value
     */
    public static String getSessionTokenCookieValue(HttpServletRequest request)
    {
        String sessionTokenValue = null;
        Cookie[] requestCookies = request.getCookies();
        // getCookies returns null when the request has no cookies.
        if (null != requestCookies && requestCookies.length > 0)
        {
            for (Cookie cookie : requestCookies)
            {
                // If several cookies carry this name, the value of the last one wins.
                if ("VISTAARAUTHTOKEN".equals(cookie.getName()))
                {
                    sessionTokenValue = cookie.getValue();
                }
            }
        }
        return sessionTokenValue;
    }

    /**
     * Sets the session token. This will set the session token as a
     * cookie in the response object and as a attribute in the session
     * object
     *
     * @param session the session
     * @param response the response
     * @param sessionToken the session token
     */
    public static void setSessionToken(HttpSession session, HttpServletResponse response, String sessionToken)
    {
        // With a null response nothing is done, not even storing the token in the session.
        if (null != response)
        {
            Cookie cookie = new Cookie("VISTAARAUTHTOKEN", sessionToken);
	        /* Set HttpOnly property; in Workflow EntityServer mode it is based upon the
	         * HTTPONLY flag in the Workflow Entity Server properties, otherwise it is enabled.
	         */  
			cookie.setHttpOnly(httpOnly);
			// Secure is always set, so browsers send the cookie back only over HTTPS.
			cookie.setSecure(true);
	        if (null != session){
	        	// The session attribute is written before validation, so it stays set even when
	        	// the cookie is rejected below.
	        	session.setAttribute("VISTAARAUTHTOKEN", sessionToken);
	        	// Without a servlet context the cookie path is left unset.
	        	if(session.getServletContext()!=null){
	        		cookie.setPath(session.getServletContext().getContextPath());
	        	}
	        }
	        // Name and value are checked against the ESAPI HTTPCookieName and HTTPCookieValue
	        // rules with limits of 50 and 5000 characters and no nulls; any error is logged and
	        // thrown before addCookie, so no cookie is sent.
	        ValidationErrorList errorList = new ValidationErrorList();
	        ESAPI.validator().getValidInput("cookie name", cookie.getName(),"HTTPCookieName", 50, false, errorList);
	        ESAPI.validator().getValidInput("cookie value", cookie.getValue(),"HTTPCookieValue", 5000, false, errorList);
	        if (!errorList.isEmpty()) 
	        {
	        	for (ValidationException ex : errorList.errors()){
	              LogHelper.printErrorTrace(lg, ex);
	        	}
	        	throw new RuntimeException("Internal error occured while validating cookie");
	        }
            response.addCookie(cookie); 
        }
    }

    /**
     * Generate session token.
     *
     * @param jSessionId the j session id
     * @param serverHost the server host
     * @param serverPort the server port
     * @return the string
     */
    public synchronized String generateSessionToken(String jSessionId, String serverHost, String serverPort)
    {
        byte[] randomBytes = new byte[32];
        this.secureRandom.nextBytes(randomBytes);
        StringBuilder sb1 = new StringBuilder();
        for (byte randomByte : randomBytes)
        {
            // "%02x" on a byte yields two hex digits even for negatives, e.g. -1 gives "ff", so 32
            // bytes give 64 characters.
            sb1.append(String.format("%02x", randomByte));
        }
        // The session id, host and port are appended after the random part and hashed together
        // with it.
        sb1.append(jSessionId)
                .append(serverHost)
                .append(serverPort);
        // The digest instance is shared, which is why the method is synchronized and the digest is
        // reset before each use.
        this.messageDigest.reset();
        // getBytes uses the platform default charset. The 16-byte digest becomes a 32-character
        // hex token.
        byte[] hashBytes = this.messageDigest.digest(sb1.toString()
                .getBytes());
        StringBuilder sb2 = new StringBuilder();
        for (byte hashByte : hashBytes)
        {
            sb2.append(String.format("%02x", hashByte));
        }
        return sb2.toString();
    }
}
