package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.exceptions.UserException;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.ValidationErrorList;
import org.owasp.esapi.errors.ValidationException;

/**
 * This class provides utility functions for CSRF mitigation
 *
 */
public class CSRFMitigationHelper {

	private MessageDigest messageDigest = null;
	private static Logger lg = null;
	/**
	 * Cookie max age in seconds. It is rewritten on every getInstance call, which is the only way
	 * to reach the instance whose setCSRFToken reads it.
	 */
	private static int csrfTokenMaxAge;
	
	/**
	 * This is a singleton class. 
	 * So having a private constructor.
	 */
	private CSRFMitigationHelper() {
		initializeMessageDigest();
	}
	
	private static class SingletonHolder
	{
		public static final CSRFMitigationHelper instance = new CSRFMitigationHelper();
	}

	/**
	 * Each call re-reads the property and overwrites csrfTokenMaxAge. A missing property gives 30,
	 * and a non-numeric one throws NumberFormatException. The instance itself is built only once,
	 * on first holder access.
	 */
	public static CSRFMitigationHelper getInstance()
	{ 
		String csrfTokenMaxAgeStr = null;
		
		try {
			csrfTokenMaxAgeStr = PropertyReader.getPropertyForContainer("CSRF_TOKEN_VALIDITY_PERIOD");
		} catch (UserException ex) {
//			TBD - log here that property was not found
			csrfTokenMaxAgeStr = "30";
		}
		
		csrfTokenMaxAge = Integer.parseInt(csrfTokenMaxAgeStr);
		
		return SingletonHolder.instance;
	}
	
	/**
	 * Initializes the message digest used for generating the CSRF token
	 */
	private void initializeMessageDigest() {
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex) {
//			This can never occur as MD5 algorithm is present always. Hence ignored
		}
	}
	
	/**
	 * This method validates that the CSRF token sent in request is the same as that in session
	 * @param request
	 * @throws ServletException
	 */
	public static void validateRequest(HttpServletRequest request) throws ServletException {
		boolean validRequest = false;
		String requestMethodType = request.getMethod();
		String CSRFTokenSessionValue = getCSRFTokenSessionValue(request);
		String CSRFTokenRequestValue = getCSRFTokenRequestValue(request);

		// For URIs containing /DM/ the header value replaces the parameter value, even when the
		// header is absent.
		if (request.getRequestURI().contains("/DM/")) {
			CSRFTokenRequestValue = getCSRFTokenRequestValueFromHeader(request);
		}	
		
		/**
		 * 1. If the request method type is GET, then no token need be sent in request. Hence considered a valid request. 
		 * 
		 * 2. If the uri ends with 'addAttachment' / 'updateAttachment', the request is considered valid without a token.
		 * 
		 * 3. Otherwise both the session and request values should match, or both be absent
		 */
		if ("GET".equalsIgnoreCase(requestMethodType) 
				|| request.getRequestURI().endsWith("/addAttachment")
				|| request.getRequestURI().endsWith("/updateAttachment")
				|| ((null == CSRFTokenRequestValue) && (null == CSRFTokenSessionValue))
				|| ((null != CSRFTokenRequestValue) && (null != CSRFTokenSessionValue) && (CSRFTokenSessionValue.equals(CSRFTokenRequestValue)))
			) {
			validRequest = true;
		}
		
		if (!validRequest) {
			throw getInvalidRequestException(request);
		}
			
		return;
	}
	
	private static String getCSRFTokenRequestValueFromHeader(HttpServletRequest request) {
			return request.getHeader("CSRFTOKEN");
	}
	
	/**
	 * This method validates that the CSRF token sent in request is the same as that in session
	 * @param request
	 * @throws ServletException
	 */
	public static void validateRequest(HttpServletRequest request, String CSRFTokenRequestValue) throws ServletException {
		// Unlike the single-argument form, no GET or attachment exemption applies here; only the
		// caller-supplied value is compared.
		boolean validRequest = false;
		String CSRFTokenSessionValue = getCSRFTokenSessionValue(request);

		/**
		 * Both the session and request values should match, or both be absent
		 */
		if (((null == CSRFTokenRequestValue) && (null == CSRFTokenSessionValue))
			|| ((null != CSRFTokenRequestValue) && (null != CSRFTokenSessionValue) && (CSRFTokenSessionValue.equals(CSRFTokenRequestValue)))
			) {
			validRequest = true;
		}
		
		if (!validRequest) {
			throw getInvalidRequestException(request);
		}
			
		return;
	}

	
	public static String getCSRFTokenSessionValue(HttpServletRequest request) {
		String CSRFTokenValue = null;
		// getSession(false) never creates a session; without one the session value is null.
		if (null != request.getSession(false)) {
			CSRFTokenValue = (String) request.getSession(false).getAttribute("CSRFTOKEN");
		}
		return CSRFTokenValue;
	}

	public static String getCSRFTokenRequestValue(HttpServletRequest request) {
		return request.getParameter("CSRFTOKEN");
	}

	public static String getCSRFTokenCookieValue(HttpServletRequest request) {
		String CSRFTokenValue = null;
		Cookie requestCookies[] = request.getCookies();
		
		if ((null != requestCookies) && (requestCookies.length > 0)) {
			// There is no early exit, so when CSRFTOKEN cookies are duplicated the last one wins.
			for (Cookie cookie : requestCookies) {
				if ("CSRFTOKEN".equals(cookie.getName())) {
					CSRFTokenValue = cookie.getValue();
				}
			}
		}
		
		return CSRFTokenValue;
	}
	
	public static String getCSRFTokenCookieValue(HttpURLConnection connection) {
		String CSRFTokenValue = null;
		/**
		 * httpUrlConnection doesn't save the cookies that are recieved in the response of a request
		 * Form the response headers and extract the cookie from there
		 */
		Map<String, List<String>> headers = connection.getHeaderFields();
		List<String> cookieList = headers.get("Set-Cookie");
		
		if (null != cookieList) {
			for (String cookie : cookieList) {
				
				// Keeps only the name=value part before the first ';' and splits on every '='. For
				// example, "CSRFTOKEN=ab12; Path=/" gives ["CSRFTOKEN", "ab12"], and a value
				// holding '=' is cut at it.
				String cookieInfo[] = cookie.split(";")[0].split("=");
				
				if ((null != cookieInfo) 
						&& (cookieInfo.length > 1)
						&& ("CSRFTOKEN".equals(cookieInfo[0]))) {
					CSRFTokenValue = cookieInfo[1].trim();
				}
			}
			
		}	
		return CSRFTokenValue;
	}
	
	/**
	 * This method sets the CSRF token in 
	 * 1. Session with attribute name CSRFTOKEN 
	 * 2. Response has cookie with name CSRFTOKEN and generated value, provided response object is not null
	 * 
	 * @param request
	 * @param response
	 * @param CSRFToken
	 */
	public void setCSRFToken(HttpServletRequest request, HttpServletResponse response, String CSRFToken) {
		HttpSession session = request.getSession(false);
		// Without a session nothing is stored and no cookie is sent.
		if (null != session) {
			session.setAttribute("CSRFTOKEN", CSRFToken);
			if (null != response) {
				Cookie CSRFCookie = new Cookie("CSRFTOKEN", CSRFToken);
				CSRFCookie.setPath(session.getServletContext().getContextPath());
				CSRFCookie.setMaxAge(csrfTokenMaxAge);
				ValidationErrorList errorList = new ValidationErrorList();
				
				ESAPI.validator().getValidInput("cookie name", CSRFCookie.getName(), "HTTPCookieName", 50, false, errorList);
				ESAPI.validator().getValidInput("cookie value", CSRFCookie.getValue(), "HTTPCookieValue", 5000, false, errorList);
					
					// On a validation error the session attribute is already set, but the cookie
					// is not added.
					if (!errorList.isEmpty()) {
						for(ValidationException ex : errorList.errors()) {
					        LogHelper.printErrorTrace(lg, ex);
					    }
					    throw new RuntimeException("Internal error occured while validating cookie");
					}
				response.addCookie(CSRFCookie);					
			}
		}
	}
	
	/**
	 * Generates a new token as the MD5 hash in 32 hex characters
	 * @param sessionId
	 * @return
	 */
	public synchronized String generateCSRFToken(String sessionId, String serverHost, String serverPort) {
		StringBuilder sb1 = new StringBuilder();
		
		sb1.append("CSRFTOKEN").append(new SecureRandom().nextLong()).append(sessionId).append(serverHost).append(serverPort);
        // The digest is shared by all callers, so reset and digest must stay inside this
        // synchronized method.
        messageDigest.reset();
        // getBytes uses the platform default charset.
        byte[] hashBytes = messageDigest.digest(sb1.toString().getBytes());

        StringBuilder sb2 = new StringBuilder();
        // Each of the 16 digest bytes becomes two lowercase hex digits, so byte -1 gives "ff" and
        // the token is 32 characters long.
        for(byte b : hashBytes) {
            sb2.append(String.format("%02x", b));
        }
        
        return(sb2.toString());
	}
	
	public static ServletException getInvalidRequestException(HttpServletRequest request) {
		String clientIP;
		if (null != request.getHeader("X-Forwarded-For")) {
			// Only the first X-Forwarded-For entry is used: "a, b" yields "a".
			clientIP = request.getHeader("X-Forwarded-For").split(",")[0].trim();
		} else {
			clientIP = request.getRemoteAddr();
		}
		String requestURI = request.getRequestURI();
		
		if (null == lg) {
			lg = LogHelper.getLogger(CSRFMitigationHelper.class);
		}	
		
		// The same message id drives both the log entry and the exception text.
		LogHelper.warn(lg, 23000264, requestURI, clientIP);
			
		return (new ServletException(MessageFormatHelper.createFormatedMessage(23000264, new Object[]{requestURI, clientIP})));
	}

}
