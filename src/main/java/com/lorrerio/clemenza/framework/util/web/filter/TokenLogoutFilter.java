/*
 * For requests with mode=logout, this filter sets two request attributes for a logout page.
 * LogoffPage is the LogoutURL property followed by the URL-encoded application root, and REF is
 * the reference number TokenFilter keeps in the session. init copies every init parameter into the
 * shared ConfigurationProperty singleton. Every request, logout or not, continues down the chain.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.framework.ntlm.util.ConfigurationProperty;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TokenLogoutFilter implements Filter {
	
	@Override
	 public void init(FilterConfig filterConfig) throws ServletException
	 {
		 Enumeration enumParamNames = filterConfig.getInitParameterNames();
		 while (enumParamNames.hasMoreElements()) 
		 {
			String paramName = (String) enumParamNames.nextElement();
			ConfigurationProperty.getInstance().
				addProperty(paramName, filterConfig.getInitParameter(paramName));
		}
	 }
	 
	@Override
	 public void doFilter(ServletRequest sRequest, ServletResponse sResponse, FilterChain filterChain)
	 throws IOException, ServletException{
		String mode = sRequest.getParameter("mode");
		HttpServletRequest serRequest = (HttpServletRequest) sRequest;
		HttpServletResponse serResponse = (HttpServletResponse) sResponse;
		
		if (mode != null && "logout".equalsIgnoreCase(mode)) {

			// getSession() creates a session when none exists; REF is then null.
			HttpSession session = serRequest.getSession();
			String refValue = (String) session.getAttribute("REF");

			String webPath = serRequest.getRequestURL().toString();
		    String contextPath = serRequest.getContextPath();
		    contextPath = contextPath == null?
		    		"" : contextPath.toString();
		    // The root is the request URL minus the URI, plus the context path: URL "S/app/page"
		    // with URI "/app/page" and context "/app" gives "S/app".
		    webPath = URLEncoder.encode(
		    		webPath.substring(0, webPath.length() - serRequest.getRequestURI().length() + contextPath.length()),
		    		"UTF-8");
			String logoutURL = ConfigurationProperty.getInstance()
					.getProperty("LogoutURL");
		    serRequest.setAttribute("LogoffPage", logoutURL + webPath);
			serRequest.setAttribute("REF", refValue);
		}
		filterChain.doFilter(serRequest, serResponse);
		
	 }
	 
	@Override
	 public void destroy() {
	 }
}
