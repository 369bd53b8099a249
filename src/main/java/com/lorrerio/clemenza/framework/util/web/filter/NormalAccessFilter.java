package com.lorrerio.clemenza.framework.util.web.filter;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every request routed here is answered only by /healthy.jsp; the chain is never called.
 */
public class NormalAccessFilter implements Filter, LorrerioLoginFilter {

	public void destroy() {
	// nothing to destroy
	}

	public void init(FilterConfig fc) throws ServletException {
		// nothing to initialize
	}

	/** This override is for handling of servlet Filters */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc) throws IOException,
	ServletException {

		// include rather than forward, so the response can still be written to after the page.
		RequestDispatcher view = request.getRequestDispatcher("/healthy.jsp");
		view.include(request, response);

	}
	
    /**
     * This method is used when called as a LorrerioLoginFilter.
     */
    public void init(Map configParameters){
    	
    }

    /**
     * This method is used when called as a LorrerioLoginFilter.
     */
	public void doFilter(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		RequestDispatcher view = request.getRequestDispatcher("/healthy.jsp");
		view.include(request, response);
	}
}
