/*
 * Takes the user name from a request header whose name is configured as username_token, and
 * records it as the USERNAME attribute of the request and the session. It can run as a servlet
 * filter configured by init parameters, or as a login filter configured from a map and invoked
 * without a chain. A session already marked AUTHENTICATED reuses its stored name instead of
 * reading the header.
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

public class HeaderFilter implements Filter, LorrerioLoginFilter {
    
	public static final Logger logger = LogHelper.getLogger(HeaderFilter.class);
    
	/**
     * The name of the header in which the authenticated user has been inserted.
     */
    private String usernameToken;

    /* (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {}

    public void init(FilterConfig filterConfig) throws ServletException {
        this.usernameToken = filterConfig.getInitParameter("username_token");
        // Only a missing parameter is rejected; an empty header name is accepted.
        if(usernameToken==null) {
            LogHelper.debug(logger, "username_token not set: Add init param 'username_token' as 'APPROPRIATE TOKEN' in web.xml file.");
            throw new ServletException(
                    "Bad Init Params, Check Config");
        }
    }
    
    public void init(Map initParams) {
        this.usernameToken = (String)initParams.get("username_token");
        // A missing key ends map setup with a NullPointerException, which is unchecked.
        if(usernameToken==null) {
            LogHelper.debug(logger, "username_token not set: Add config option 'username_token=APPROPRIATE TOKEN' in control config file.");
            throw new NullPointerException(
                    "Bad Init Params, Check Config");
        }
    }
   /**
    * Filter method.
    * @see javax.servlet.Filter#doFilter()
    */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        if((servletRequest instanceof HttpServletRequest) && (servletResponse instanceof HttpServletResponse)) {
            extractCredentials((HttpServletRequest)servletRequest,(HttpServletResponse)servletResponse);    
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    /**
     * Sets the attributes but does not continue a chain, so the caller must do so.
     */
    public void doFilter(HttpServletRequest request, HttpServletResponse response) {
        extractCredentials(request,response);
    }

     /**
     * attaches username in a request, if none available from a header.
     * @param servletRequest
     * @param servletResponse
     */
    private void extractCredentials(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        HttpSession session = servletRequest.getSession(false);

        // The attribute must be the String "true" in any letter case; null or any other value
        // counts as not authenticated.
        if(null != session && Boolean.parseBoolean((String)session.getAttribute("AUTHENTICATED"))) {
            servletRequest.setAttribute("USERNAME", session.getAttribute("USERNAME"));
        } else {
            session = servletRequest.getSession(true);
        String username = getAuthenticationFromHeader(servletRequest);
        if(username == null) {
			LogHelper.warn(logger, 48000003,"header","HeaderFilter",usernameToken);			
        }
            // Written even when the header is absent, which replaces any earlier session value
            // with null.
            session.setAttribute("USERNAME", username);
            servletRequest.setAttribute("USERNAME", username);
        }
   }

    /**
     * Method to fetch header information from servletRequest.
     *
     * @param request HttpServletRequest object of the current request.
     * @return the value of the username header.
     */
    private String getAuthenticationFromHeader(HttpServletRequest request) {
        // Header names are matched without regard to case. This returns null when the header is
        // absent, and the first value when the header repeats.
        return request.getHeader(usernameToken);
    }
}
