package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The <code>LorrerioLoginFilter</code> interface declares the expected methods associated with 
 * all types of Lorrerio Login Filters. When a new Login Filter is added, the Filter has 
 * to been made implementation of this interface, and the <i>init</i> and <i>doFilter</i> 
 * method implementations are added based on requirements.
 */
public interface LorrerioLoginFilter
{
	/**
	 * The method acts as an initializer for a Filter object. When a filter is created, the 
	 * configuration parameters are read from the <b>web.xml</b> and passed to this method 
	 * as a Map.
	 * @param configParameters Map of configuration parameters (name and value).
	 */
	public void init(Map configParameters) throws UserException, 
		BadInputParamException, ResourceNotAvailableException;
	
	/**
	 * This is a filtering operation that must be performed by implementation classes.
	 * Implementing classes must insert their filtering logic in this method.
	 * @param request incoming request object.
	 * @param response outgoing response object.
	 * @throws ServletException as defined in servlets.
	 * @throws IOException as defined in servlets.
	 */
	public void doFilter(HttpServletRequest request, 
						 HttpServletResponse response) throws ServletException, IOException;
}
