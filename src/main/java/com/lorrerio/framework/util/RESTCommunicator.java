/*
 * Sends POST requests to a REST service under a base URL built once from host, port and an SSL
 * flag, and turns JSON responses whose status is failed into thrown exceptions. setRESTCallURL
 * must run before either posting method, since both start from restResourceURL and a null base
 * cannot seed the StringBuilder. The CSRF token is captured from the login response's cookies,
 * kept in the instance, and sent as the CSRFTOKEN property on later posts and on logout.
 */
package com.lorrerio.framework.util;

import com.lorrerio.clemenza.framework.util.HttpMessageHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioCookieHandler;
import com.lorrerio.clemenza.framework.util.RESTResponse;
import com.lorrerio.clemenza.framework.util.LorrerioJSONHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.SoftBlockException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RESTCommunicator {

	private String restResourceURL;

	/**
	 * Compared with "true" exactly and case-sensitively; any other value gives http.
	 */
	private String isSSLEnabled;

	private String restResourceConnectorHost;

	private String restResourceConnectorPort;

	private static final String URL_SEPERATOR = "/";

	/**
	 * Starts empty, so posts made before a login response sets it carry an empty CSRFTOKEN.
	 */
	private String CSRFTokenValue = "";

	private static final Logger lg = LogHelper.getLogger(RESTCommunicator.class.getName());

	public RESTCommunicator(String isSSLEnabled, String restResourceConnectorHost, String restResourceConnectorPort) {

		this.isSSLEnabled = isSSLEnabled;
		this.restResourceConnectorHost = restResourceConnectorHost;
		this.restResourceConnectorPort = restResourceConnectorPort;

		LogHelper.info(lg, 82000018, restResourceConnectorHost);
		LogHelper.info(lg, 82000019, restResourceConnectorPort);
	}

	public void setRESTCallURL(String contextPath) {

		if(restResourceURL == null) {
			String scheme;
			if (isSSLEnabled.equals("true"))
				scheme = "https://";
			else
				scheme = "http://";

			StringBuilder url = new StringBuilder();
			int port = -1;
			try {
				port = Integer.parseInt(restResourceConnectorPort);
			} catch (NumberFormatException ex) {
				// non-numeric port: build the URL without a port
			}
			// A zero, negative or non-numeric port is left out; otherwise the original port text,
			// not the parsed number, is appended.
			if (port > 0) {
				url.append(scheme).append(restResourceConnectorHost.trim()).append(":")
				.append(restResourceConnectorPort).append(URL_SEPERATOR).append(contextPath);
			} else {
				url.append(scheme).append(restResourceConnectorHost.trim()).append(URL_SEPERATOR).append(contextPath);
			}
			restResourceURL = url.toString();
		}
	}

	public String getRestResourceURL() {
		return restResourceURL;
	}

	/**
	 * This will send a message(POST message) on the connection to rest resource
	 * and returns the response string.
	 */
	public String processPostRESTCall(String methodURL, Properties properties, String sessionCookie) throws IOException, LorrerioException {
		return processPostRESTCall(methodURL,properties,sessionCookie,false);
	}

	public String processPostRESTCall(String methodURL, Properties properties, String sessionCookie, 
			boolean addNewLineAfterEveryReadLine) throws IOException, LorrerioException {

		String initialPath = restResourceURL;
		StringBuilder urlBuilder = new StringBuilder(initialPath);
		urlBuilder.append(URL_SEPERATOR).append(methodURL).append(URL_SEPERATOR);

		URL url = new URL(urlBuilder.toString());

		if(null == properties) {
			properties = new Properties();
		}

		// When the caller passes a Properties object, the key is set on it and stays there after
		// the call.
		properties.setProperty("CSRFTOKEN", CSRFTokenValue);

		RESTResponse restResponse = HttpMessageHelper.sendPostMessage(url, properties,sessionCookie, addNewLineAfterEveryReadLine);
		String restResponseString = restResponse.getOutputJsonString();

		throwExceptionIfStatusIsFailedInResponseJSONString(restResponseString);

		return restResponseString;
	}

	@SuppressWarnings("unchecked")
	private void throwExceptionIfStatusIsFailedInResponseJSONString(String responseStringFromREST) throws LorrerioException {
		try {
			// Only text that starts with { and ends with } is inspected; other responses pass
			// through. A BadInputParamException raised while checking is logged and swallowed, so
			// the response is returned as if it succeeded.
			if (responseStringFromREST != null && responseStringFromREST.startsWith("{") && responseStringFromREST.endsWith("}")) {
				Map<String, Object> responseMap = (Map) LorrerioJSONHelper.getInstance().getObjectFromJSONString(responseStringFromREST
						, HashMap.class);
				if (responseMap.containsKey("status") && responseMap.get("status").equals("failed")) {
					// The response member is re-serialized so the helper can rebuild the exception
					// it describes; exceptions outside the framework types are wrapped in a
					// UserException 81000001 built from their message and the exception itself.
					String exceptionString = JSONUtil.stringify(responseMap.get("response"));
					Exception ex = LorrerioJSONHelper.getInstance().getExceptionFromJsonString(exceptionString);
					if(ex instanceof SoftBlockException) {
						throw (SoftBlockException)ex;
					} else if (ex instanceof LorrerioException) {
						throw (LorrerioException) ex;
					} else {
						UserException e = new UserException(ex.getMessage(), ex, 
								81000001);
						throw e;
					}
				}
			}
		} catch (BadInputParamException ex) {
			LogHelper.printErrorTrace(lg, ex);
		}
	}

	public String processPOSTRESTCallAndCreateCookieHandler(String methodURL, Properties properties) throws IOException, URISyntaxException, LorrerioException {

		if("logout".equals(methodURL)) {
			if(null == properties) {
				properties = new Properties();
			}
			properties.setProperty("CSRFTOKEN", CSRFTokenValue);
		}

		String initialPath = restResourceURL;
		StringBuilder urlBuilder = new StringBuilder(initialPath);
		urlBuilder.append(URL_SEPERATOR).append(methodURL).append(URL_SEPERATOR);

		URL url = new URL(urlBuilder.toString());

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		String restResponse = HttpMessageHelper.sendPostMessage(connection,properties);

		// The default handler is JVM-wide and installed only once, seeded with this response's
		// header fields under the base URI; later calls leave an existing handler untouched.
		if (CookieHandler.getDefault() == null) {
			LorrerioCookieHandler cookieHandler = new LorrerioCookieHandler();
			CookieHandler.setDefault(cookieHandler);
			cookieHandler.put(new URL(initialPath).toURI(), connection.getHeaderFields());
		}

		// Runs before the token capture, so a failed login throws and leaves the previous token in
		// place.
		throwExceptionIfStatusIsFailedInResponseJSONString(restResponse);
		// The CSRF token is refreshed only from a login response. If that response has no
		// CSRFTOKEN cookie, the token becomes the empty string.
		if("login".equals(methodURL)) {
			String token = getCSRFTokenCookieValue(connection);
			CSRFTokenValue = (token == null) ? "" : token;
		}

		return restResponse;
	}

	/**
	 * Reads every Set-Cookie header, keeps the name=value part before the first semicolon, and
	 * returns the value of the last one named CSRFTOKEN, or null. Example: "CSRFTOKEN=abc123;
	 * Path=/" gives abc123.
	 */
	public static String getCSRFTokenCookieValue(HttpURLConnection connection) {
		String CSRFTokenValue = null;

		Map<String, List<String>> headers = connection.getHeaderFields();
		List<String> cookieList = headers.get("Set-Cookie");

		if(null != cookieList) {
			for(String cookie : cookieList) {
				String[] cookieInfo = cookie.split(";")[0].split("=");
				if(null != cookieInfo && cookieInfo.length > 1 
						&& "CSRFTOKEN".equals(cookieInfo[0])) {
					CSRFTokenValue = cookieInfo[1].trim();
				}
			}
		}

		return CSRFTokenValue;
	} 
}
