/*
 * Records the container-authenticated user, taken from getRemoteUser, as the USERNAME attribute of
 * the request and the session. If the session is already marked AUTHENTICATED, the stored name is
 * copied to the request instead. It needs no configuration, so both init methods do nothing.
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

public class J2EEFilter implements Filter,LorrerioLoginFilter {
    public static final Logger logger = LogHelper.getLogger(J2EEFilter.class);
    private String usernameToken;
    /* (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {}

    public void init(FilterConfig filterConfig) throws ServletException {}
    
    public void init(Map initParams) {}

    /* (non-Javadoc)
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        if((servletRequest instanceof HttpServletRequest) && (servletResponse instanceof HttpServletResponse)){
            extractCredentials((HttpServletRequest)servletRequest,(HttpServletResponse)servletResponse);
        }
        
        filterChain.doFilter(servletRequest, servletResponse);
    }
    
    /**
     * Chain-less form: it sets the attributes only and leaves the caller to continue the request.
     */
    public void doFilter(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        extractCredentials(servletRequest,servletResponse);
    }

    public void extractCredentials(HttpServletRequest servletRequest, HttpServletResponse servletResponse) {
        HttpSession session = servletRequest.getSession(false);

        // Only a String "true", in any letter case, counts as authenticated; null or false leads
        // to a fresh lookup.
        if(null != session && Boolean.parseBoolean((String)session.getAttribute("AUTHENTICATED"))) {
            servletRequest.setAttribute("USERNAME", session.getAttribute("USERNAME"));
        } else {
               // Creates the session if needed so that the name can be stored.
               session = servletRequest.getSession(true);

      	      // Null when the container has not authenticated the request, and the null is still
      	      // stored in both places.
      	      String username = servletRequest.getRemoteUser();
                if(username == null) {
      			LogHelper.warn(logger, 48000003,"request parameter","TomcatFilter","getRemoteUser returned null");			
                }
               session.setAttribute("USERNAME", username);
               servletRequest.setAttribute("USERNAME", username);
        }
    }
}
