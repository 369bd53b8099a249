/*
 * This servlet filter authenticates users through a reference number, REF. For a session without
 * USERNAME, it redirects to the IDPServerLocation property with the current URL appended when no
 * REF exists yet. Once a REF is known, it sends the REF over HTTPS to SPServerLocation, passing
 * the ping.* properties as headers, and takes the username from the subject field of the reply.
 * The username is kept in the session and copied into each request, so later requests skip the
 * lookup. Settings live in the ConfigurationProperty singleton shared with TokenLogoutFilter, so
 * an init method must run before doFilter.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.util.I18NHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.ntlm.util.ConfigurationProperty;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class TokenFilter implements Filter, LorrerioLoginFilter
{
	/** The logger. */
	private static final Logger lg = LogHelper.getLogger(TokenFilter.class);
	 
	private static Hashtable userMapping = new Hashtable();
	 
	@Override
	 public void destroy() {
	 }	
	
	@Override
	 public void init(FilterConfig filterConfig) throws ServletException
	 {
		 // Copies every init parameter into ConfigurationProperty; a failure on one parameter is
		 // logged and the loop goes on with the rest.
		 Enumeration enumParamNames = filterConfig.getInitParameterNames();
		 while (enumParamNames.hasMoreElements()) 
		 {
			String paramName = (String) enumParamNames.nextElement();
			LogHelper.debug(lg, "Reading filter's intialization parameter : " + paramName);
			try
			{
				if("ping.pwd".equals(paramName))
				{
					// ping.pwd arrives encrypted and is stored decrypted under the same name,
					// which is what extractUserDetails later reads.
					String decryptedServicePassword = PropertyFetchMethodFactory.getPropertyFetchMethod().
							getPropertyFetcher()
							.getDecryptedPropertyValue("ping.pwd", filterConfig.getInitParameter(paramName));
					ConfigurationProperty.getInstance().
							addProperty(paramName, decryptedServicePassword);
				}
				else
				{
					ConfigurationProperty.getInstance().
						addProperty(paramName, filterConfig.getInitParameter(paramName));
				}
			}
			catch(Exception ex)
			{
				LogHelper.printErrorTrace(lg, ex);
			}
		}
	 }
	 
	 @Override
	 public void doFilter(ServletRequest sRequest, ServletResponse sResponse, FilterChain filterChain)
	 throws IOException, ServletException, IllegalStateException
	 {
		// The casts are unconditional, so a non-HTTP request throws ClassCastException.
		HttpServletRequest serRequest = (HttpServletRequest) sRequest;
		HttpServletResponse serResponse = (HttpServletResponse) sResponse;
		
		// getSession() creates a session when none exists, so every request through this filter
		// ends up with one.
		HttpSession httpSession = serRequest.getSession();
		
		String acceptedLocales = serRequest.getHeader("Accept-Language");
		Locale ClientLocale = I18NHelper.getInstance().getClientLocale(acceptedLocales);
		// The request attribute named Accept-Language holds the resolved Locale, not the raw
		// header string.
		serRequest.setAttribute("Accept-Language", ClientLocale);
		 
		 // An unauthenticated request has three outcomes: mode=postLogout passes through without a
		 // username, a missing REF redirects, and a known REF triggers the lookup.
		 if (httpSession.getAttribute("USERNAME") == null) 
		 {
			 // We want to reach LogoFilter page. So no redirection is needed.
			 // In the above filter,request and httpSession.getAttribue("USERNAME");will be ends on there.
			 String mode = serRequest.getParameter("mode");
			 if("postLogout".equalsIgnoreCase(mode))
			 {
				 
			 }
			 else
			 {
				 String refNo = extractRefNo(serRequest);
				 
				 if (refNo == null) 
				 {
					 // The target is the property followed by the request URL without its query
					 // string: property "P" and URL "U" give "PU".
					 String IDPServerLocation = ConfigurationProperty.getInstance()
					 							.getProperty("IDPServerLocation")
					 							+ serRequest.getRequestURL();
					 // The session is invalidated before the redirect, so no stale REF or
					 // attributes survive into the next visit.
					 httpSession.invalidate();
					 
					 HttpServletResponse seRes = serResponse;
					 if (serRequest.getQueryString() == null) 
					 {
						 seRes.sendRedirect(IDPServerLocation);
					 } 
					 else 
					 {
						 // The whole query string is URL-encoded as one value, so a=1&b=2 is sent
						 // as a%3D1%26b%3D2.
						 seRes.sendRedirect(IDPServerLocation + '?' + 
							 URLEncoder.encode(serRequest.getQueryString(), "UTF-8"));
					 }
					 // A null response marks the request as already answered, so the chain call at
					 // the end is skipped.
					 serResponse = null;
				 }
				 else
				 {
                     String username = null;
                     try 
                     {
                         // Any exception from the lookup is logged through java.util.logging and
                         // leaves username null.
                         username = extractUserDetails(refNo);
                         if(username != null && !username.equals("")){
                             httpSession.setAttribute("USERNAME", username);
                             sRequest.setAttribute("USERNAME", username);
                         }
                     } catch (Exception ex) 
                     {
                        java.util.logging.Logger.getLogger(TokenFilter.class.getName()).log(Level.SEVERE, null, ex);
                     }
                     // Removing REF means the next request redirects to IDPServerLocation again
                     // instead of reusing the same REF.
                     if(username == null || username.equals(""))
                     {
                         httpSession.removeAttribute("REF");
                         serResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                         serResponse = null;
                     }
				 }	
			 }
		 }
		 else 
		 {
			 // Already authenticated: the session's username is copied into the request for
			 // downstream code.
			 sRequest.setAttribute("USERNAME", httpSession.getAttribute("USERNAME"));
		 }
		 if(serResponse != null)
		 {
			 filterChain.doFilter(serRequest, serResponse);
		 }
	 }
	 
	 @Override
	 public void init(Map configParameters) throws UserException, 
	 	   BadInputParamException, ResourceNotAvailableException 
	 {
			// Same handling as the FilterConfig init, but an exception ends the loop and reaches
			// the caller, so later entries are not stored.
			Iterator iterator = configParameters.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry)iterator.next();
				LogHelper.debug(lg, "Reading filter's intialization parameter : " + mapEntry.getKey());
				if("ping.pwd".equals((String)mapEntry.getKey()))
				{
					String decryptedServicePassword = PropertyFetchMethodFactory.getPropertyFetchMethod().
							getPropertyFetcher()
							.getDecryptedPropertyValue("ping.pwd", (String)mapEntry.getValue());
					ConfigurationProperty.getInstance().
							addProperty((String)mapEntry.getKey(), decryptedServicePassword);
				}
				else
				{
					ConfigurationProperty.getInstance().
						addProperty((String)mapEntry.getKey(), (String)mapEntry.getValue());
				}
			}
	}
	 
	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response)
 		throws ServletException {
		
	}
	 
	 /**
	  * A REF query parameter is copied into the session only when the session has none, so an
	  * existing session REF wins over a new parameter. Returns the session's REF, or null when
	  * neither is present.
	  */
	 public static String extractRefNo(HttpServletRequest serRequest) {
		 String refValue = null;
		 HttpSession httpSession = serRequest.getSession();
		 if (httpSession.getAttribute("REF") == null &&
				 serRequest.getParameter("REF") != null) 
		 {
			 refValue = serRequest.getParameter("REF").toString();
			 httpSession.setAttribute("REF", refValue);
		 }
		 
		 if (httpSession.getAttribute("REF") != null) {
			 return httpSession.getAttribute("REF").toString();
		 }
		 return null;
	 }
	 
	 /**
	  * Requests SPServerLocation + "?REF=" + the URL-encoded refNo, so "a b" is sent as a+b. The
	  * four listed exceptions are logged and leave userDetails empty, so the method then returns
	  * null.
	  */
	 private static String extractUserDetails(String refNo) 
	 {
		 	String userInfo = "";
		 	Hashtable userDetails = new Hashtable();
		 	String SPServerLocation = ConfigurationProperty.getInstance()
                       .getProperty("SPServerLocation") 
		 							+ '?' + "REF" 
		 							+ '=';
		 
		 	String username = ConfigurationProperty.getInstance()
										.getProperty("ping.uname");
		 	String password = ConfigurationProperty.getInstance()
										.getProperty("ping.pwd");
			String instanceID = ConfigurationProperty.getInstance()
										.getProperty("ping.instanceId");
		 	
		 HttpsURLConnection httpsURLConn;
		 try 
		 {
			 // default trust managers: the server certificate is validated
			 SSLContext sslContext = SSLContext.getInstance("TLS");
			 // Null arguments select the JSSE default key managers, trust managers and random
			 // source.
			 sslContext.init(null, null, null);
			 SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			 URL pickURL = new URL(SPServerLocation + URLEncoder.encode(refNo, "UTF-8"));
			 URLConnection urlConn = pickURL.openConnection();
			 urlConn.setUseCaches(false);

			 // When SPServerLocation is not https, this cast throws ClassCastException, which is
			 // not caught here and reaches doFilter's catch.
			 httpsURLConn = (HttpsURLConnection) urlConn;
			 httpsURLConn.setSSLSocketFactory(socketFactory);
			 urlConn.setRequestProperty("ping.uname", username);
			 urlConn.setRequestProperty("ping.pwd", password);
			 urlConn.setRequestProperty("ping.instanceId", instanceID);

			 // getContentEncoding opens the connection, so the request headers must be set before
			 // it. The Content-Encoding header is used as the charset when present, otherwise
			 // UTF-8.
			 String encoding = urlConn.getContentEncoding();
			 if(encoding == null)
			 {
				 encoding = "UTF-8";
			 }
			 InputStream is = urlConn.getInputStream();
			 Scanner sc = new Scanner(is, encoding);
			 // The \A delimiter makes next() return the whole body as one token; an empty body
			 // throws NoSuchElementException, which is not caught here.
			 userInfo = sc.useDelimiter("\\A").next();
		     convertUserDetailsToHashMap(userInfo, userDetails);
			}	
		 catch (MalformedURLException e) {
			 LogHelper.printErrorTrace(lg, e);
		 }
		 catch (NoSuchAlgorithmException e) {
			 LogHelper.printErrorTrace(lg, e);
		 }
		 catch (KeyManagementException e) {
			 LogHelper.printErrorTrace(lg, e);
		 }
		 catch (IOException e) {
			 LogHelper.printErrorTrace(lg, e);
		 }
		 
		 // The username is the text after the last colon of subject: "a:b:jdoe" gives "jdoe", and
		 // a value without a colon is returned whole.
		 String subjectValue = (String)userDetails.get("subject");
		 if (subjectValue == null) {
			 return null;
		 }
		 String[] subject = subjectValue.split(":");
		 String userName = subject[subject.length - 1];
		 return userName;
	 }
	 
	 private static void convertUserDetailsToHashMap(String userInfo){
		 convertUserDetailsToHashMap(userInfo, userMapping);
	 }
	 
	 /**
	  * Parses a flat object of string pairs by cutting two characters from each end and splitting
	  * on "," and then on ":". {"subject":"x:jdoe"} yields subject -> x:jdoe. A pair without ":"
	  * throws ArrayIndexOutOfBoundsException, and input shorter than four characters throws
	  * StringIndexOutOfBoundsException.
	  */
	 private static void convertUserDetailsToHashMap(String userInfo, Map target){
		 String[] maps = userInfo.substring(2, userInfo.length() - 2).split("\",\"");
		 for (int i = 0; i < maps.length; i++) {
			 String[] KeyValue = maps[i].split("\":\"");
			 target.put(KeyValue[0], KeyValue[1]);
		 }
	 }
}
