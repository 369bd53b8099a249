package com.lorrerio.clemenza.framework.util;

/**
 * Holder for a response body and its cookie. Neither field is checked for null.
 */
public class RESTResponse {
	
	/**
	 * @return the outputJsonString
	 */
	public String getOutputJsonString() {
		return outputJsonString;
	}

	/**
	 * @param outputJsonString the outputJsonString to set
	 */
	public void setOutputJsonString(String outputJsonString) {
		this.outputJsonString = outputJsonString;
	}

	/**
	 * @return the cookie
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * @param cookie the cookie to set
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	String outputJsonString;
	String cookie;
		
	public RESTResponse (String outputJsonString, String cookie){
		this.outputJsonString = outputJsonString;
		this.cookie = cookie;
	}
}
