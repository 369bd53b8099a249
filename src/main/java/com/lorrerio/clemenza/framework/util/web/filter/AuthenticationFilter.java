/*
 * Decides for each request whether the single-sign-on login filter runs. Setup reads the AuthType
 * authentication property and, when it is SSO, builds the login filter named in the LoginFilter
 * global property. init runs setup once, and doFilter repeats it while authType is still null. SSO
 * requests that do not come from a machine agent go through the login filter, and all others go
 * straight down the chain.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.ClientCertAuthHelper;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AuthenticationFilter implements Filter {
	public String authType;
	private LorrerioLoginFilter lorrerioLoginFilter;
	public static final Logger logger = LogHelper.getLogger(CookieFilter.class);
	/**
	 * Read when the filter object is built. doFilter parses it as the status to send when setup
	 * finds a resource unavailable, and uses 500 if it is null.
	 */
	String errorCode = LorrerioPropertyLoader.getCachedProperty("SystemProperty",
        "SERVICE_UNAVAILABLE");

	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			initializeLoignFilter();

		} catch (UserException ex) {
			LogHelper.printErrorTrace(logger,ex);
			throw new UnavailableException("Could not initialise SSO Filter");
		} catch (BadInputParamException ex) {
			LogHelper.printErrorTrace(logger,ex);
			throw new UnavailableException("Could not initialise SSO Filter");
		} catch (ResourceNotAvailableException ex) {
			// Not rethrown, so the filter still enters service with authType null and each request
			// retries setup.
			LogHelper.printErrorTrace(logger, ex);
		} catch (ClassNotFoundException ex) {
			LogHelper.printErrorTrace(logger, ex);
			throw new UnavailableException("Could not initialise SSO Filter");
		} catch (InstantiationException ex) {
			LogHelper.printErrorTrace(logger, ex);
			throw new UnavailableException("Could not initialise SSO Filter");
		} catch (IllegalAccessException ex) {
			LogHelper.printErrorTrace(logger, ex);
			throw new UnavailableException("Could not initialise SSO Filter");
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		
		if(authType == null) {
			// initialisation did not complete in init, so retry it here
			try {
				// A ResourceNotAvailableException answers with the configured status. Any other
				// failure answers 500, including the NullPointerException that a login filter's
				// map init throws for a missing username_token. Either way the request stops here.
				initializeLoignFilter();
			} catch(ResourceNotAvailableException ex) {
				int errorCodeInt;
				if (errorCode != null) {
					errorCodeInt = Integer.parseInt(errorCode);
				} else {
					errorCodeInt = 500;
				}
				((HttpServletResponse)servletResponse).sendError(errorCodeInt,"Application is currently not available. Please Try again later.");
				return;
			} catch(Exception ex) {
				((HttpServletResponse)servletResponse).sendError(500,"Application is currently not available. Please Try again later.");
				return;
			}
		}
		// PWD and BOTH requests, and machine-agent requests under SSO, skip the login filter. The
		// cast means the configured class must also implement Filter, and the chain is handed to
		// it to continue.
		if ("SSO".equals(authType) && !ClientCertAuthHelper.isMachineAgentRequest((HttpServletRequest)servletRequest)) {
			((Filter) lorrerioLoginFilter).doFilter(servletRequest, servletResponse, filterChain);		
		} else {
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}
	
	public void destroy() {}

	/**
	 * Exact, case-sensitive match; null is invalid.
	 */
	private static boolean isAuthTypeValid(String authType) {
		return ("PWD".equals(authType) || "BOTH".equals(authType) || "SSO".equals(authType));
	}

	private void initializeLoignFilter()throws UserException, BadInputParamException, ResourceNotAvailableException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		String authType = PropertyFetchMethodFactory.getPropertyFetchMethod().getPropertyFetcher().getAuthenticationProperty("AuthType");
		if (! isAuthTypeValid(authType)) {
			throw new BadInputParamException(47000001,new Object[]{authType});
		}
		if ("SSO".equals(authType)) {
			// format: ClassName|key=value|key=value...
			String[] filterDetails = PropertyFetchMethodFactory.getPropertyFetchMethod().getPropertyFetcher().getGlobalProperty("LoginFilter").split("\\|");
			
			String filterClassName = filterDetails[0];
			
			// The first segment is a simple class name resolved only inside this package. For
			// example, "CookieFilter|username_token=tok" loads CookieFilter from here and passes
			// it username_token=tok.
			String filterPackageName = "com.lorrerio.clemenza.framework.util.web.filter.";
			String filterName = filterPackageName + filterClassName;
			
			Class filterClass = Class.forName(filterName); 
			// The class needs a public no-argument constructor and must implement the login filter
			// type, otherwise the cast throws ClassCastException.
			lorrerioLoginFilter = (LorrerioLoginFilter) filterClass.newInstance();
			
			HashMap<String, String> tempConfigMap = new HashMap<String, String>();
			for(int i=1; i<filterDetails.length; i++) {
				// Limit 2 splits at the first '=' only, so "k=a=b" gives key k and value "a=b". A
				// segment without '=' throws ArrayIndexOutOfBoundsException, and a repeated key
				// keeps its last value.
				String[] tempArr = filterDetails[i].split("\\=", 2);
				tempConfigMap.put(tempArr[0], tempArr[1]);
			}
			lorrerioLoginFilter.init(tempConfigMap);
		}
		// Assigned last, so a failure at any earlier step leaves authType null and the next
		// request retries setup.
		this.authType = authType;
	}

}
