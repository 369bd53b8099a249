package com.lorrerio.clemenza.framework.exceptions;

import javax.servlet.http.HttpServletRequest;

/**
 * This class provides services relating to exception handling
 */

public class ExceptionHandler {

	/**
	 * Wraps the exception with the given code and makes sure the request has a session.
	 */	

	public static void getForwardString(HttpServletRequest request, int iCode, Exception e)	{		
		// The wrapped exception is neither thrown nor kept. getSession creates a session when the
		// request has none.
		new ClemenzaException(iCode,e);
		request.getSession();
	}
}
