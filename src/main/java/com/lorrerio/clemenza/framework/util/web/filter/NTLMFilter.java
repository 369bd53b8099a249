/*
 * Servlet filter that requires NTLM login, running the three-message challenge-response handshake
 * over HTTP and keeping the authenticated user in the session under USERNAME. doFilter first calls
 * handleRequest, which forwards requests whose session already holds a user. When handleRequest
 * reports the request unhandled, performNTLMAuthentication decodes the Authorization token and
 * passes it to an NtlmSecurityProvider. That provider is pooled per client address and port, and
 * the filter answers with 401 challenges until the handshake completes, then calls handleRequest
 * again. Session attributes carry state between requests: the user, Authentication-Status, failure
 * ATTEMPTS, the last Type 2 challenge and the progress of a "login as different user" request.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.util.I18NHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.ntlm.NtlmSecurityProvider;
import com.lorrerio.framework.ntlm.util.ConfigurationProperty;
import com.lorrerio.framework.ntlm.util.SessionMap;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.dcerpc.DcerpcException;
import jcifs.util.Base64;

import org.apache.log4j.Logger;

/**
 * A utility class which authenticates a User in WIndows NTLM domain
 * 
 */
public class NTLMFilter implements Filter, LorrerioLoginFilter{

       /**
        * Key under which the authenticated user is kept in the session and, for downstream
        * components, copied onto the request.
        */
       protected static final String USERNAME = "USERNAME";
       /**
        * Expiration passed to the SessionMap behind AuthContextPool; its unit is the one
        * SessionMap uses.
        */
       private final static long EXPIRATION_TIME = 60; //sessionmap
       private final static long PERIOD = 30;
       /**
        * Handshakes in progress, keyed by getConnectionID; created once by
        * setNTLMConfigurationProperties.
        */
       private AuthContextPool authContxtPool = null;
       /**
        * Static, so one logger is shared by all instances and set by either init method.
        */
       private static Logger lg = null;
       public void destroy() {
                   // nothing to destroy
       }
                 
       public void init(FilterConfig filterConfig) throws ServletException {
    	   lg = LogHelper.getLogger(NTLMFilter.class);
           HashMap mapInitParam = new HashMap();
           // Every init parameter is copied as a String into the map that becomes the NTLM
           // configuration.
           Enumeration enumParamNames = filterConfig.getInitParameterNames();
           while (enumParamNames.hasMoreElements()){
                       String  paramName= (String)enumParamNames.nextElement();
                       LogHelper.debug(lg, "Reading filter's intialization parameter:" + paramName);
                       mapInitParam.put(paramName,filterConfig.getInitParameter(paramName));
           }
           
           setNTLMConfigurationProperties(mapInitParam);
       }

   	public void doFilter(ServletRequest serRequest, ServletResponse serResponse, FilterChain filterChain
   					 ) throws IOException, ServletException {
                   // handleRequest returns false when the session has no user or a different-user
                   // login was just requested. Only then does the handshake step run, and
                   // handleRequest is retried so a handshake that completes on this request
                   // forwards it at once.
                   if (!handleRequest((HttpServletRequest)serRequest, (HttpServletResponse)serResponse, filterChain))
                   {
                               performNTLMAuthentication(serRequest, serResponse);
                               handleRequest((HttpServletRequest)serRequest, (HttpServletResponse)serResponse, filterChain);
                   } 
               }

   		protected final void setNTLMConfigurationProperties(HashMap ntlmConfigProperty)
   		{
   			// Only the first call creates the pool and publishes the configuration; later calls on
   			// the same instance change neither.
   			if(authContxtPool == null){
   					authContxtPool = new AuthContextPool(EXPIRATION_TIME, PERIOD);
   					ConfigurationProperty.getInstance().setMap(ntlmConfigProperty);
   			}
   		}
   
   		
   	/**
   	 * The first handshake completed after a different-user request does not count. "requested"
   	 * becomes "handled", sameUser becomes "false" and false is returned, so checkAuthentication
   	 * drops that user and the client is challenged again. Any other state returns true.
   	 */
   	private boolean handleLoginAsDifferentUser(HttpServletRequest serRequest) {
           HttpSession httpSession = serRequest.getSession(false);
           String loginAsDifferentUser = (String)httpSession.getAttribute("loginasdifferentUser");
           if (loginAsDifferentUser != null &&  loginAsDifferentUser.equals("requested")){
               httpSession.setAttribute("loginasdifferentUser", "handled");
               httpSession.setAttribute("sameUser", "false");
               return false;
           }
           return true;
       }
   		
   		/**
   		 * Recovers from a failed handshake step: resets this connection's provider, clears the
   		 * user and status, closes a pending different-user request, counts the failure, sends a
   		 * plain NTLM 401, then logs.
   		 */
   		protected void handleException(Exception ex, HttpServletRequest serRequest, HttpServletResponse serResponse) {
   			HttpSession httpSession = serRequest.getSession(false);
   			   getSecurityProvider(serRequest).resetState();

   			   httpSession.removeAttribute(USERNAME);
   			   httpSession.setAttribute("sameUser", "false");
   			   httpSession.removeAttribute("Authentication-Status");
   			 if(httpSession.getAttribute("loginasdifferentUser") != null)
   				 httpSession.setAttribute("loginasdifferentUser", "handled");
   			   // Counted before the 401 is built, so this failure already decides whether NTLM is
   			   // offered. The first and second failures still send the header; the third does not.
   			   updateAttemptsInSession(serRequest);
   			    setNTLMAuthenticationHeader(serRequest, serResponse, null);
   			    LogHelper.printErrorTrace(lg, ex);
   		}
   		
   		
   		/**
   		 * Writes a 401. With no token it offers plain NTLM and a localized HTML message. With a
   		 * token (the challenge) it sends "NTLM " plus the token's Base64 and an empty body, and
   		 * keeps the token in the session for sendType2Message.
   		 */
   		protected final void setNTLMAuthenticationHeader(ServletRequest serRequest, HttpServletResponse serResponse, byte[] authorizationHeader)
   		{
   		        try
   		        {
   		                if(authorizationHeader == null)
   		                {
   		                        serResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
   		                       
   		                        Integer attempts = (Integer)((HttpServletRequest)serRequest).getSession(false).getAttribute("ATTEMPTS");
   		                        
   		                        // Example: ATTEMPTS absent, 1 or 2 offers NTLM. At 3 or more the
   		                        // header is left out, so the client receives only the message page
   		                        // with no new NTLM prompt.
   		                        if( attempts == null || attempts.intValue()<3)
   		                        	serResponse.setHeader("WWW-Authenticate", "NTLM");

   		                        HttpSession httpSession = ((HttpServletRequest)serRequest).getSession(false);
   		                        // The locale is resolved from the Accept-Language header once and
   		                        // cached in the session under the same name, and later responses
   		                        // reuse it.
   		                        Object cLocale =  httpSession.getAttribute("Accept-Language");
   		                        Locale clientLocale;
   		                        if(cLocale == null)
   		                        {
   		                        	String acceptedLocales = ((HttpServletRequest)serRequest).getHeader("Accept-Language"); 
   		                        	clientLocale = I18NHelper.getInstance().getClientLocale(acceptedLocales);
   		                        	((HttpServletRequest)serRequest).getSession(false).setAttribute("Accept-Language",clientLocale);
   		                        }
   		                        else
   		                        {
   		                        	clientLocale =  (Locale) cLocale;
   		                        }
   		                        
   		                        serResponse.setContentType("text/html");
   		                        serResponse.setCharacterEncoding("UTF-8");

   		                        ServletOutputStream os = serResponse.getOutputStream();

   		                        // Which message id is shown depends only on whether
   		                        // isLorrerioAuthenticationFailure is present in the session.
   		                        if(httpSession.getAttribute("isLorrerioAuthenticationFailure") == null)
   		                        { 
                                   os.println(getMessage(23000190, clientLocale));
   		                        }
   		                        else
   		                        {
                                   os.println(getMessage(23000222, clientLocale));
   		                        }

   		                        os.close();
                               serResponse.flushBuffer();
   		                }
   		                else
   		                {
   		                	((HttpServletRequest)serRequest).getSession(false).setAttribute("Type2_Message", authorizationHeader);
   		                        serResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);

   		                        // Example: token bytes {1,2,3} encode to "AQID", giving the header
   		                        // "NTLM AQID".
   		                        String header = "NTLM " + Base64.encode(authorizationHeader);

   		                        serResponse.setHeader("WWW-Authenticate", header);

   		                        serResponse.setContentLength(0);

   		                        serResponse.flushBuffer();
   		                }
   		        }
   		        catch(IOException ioe)
   		        {
   		                ioe.printStackTrace();
   		        }
   		}
   		
   		
   		/**
   		 * Returns this connection's provider, creating and pooling one on first use. Locking the
   		 * pool makes lookup and insert one step, so concurrent requests from the same address and
   		 * port share a provider. Returns null when no connection id can be built.
   		 */
   		protected final NtlmSecurityProvider getSecurityProvider(HttpServletRequest serRequest) {
   			try{
   				String connectionID = getConnectionID(serRequest);
   				synchronized(authContxtPool){

   					NtlmSecurityProvider ntlmSecProvider = (NtlmSecurityProvider)authContxtPool.get(connectionID);
   					if(ntlmSecProvider == null){
   							ntlmSecProvider = new NtlmSecurityProvider();
   							authContxtPool.put(connectionID, ntlmSecProvider);
   					}
   					return ntlmSecProvider;
   				}
   			}
   			catch(IOException ex){
   				ex.printStackTrace();
   				return null;
   			}
   		}
   			
   		protected final String getConnectionID(HttpServletRequest serRequest) throws IOException{

   			String remoteAddress = serRequest.getRemoteAddr();
   			String connectionID;
   			int remotePort = serRequest.getRemotePort(); 
   			if(remotePort < 1)
   			{
   				Object remotePortAttribute = serRequest.getAttribute("REMOTE_PORT");
   				if(remotePortAttribute == null)
   					throw new IOException("Remote Port is less than 1");

   				String strRemotePort = remotePortAttribute.toString();

   				remotePort = Integer.parseInt(strRemotePort);
   			}
   			connectionID =  remoteAddress + ":" + remotePort;
   			return connectionID;
   		}
   		
   		/**
   		 * Passes the client's NTLM token to the security provider of this connection.
   		 * Once the handshake is complete, stores the user in the session.
   		 * 
   		 * @return the next challenge token, or null when none is to be sent
   		 */
   		private byte[] checkAuthentication(HttpServletRequest serRequest,HttpServletResponse serResponse, byte[] authorizationHeader ) throws Exception
   		{
   			try {
   					NtlmSecurityProvider ntlmSecProvider = getSecurityProvider(serRequest);
   			            // The provider consumes the client's token and returns the token to answer
   			            // with, which replaces the input.
   			            authorizationHeader = ntlmSecProvider.acceptSecutiryContext(authorizationHeader);
   	               if(ntlmSecProvider.isComplete())
   	               {
   	                    HttpSession httpSession = serRequest.getSession(false);
   	                    httpSession.setAttribute(USERNAME, ntlmSecProvider.getUserDetail());
   	                    // false means this is the first handshake after a different-user request.
   	                    // The user is dropped, and the null token makes performNTLMAuthentication
   	                    // send a plain NTLM 401 that starts a new handshake.
   	                    if( handleLoginAsDifferentUser( serRequest) )
   	                    {
   	                        httpSession.setAttribute("Authentication-Status", "true");
   	                        LogHelper.debug(lg,ntlmSecProvider.getUserDetail() + " Authenticated");
   	                    }
   	                    else
   	                    {
   	                        httpSession.removeAttribute(USERNAME);
   	                        authorizationHeader= null;
   	                    }
   	                    // The finished provider leaves the pool, so the next handshake on this
   	                    // connection gets a new one from getSecurityProvider.
   	                    authContxtPool.remove(getConnectionID(serRequest));
   	               }
   	              return authorizationHeader;
   			}
   			catch(DcerpcException dceRpc)
   			{
   				throw dceRpc;
   			}
   			catch(IOException ioe)
   			{
   				throw ioe;
   			}
   			catch(Exception ex)
   			{
   				throw ex;
   			}
   		}
   		
   		/**
   		 * Runs one handshake step and relies on the session created by handleRequest, since every
   		 * lookup uses getSession(false). Sequence: no Authorization gets 401 NTLM; a Type 1 token
   		 * gets 401 with the challenge; a Type 3 token completes the provider, sets
   		 * Authentication-Status and writes nothing. Any exception goes to handleException.
   		 */
   		protected final void performNTLMAuthentication(ServletRequest sRequest, ServletResponse sResponse) 
   		{
   			
   				byte[] authorizationHeader=null;
   				HttpServletRequest serRequest = (HttpServletRequest)sRequest;
   				HttpServletResponse serResponse = (HttpServletResponse)sResponse;

   				serRequest.getSession(false);

   				try
   				{
   					authorizationHeader = getAuthorizationHeader(serRequest);
   					if(authorizationHeader == null)
   					{
   						setNTLMAuthenticationHeader(serRequest, serResponse, authorizationHeader );
   						return;
   					}
   					authorizationHeader=checkAuthentication(serRequest, serResponse, authorizationHeader );
   					// Nothing is written once the user is authenticated, leaving the response to
   					// the chain through doFilter's second handleRequest.
   					if( serRequest.getSession(false).getAttribute("Authentication-Status") == null)
   					{
   							setNTLMAuthenticationHeader(serRequest, serResponse, authorizationHeader);
   					}
   				}
   				catch(DcerpcException dceRpc)
   				{
   					handleException(dceRpc, serRequest, serResponse);
   				}
   				catch(IOException ioe)
   				{
   					 handleException(ioe, serRequest, serResponse);
   				}
   				catch(Exception ex)
   				{
   					 handleException(ex, serRequest, serResponse);
   				}
   		}
   		
   		/**
   		 * Decodes the Base64 after the five characters "NTLM " of the Authorization header. Any
   		 * other scheme, or no header, gives null.
   		 */
   		public byte[] getAuthorizationHeader(HttpServletRequest serRequest)
   		{
   				String header = serRequest.getHeader( "Authorization"); 
   				 
   		        if( header != null && header.startsWith( "NTLM"))
   		       		return Base64.decode( header.substring( 5 ));
   		        else
   		        	return null;       
   		}
   		
   		
   		
   		/**
   		 * Counts failures in ATTEMPTS, starting from 0 when absent, so the first failure stores 1.
   		 * Nothing in this class resets it.
   		 */
   		protected final void updateAttemptsInSession(HttpServletRequest serRequest) {
   			HttpSession httpSession = serRequest.getSession(false);
   			Integer attempts =(Integer)httpSession.getAttribute("ATTEMPTS");
   			if(attempts == null)
   				attempts = new Integer(0);
   			Integer integer = attempts;
   			attempts = Integer.valueOf(attempts.intValue()+1);
   			httpSession.setAttribute("ATTEMPTS", attempts);
   		}
   		
   		/**
   		 * Expiring map of providers in progress. dispose releases a provider's resources and
   		 * ignores values of any other type.
   		 */
   		class AuthContextPool<K,V> extends SessionMap<K,V>
   		{
   			public AuthContextPool( long expiration, long period )
   			{
   				super("LorrerioNTLMSecurityProvider: AuthContextPool", expiration, period); 
   			}
   			protected void dispose( V val )
   			{
   				if( val instanceof NtlmSecurityProvider ){
   							NtlmSecurityProvider ntlmSecurityProvider = (NtlmSecurityProvider)val;
   							if(ntlmSecurityProvider != null)
   									ntlmSecurityProvider.dispose();
   				}
   			}
   		}
   		
   		/**
   		 * Re-sends the challenge last stored in the session by setNTLMAuthenticationHeader as a
   		 * 401 with an empty body, without consulting the provider.
   		 */
   		protected void sendType2Message(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
   		{
   			
   			HttpSession session = httpRequest.getSession(false);
   			byte[] authorizationHeader = (byte[])(byte[])session.getAttribute("Type2_Message");
   			
   			 try
   		     {
   		                   
   		           httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);

   		           String header ="NTLM " + Base64.encode(authorizationHeader);

   		           httpResponse.setHeader("WWW-Authenticate", header);

   		           httpResponse.setContentLength(0);
   		           httpResponse.flushBuffer();
   		     }
   		     catch(IOException e)
   		     {
   		                    e.printStackTrace();
   		     }
   		}
   		//Type1 message has message[8] == 1
   		//Type2 message has message[8] == 2
   		//Type3 message has message[8] == 3
   		public boolean isType1Message(byte[] src)
   		{
   			if(src == null || src[8] != 1)
   				return false;
   			return true;
   		}
   		
   		public String getMessage( int messageId ,Locale clientLocale)
   		{
   			return MessageFormatHelper.getUIMessage( messageId, clientLocale);
   		}
   		
   		/**
	     * This method is used when called as a LorrerioLoginFilter.
	     */
	    public void init(Map configParameters) throws UserException, BadInputParamException, ResourceNotAvailableException {
	    	lg = LogHelper.getLogger(NTLMFilter.class);
	    	// The caller's map gets the decrypted servicePassword in place of the configured
	    	// value. It must be a HashMap, because of the cast below.
	    	String decryptedServicePassword = PropertyFetchMethodFactory.getPropertyFetchMethod().getPropertyFetcher().getDecryptedPropertyValue("servicePassword", (String) configParameters.get("servicePassword"));
	    	configParameters.put("servicePassword", decryptedServicePassword);
	    	setNTLMConfigurationProperties((HashMap)configParameters);
	    }

	    /**
	     * This method is used when called as a LorrerioLoginFilter.
	     */
		public void doFilter(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		}
		
		/**
	     * This method helps to handle the request for the Authentication filters.
	     */
	    
	    private boolean handleRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain  filterChain )
	    {
	                boolean bCallFiltered = false;
                    
	                try
	                {
	                        // getSession(true) guarantees a session, which the NTLM methods later
	                        // read through getSession(false).
	                        HttpSession httpSession = httpServletRequest.getSession(true);
	                        
	                        // Sessions flagged by client-certificate authentication skip NTLM and
	                        // go straight down the chain.
	                        if( null != httpSession.getAttribute("CLIENT_CERT_AUTH") &&  (Boolean)(httpSession.getAttribute("CLIENT_CERT_AUTH")))
	                        {
	                            bCallFiltered = true;
	                            filterChain.doFilter( httpServletRequest, httpServletResponse );
	                            return bCallFiltered;
	                        }
	                        
	                        String diffUserParam  = httpServletRequest.getParameter( "loginasdifferentUser" );
	                        String diffUserAttrib = (String)httpSession.getAttribute( "loginasdifferentUser" );

	                        // A different-user login (parameter "true" or "always") starts only
	                        // when none is in progress. The session is marked "requested", the
	                        // user and status are dropped, and false makes doFilter run a new
	                        // handshake.
	                        if(diffUserParam != null && ( diffUserParam.equals("true") 
	                                        ||  diffUserParam.equals(  "always" )) && diffUserAttrib == null )
	                        {
	                                httpServletRequest.removeAttribute("loginasdifferentUser");
	                                httpSession.setAttribute( "loginasdifferentUser", "requested" );
	                               httpSession.removeAttribute(USERNAME);
	                               httpSession.removeAttribute("Authentication-Status");
	                                return bCallFiltered;    
	                        }

	                        // No user in the session means not authenticated, so false makes
	                        // doFilter start or continue the handshake.
	                        if( httpSession.getAttribute(USERNAME) == null )
	                                return bCallFiltered;
	                        // With "always", the marker is cleared once a user is in place, so the
	                        // next request carrying the parameter forces another login.
	                        if( diffUserParam != null && diffUserParam.equals( "always" ))
	                                httpSession.removeAttribute( "loginasdifferentUser" );

	                        boolean flag = true;
	                        // A POST carrying a Type 1 token from an authenticated session is
	                        // answered with the stored challenge instead of being forwarded.
	                        if(httpServletRequest.getMethod().equals("POST"))
	                        {
	                            byte[] src= getAuthorizationHeader(httpServletRequest);
	                            if(isType1Message(src))
	                            {
	                                flag = false;
	                                sendType2Message(httpServletRequest,httpServletResponse);
	                            }
	                              
	                        }
	           
	                        if(flag)
	                        {
	                            httpServletRequest.setAttribute(USERNAME, httpSession.getAttribute(USERNAME));
	                            bCallFiltered = true;
	                            filterChain.doFilter( httpServletRequest, httpServletResponse );
	                        }
	               
	            }
	            catch(ServletException ioe)
	            {
	                    LogHelper.printErrorTrace(lg,ioe);
	                    // Failures are logged and reported through the return value instead of
	                    // propagating.
	                    return bCallFiltered;
	            }  
	            catch(IOException ioe)
	            {
	                    LogHelper.printErrorTrace(lg,ioe);
	                    return bCallFiltered;
	            }    
	            catch( Exception ex )
	            {
	                    LogHelper.printErrorTrace(lg, ex);
	            return bCallFiltered;
	            }
	            // Reached after the chain ran or a challenge was re-sent; either way the request
	            // counts as handled and doFilter starts no handshake.
	            bCallFiltered = true;
	            return bCallFiltered;
	    }

}
