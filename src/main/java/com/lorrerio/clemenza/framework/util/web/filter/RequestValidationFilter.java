/*
 * Servlet filter that validates each request's session and CSRF state before letting it through.
 * SessionManager validates or creates the session. A SoftBlockException is logged and returned to
 * the client as a JSON message, and the chain stops there. Otherwise CSRFMitigationHelper checks
 * the request, and only then does the chain continue.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioJSONHelper;
import com.lorrerio.clemenza.framework.util.web.CSRFMitigationHelper;
import com.lorrerio.clemenza.framework.util.web.SessionManager;
import com.lorrerio.framework.exceptions.SoftBlockException;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RequestValidationFilter implements Filter {
	private Logger logger=null;
	public void init(FilterConfig fc) throws ServletException {
	}

	public RequestValidationFilter() {
		// Logger is set in the constructor, so it is ready whether or not init runs first.
		logger=LogHelper.getLogger(RequestValidationFilter.class.getName());
	}
	
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain fc) throws IOException,  ServletException {
		// Order matters: a blocked session already has its error written, so it gets no CSRF check
		// and never reaches the chain.
		if(validateSession((HttpServletRequest)servletRequest,(HttpServletResponse)servletResponse)) {
			CSRFMitigationHelper.validateRequest((HttpServletRequest)servletRequest);
			fc.doFilter(servletRequest, servletResponse);
		}
	}
	public void destroy() {
		
	}

	/**
	 * Validates the session of the request; on a soft block the error is written to the response.
	 *
	 * @param request
	 * @param response
	 * @return true if the session is valid
	 * @throws IOException 
	 */
	protected boolean validateSession(HttpServletRequest request,HttpServletResponse response) throws IOException {
		boolean validSession=false;
		try {
			// Only SoftBlockException is caught; any other exception from session validation
			// propagates to the container.
			SessionManager.getInstance().validateAndCreateSession(request);
			validSession = true;
		} catch(SoftBlockException ex1) {
			LogHelper.printErrorTrace(logger, ex1);
			sendHTTPResponse(response, LorrerioJSONHelper.getInstance().getJsonStringFromException(ex1));
		}
		return validSession;
	}
	
	protected void sendHTTPResponse(HttpServletResponse httpServletResponse,String responseMessage) throws java.io.IOException
    {

        // The error goes out with status 200 as text/plain, so clients must detect the failure
        // from the JSON body, not the status code.
        httpServletResponse.setStatus(200);
        httpServletResponse.setContentType("text/plain");
        httpServletResponse.setCharacterEncoding("UTF-8");
        
        ServletOutputStream os = httpServletResponse.getOutputStream();
        os.println(responseMessage);
        os.close();
        os.flush();
    }
	protected void sendObjectResponse(HttpServletResponse httpServletResponse,Object obj) throws IOException {
		httpServletResponse.setContentType("application/octet-stream");
		// Writes a Java serialization stream, so the receiver must read the body with
		// ObjectInputStream.
		ObjectOutputStream out = new ObjectOutputStream(httpServletResponse.getOutputStream());
		out.writeObject(obj);
	    out.flush();
	}
}
