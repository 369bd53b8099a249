/*
 * Serializable record of one configured exception: its code, message pattern and forward target,
 * plus an optional attached exception whose parameter values fill the pattern.
 */
package com.lorrerio.clemenza.framework.exceptions;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * This class holds exception information
 */
public class ExceptionInfo implements Serializable {
	private int iCode;
	private String strMessage;
	private String strForward;
	private ClemenzaException exception;

	public ExceptionInfo() {}

	public ExceptionInfo(int iCode,String strMessage,String strForward) {
		this.iCode = iCode;
		this.strMessage = strMessage;
		this.strForward = strForward;
	}

	public int getCode() {
		return iCode;
	}

	public String getMessage() {
		Object arguments[];
		String strFormattedMsg;

		// Without an attached exception or parameter values, the raw pattern is returned.
		// Otherwise MessageFormat fills the placeholders, e.g. "Order {0} not found" with {"42"}
		// gives "Order 42 not found".
		if(exception == null || exception.getExceptionParameterValues() == null)
			return strMessage;		
		
		arguments=exception.getExceptionParameterValues();
		strFormattedMsg = MessageFormat.format(strMessage,arguments);
		return strFormattedMsg;
	}

	/**
	 * Returns the same field as getForward.
	 */
	public String getResponse() {
		return strForward;
	}
	
	public String getForward() {
		return strForward;
	}
	
	public ClemenzaException getException() {
		return exception;
	}

	public void setCode(int iCode) {
		this.iCode = iCode;
	}
	
	public void setMessage(String strMessage) {
		this.strMessage = strMessage;
	}
	
	public void setForward(String strForward) {
		this.strForward = strForward;
	}

	public void setException(ClemenzaException exception) {
		this.exception = exception;
	}	
}
