package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RESTCommunicator {
	private String restResourceURL;
	private String isSSLEnabled;
	private String restResourceConnectorHost;
	private String restResourceConnectorPort;
	
	private static final String URL_SEPERATOR = "/";
	private static final Logger lg = LogHelper.getLogger(RESTCommunicator.class.getName());
	
	public RESTCommunicator(String isSSLEnabled, String restResourceConnectorHost, String restResourceConnectorPort){
		this.isSSLEnabled = isSSLEnabled;
		this.restResourceConnectorHost = restResourceConnectorHost;
		this.restResourceConnectorPort = restResourceConnectorPort;
		LogHelper.info(lg, 82000018, restResourceConnectorHost);
		LogHelper.info(lg, 82000019, restResourceConnectorPort);
	}

	public void setRESTCallURL(String contextPath) {
		// The base URL is fixed on the first call, and later context paths are ignored.
		if(restResourceURL == null){
			String scheme;
			// Only the exact lowercase "true" selects https. A null flag throws here.
			if (isSSLEnabled.equals("true")) {
				scheme = "https://";
			} else {
				scheme = "http://";
			}
			StringBuilder url=new StringBuilder();
			url.append(scheme).append(restResourceConnectorHost.trim()).append(":").append(restResourceConnectorPort).append(URL_SEPERATOR).append(contextPath);
			restResourceURL = url.toString();
		}
	}
	
	public String getRestResourceURL() {
		return restResourceURL;
	}
	
	public String processPostRESTCall(String methodURL, Properties properties, String sessionCookie)
			throws IOException, LorrerioException {
		return processPostRESTCall(methodURL, properties, sessionCookie, false);
	}

	/**
	 * Add new lines after every read line of the stream.
	 */
	public String processPostRESTCall(String methodURL, Properties properties, String sessionCookie, boolean addNewLineAfterEveryReadLine)
			throws IOException, LorrerioException {
		String initialPath = restResourceURL;
		StringBuilder urlBuilder = new StringBuilder(initialPath);
		// A trailing separator is always appended, so method URLs should not end with "/".
		urlBuilder.append(URL_SEPERATOR).append(methodURL).append(URL_SEPERATOR);
		URL url = new URL(urlBuilder.toString());
		RESTResponse restResponse = HttpMessageHelper.sendPostMessage(url, properties, sessionCookie,addNewLineAfterEveryReadLine);
		String restResponseString = restResponse.getOutputJsonString();
		throwExceptionIfStatusIsFailedInResponseJSONString(restResponseString);
		return restResponseString;
	}

	/**
	 * Checks the response string for a failed status; currently performs no check.
	 */
	private void throwExceptionIfStatusIsFailedInResponseJSONString(String responseStringFromREST) throws LorrerioException {
	}

	/**
	 * Sends a POST REST call and, if no default CookieHandler exists yet, installs one
	 * holding the cookies of the response so later calls reuse the session.
	 */
	public String processPOSTRESTCallAndCreateCookieHandler(String methodURL, Properties properties)
			throws IOException, URISyntaxException, LorrerioException {
		String initialPath = restResourceURL;
		
		StringBuilder urlBuilder = new StringBuilder(initialPath);
		urlBuilder.append(URL_SEPERATOR).append(methodURL).append(URL_SEPERATOR);

		URL url = new URL(urlBuilder.toString());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		String restResponse = HttpMessageHelper.sendPostMessage(connection,
				properties);

		/**
		 * Once message is sent the cookies are stored into the
		 * CookieHandler so they can be used for future calls. They are
		 * stored against the base resource URL, not the method path.
		 */
		if (CookieHandler.getDefault() == null) {
			LorrerioCookieHandler cookieHandler = new LorrerioCookieHandler();
			CookieHandler.setDefault(cookieHandler);
			cookieHandler.put(new URL(initialPath).toURI(),
					connection.getHeaderFields());
		}
		throwExceptionIfStatusIsFailedInResponseJSONString(restResponse);
		return restResponse;
	}

}
