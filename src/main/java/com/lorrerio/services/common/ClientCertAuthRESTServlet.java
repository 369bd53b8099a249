/*
 * A one-step login endpoint that handles every HTTP method in service(). It rejects a request
 * whose session is already certificate-authenticated and rejects one without a client certificate.
 * Otherwise it marks the session and saves it through SessionManager. The reply is always HTTP 200
 * text/plain, carrying either a success JSON envelope or a failure JSON built from the exception.
 */
package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioJSONHelper;
import com.lorrerio.clemenza.framework.util.web.SessionManager;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ClientCertAuthRESTServlet extends HttpServlet{

	private Logger lg;
	
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {

		lg = LogHelper.getLogger(ClientCertAuthRESTServlet.class);

		super.init(servletConfig);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) {
		
		String responseMessage;
		try {
				// The session check comes first, so a repeat login is refused even when a valid
				// certificate is presented.
				if (ClientCertAuthHelper.validateSession(request))
					throw new UserException(23000162);
				else if(!ClientCertAuthHelper.validateClientCertificate(request))
					throw new BadInputParamException(23000256);
				else {
					ClientCertAuthHelper.initializeSession(request);
				}
			SessionManager.getInstance().saveSession(request, response);
			// Produces {"status":"success","response":""}.
			responseMessage = LorrerioJSONHelper.getInstance().writeObjectToJSONString("");
		} 
		catch (LorrerioException ex) {
			LogHelper.printErrorTrace(lg, ex);
			// The failure JSON has status "failed" and the exception's message, class and, for
			// framework exceptions, level and context ids.
			responseMessage =  LorrerioJSONHelper.getInstance().getJsonStringFromException(ex);
		
		}
		try {
			sendHTTPResponse(response, responseMessage);
		} catch (IOException ex) {
			LogHelper.printErrorTrace(lg, ex);
		}
	}
	
	private void sendHTTPResponse(HttpServletResponse httpServletResponse,
			String responseMessage) throws IOException {
		// The status is 200 even on failure; callers must read the JSON status field.
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
		httpServletResponse.setContentType("text/plain");
		httpServletResponse.setCharacterEncoding("UTF-8");
		ServletOutputStream os = httpServletResponse.getOutputStream();
		os.println(responseMessage);
		os.close();
		os.flush();
	}
}
