/*
 * Filter that takes the username from a configured request parameter and stores it under
 * "USERNAME" in both the session and the request, unless the session is already marked as
 * authenticated. Both init forms read the parameter name from username_token and refuse to start
 * without it. As a servlet filter it always continues the chain; the two-argument form only sets
 * the attributes.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.io.IOException;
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
 * Filter that sets the username from the request parameter
 * named by the required init property 'username_token'.
 *
 * If the session is already marked as authenticated, the username
 * stored in the session is used instead.
 *
 */
public class RequestFilter implements Filter,LorrerioLoginFilter{
    public static final Logger logger = LogHelper.getLogger(CookieFilter.class);
    private String usernameToken;

    public void destroy(){
    }

    public void init(FilterConfig filterConfig)throws ServletException{
        usernameToken = filterConfig.getInitParameter("username_token");
        if(usernameToken == null){
	    LogHelper.debug(logger, "username_token not set: Add init param 'username_token' as 'APPROPRIATE TOKEN' in web.xml file.");
	    // Failing here stops the filter from being put into service without a parameter name.
	    throw new NullPointerException("Bad Init Params, Check Config");
	}
    }

    public void init(Map initParams){
        usernameToken = (String)initParams.get("username_token");
        if(usernameToken == null){
	    LogHelper.debug(logger, "username_token not set: Add config option 'username_token=APPROPRIATE TOKEN' in control config file.");
	    throw new NullPointerException("Bad Init Params, Check Config");
	}
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,FilterChain filterChain) throws IOException,ServletException{
        // Non-HTTP requests pass through without credentials being set.
        if(servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse){
	    extractCredentials((HttpServletRequest)servletRequest, (HttpServletResponse)servletResponse);
	}
	filterChain.doFilter(servletRequest, servletResponse);
    }

    public void doFilter(HttpServletRequest servletRequest, HttpServletResponse servletResponse){
        extractCredentials( servletRequest, servletResponse);
    }

    public void extractCredentials(HttpServletRequest servletRequest,HttpServletResponse servletResponse){
        HttpSession session = servletRequest.getSession(false);
	// AUTHENTICATED must be stored as a String, and Boolean.parseBoolean accepts "true" in any
	// case. When it is set, the session's existing username is reused and the request parameter is
	// ignored.
	if(null!= session && Boolean.parseBoolean((String)session.getAttribute("AUTHENTICATED"))){
	    servletRequest.setAttribute("USERNAME", session.getAttribute("USERNAME"));
	    return;
	}
	session = servletRequest.getSession(true);
	String username = servletRequest.getParameter(usernameToken);
	// A missing parameter is only warned about and still stored. Setting an attribute to null
	// removes it, so a request without the parameter clears the earlier USERNAME.
	if(username == null){
            LogHelper.warn(logger,48000003,"request parameter","RequestFilter",usernameToken);
	}

	session.setAttribute("USERNAME", username);
	servletRequest.setAttribute("USERNAME", username);
    }
}
