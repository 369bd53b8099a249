package com.lorrerio.clemenza.framework.exceptions;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.LorrerioException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ExceptionUtil {
	private static final Logger lg = LogHelper.getLogger(ExceptionUtil.class);

	/**
	 * session must be non-null. The exception is stored under the "hashCode" attribute and
	 * replaces any earlier one.
	 */
	public static void wrapUserInfo(HttpSession session, LorrerioException exc,HttpServletRequest request) {
			LogHelper.printErrorTrace(lg, exc);
			session.setAttribute("hashCode", exc);
		/**
		 * The error flag is set on the request only when the session has no
		 * AsyncThreadName attribute, i.e. outside an asynchronous process.
		 */
		if (request != null && session.getAttribute("AsyncThreadName") == null)
			request.setAttribute("errorOccured", "true");
	}
	
	/**
	 * Same as the three-argument form, but the request error flag is never set.
	 */
	public static void wrapUserInfo(HttpSession session, LorrerioException exc) {
		LogHelper.printErrorTrace(lg, exc);
		session.setAttribute("hashCode", exc);
}
}
