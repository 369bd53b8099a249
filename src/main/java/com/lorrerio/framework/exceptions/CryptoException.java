/*
 * Defines an exception whose level defaults to ERROR unless the caller passes one. A
 * seven-argument constructor lets ExceptionConversionHelper rebuild an instance from known fields.
 */
package com.lorrerio.framework.exceptions;

import java.util.List;

public class CryptoException extends LorrerioException {
	
	/**
	 * The parameter types must match the reflective lookup in
	 * ExceptionConversionHelper.convertToJavaException.
	 */
	public CryptoException(boolean isForLogging, String message, int exceptionId, ExceptionLevel level, List<ExcContextInfo> contextList, StackTraceElement[] stackTrace, String excType) {
		super(isForLogging, message, exceptionId, level, contextList, stackTrace, excType);
	}

	public CryptoException(String message, Throwable rootCause,
			ExceptionLevel excLevel, int excContextId, Object... excContextParams) {
		super(message, rootCause, excLevel, excContextId, excContextParams);
	}
	
	/**
	 * Without an explicit level, this constructor picks ERROR.
	 */
	public CryptoException(String message, Throwable rootCause, int excContextId, Object...excContextParams) {
		this(message, rootCause, ExceptionLevel.ERROR, excContextId, excContextParams);
	}
}
