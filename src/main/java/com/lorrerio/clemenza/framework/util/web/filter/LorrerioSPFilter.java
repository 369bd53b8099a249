package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.services.common.ClientCertAuthHelper;

import dk.itst.oiosaml.sp.service.SPFilter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LorrerioSPFilter extends SPFilter {

	/**
	 * The SAML_configuration init parameter names a classpath resource, and the parent of that
	 * resource's directory becomes oiosaml.home. This must be set before super.init, which reads
	 * the property.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		String directory = filterConfig.getInitParameter("SAML_configuration");
		URL resource = LorrerioSPFilter.class.getResource(directory);

		// A missing resource fails filter startup, so no request is ever served with an unset SAML
		// home.
		if (resource == null) {
			throw new ServletException("directory name " + directory + " not found in classpath");
		}
		// The decoded URL path is used as a file path, so this only works when the resource
		// sits in a directory on disk, not inside a jar.
		File configDir;
		try {
			configDir = new File(new URI(resource.getPath()).getPath());
		} catch (URISyntaxException e) {
			throw new ServletException("directory name " + directory + " has an invalid path", e);
		}
		System.setProperty("oiosaml.home", configDir.getParent());
		super.init(filterConfig);
	}

	/**
	 * Lets the request through without SAML processing if it is a machine agent request,
	 * if the client certificate session is valid, or if the HTTP session is already marked
	 * as authenticated. Otherwise the request is handed to the SAML service provider filter.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
	
		// The checks run in order and stop at the first success, so the session checks are skipped
		// for machine agent requests.
		if (ClientCertAuthHelper.isMachineAgentRequest((HttpServletRequest)request) || ClientCertAuthHelper.validateSession((HttpServletRequest)request) || validateSession((HttpServletRequest)request)) {
			chain.doFilter(request, response);
			
		} else {
			super.doFilter(request, response, chain);
		}
	}
	
	private boolean validateSession(HttpServletRequest req) {
		
		boolean isSessionValid = false;
		// Passing false means a check never creates a session for an anonymous request.
		HttpSession session = req.getSession(false);

		if(null != session) {
			// The attribute must be the String "true", in any letter case, to count. Null or any
			// other string counts as not authenticated.
			isSessionValid = Boolean.parseBoolean((String)session.getAttribute("AUTHENTICATED"));
		} 
		
		return isSessionValid;
		
	}
}
