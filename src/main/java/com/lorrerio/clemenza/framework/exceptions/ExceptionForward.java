/*
 * Holds the code, message and forward response copied from an ExceptionInfo at construction,
 * together with the exception they describe. On request it strips server-side trace text from that
 * exception's message.
 */
package com.lorrerio.clemenza.framework.exceptions;

import com.lorrerio.clemenza.framework.util.LogHelper;

import org.apache.log4j.Logger;

/**
 * This class holds exception information
 */
public class ExceptionForward {
	int iCode;
	String strXMLMessage;
	String strResponse;
	Exception exception;
	private static final Logger lg = LogHelper.getLogger(ExceptionForward.class.getName());

	public ExceptionForward(ExceptionInfo eInfo,Exception e) {
		iCode = eInfo.getCode();
		strXMLMessage = eInfo.getMessage();
		strResponse = eInfo.getResponse();
		exception = e;
	}

	public String getResponse() {
		return strResponse;
	}
	
	public String getXMLMessage() {
		return strXMLMessage;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public String getExceptionMessage() {
		return exception.getMessage();
	}
	
	public void printStackTrace() {
		LogHelper.printDebugTrace(lg, exception);
	}
	
	public String getUserDefinedMessage() {
		String strUserDefinedMsg ="";
		String strException = exception.getMessage();
		// Keeps only the text before the marker: "Bad input Start server side stack trace: ..."
		// yields "Bad input ". The exception and its message must be non-null.
		int iStartIndex = strException.indexOf("Start server side stack trace:");
		if( iStartIndex != -1) {
			strUserDefinedMsg = strException.substring(0, iStartIndex);
		}
		else
		strUserDefinedMsg = strException;
		
		return strUserDefinedMsg;
	}
	
	public int getErrorCode(){
		LogHelper.debug(lg, "ExceptionForward : getErrorCode() = ", iCode);
		return iCode;
	}
}
