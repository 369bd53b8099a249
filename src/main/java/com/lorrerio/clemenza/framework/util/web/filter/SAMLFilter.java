package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.util.LogHelper;

import dk.itst.oiosaml.sp.UserAssertion;
import dk.itst.oiosaml.sp.UserAttribute;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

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

/**
 * The <code>SAMLFilter</code> class implements an AUTHENTICATION filter policy, wherein username is fetched from 
 * the principal (if there is no SAML assertion) or a SAML assertion. Hence before applying this filter policy, 
 * the SP JAR must be configured.<br/> 
 * If there is NO username_token in assertion, set whole username, else specific one 
 * (ie one of the emailaddress, homephone, upn, cn, or anything else you want to configure with the IdP).<br/>
 * <b>NOTE:</b> There should be a init-param in <b>web.xml</b> with name <i>username_token</i>.
 */
public class SAMLFilter implements Filter, LorrerioLoginFilter
{
	/** The Logger object. */
	public static final Logger logger = LogHelper.getLogger(SAMLFilter.class);
	
	/** A token to fetch the username from supplied SAML assertion. */
	private String username_token;
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() 
	{
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig fConfig) throws ServletException 
	{
		username_token = fConfig.getInitParameter("username_token");
	}

	/* (non-Javadoc)
	 * @see com.lorrerio.clemenza.framework.util.web.filter.
	 * 			LorrerioLoginFilter#init(java.util.Map)
	 */
	@Override
	public void init(Map configParameters)
	{
		username_token = (String)configParameters.get("username_token");
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
						FilterChain filterChain) throws IOException, ServletException 
	{
		// Non-HTTP requests skip extraction but still continue down the chain.
		if (request instanceof HttpServletRequest && response instanceof HttpServletResponse)
		{
			extractCredentials((HttpServletRequest)request, (HttpServletResponse)response);
		}

		filterChain.doFilter(request, response);
	}

	/* (non-Javadoc)
	 * @see com.lorrerio.clemenza.framework.util.web.filter.
	 * 				LorrerioLoginFilter#doFilter(
	 * 							javax.servlet.http.HttpServletRequest, 
	 * 							javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doFilter(HttpServletRequest request,
							HttpServletResponse response) 
	{
		// This variant only extracts the username and never continues a filter chain.
		extractCredentials(request, response);
	}

	/**
	 * Get the user account name from the login information (remote user or SAML assertion attribute)
	 * and store it in the session and the request.
	 * @param request Incoming request object.
	 * @param response Outgoing response object.
	 */
	public void extractCredentials(HttpServletRequest request, HttpServletResponse response)
	{
	    // Passing false avoids creating a session just to check the flag.
	    HttpSession session = request.getSession(false);
		
		if (null != session) 
		{
		    // The flag must be stored as a String. parseBoolean gives false for null or anything
		    // other than "true" (case ignored), so such sessions go through extraction again.
		    if (Boolean.parseBoolean((String)session.getAttribute("AUTHENTICATED")))
		    {
		        request.setAttribute("USERNAME", session.getAttribute("USERNAME"));
		        return;
		    }
		} 
		
		// A session is needed from here on because the username is stored in it.
		session = request.getSession(true);
		
		String username = request.getRemoteUser();
		
		if (username == null)
		{
			LogHelper.warn(logger, 48000003, 
					"assertion", getClass().getSimpleName(), "not set");
		}
		
		// Without a configured token or a stored assertion, the remote user is used as is, even
		// when it is null.
		if (username_token == null || session.getAttribute("dk.itst.oiosaml.userassertion") == null)
		{
			session.setAttribute("USERNAME", username);
			request.setAttribute("USERNAME", username);
			return;
		}

		String actualUsername = null;
		UserAssertion ua = (UserAssertion) session.getAttribute("dk.itst.oiosaml.userassertion");
		Collection<UserAttribute> names = ua.getAllAttributes();
		Iterator<UserAttribute> iter = names.iterator();
		
		// There is no break, so when several attributes share the token name, the last one wins.
		while (iter.hasNext()) 
		{
			UserAttribute userAttribue = iter.next();
			if (username_token.equals(userAttribue.getName())) 
			{
				actualUsername = userAttribue.getValue();
			}
		}

		if (actualUsername == null)
		{
			LogHelper.warn(logger, 48000003, 
					"assertion", getClass().getSimpleName(), username_token);
		}

		// A null username is still stored when the attribute was not found.
		session.setAttribute("USERNAME", actualUsername);
		request.setAttribute("USERNAME", actualUsername);
	}
}
