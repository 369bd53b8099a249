/*
 * Defines an exception whose instances built from a context id always carry level FATAL. The four
 * shorter constructors fill a missing message or cause with null and funnel into the message,
 * cause and id constructor, which hands FATAL, the id and its parameters to the parent. The
 * seven-argument constructor instead rebuilds an exception from fields that are already known.
 */
package com.lorrerio.framework.exceptions;

import java.util.List;

public class BadInputParamException extends LorrerioException {
	
	/**
	 * ExceptionConversionHelper finds this constructor by reflection, using exactly these seven
	 * parameter types, so changing any of them makes its conversion return null.
	 */
	public BadInputParamException(boolean isForLogging, String message,
			int excId, ExceptionLevel level, List<ExcContextInfo> contextList,
			StackTraceElement[] stackTrace, String excType) {
		super(isForLogging, message, excId, level, contextList, stackTrace, excType);
	}
	
	public BadInputParamException(String message, Throwable rootCause,
			int excContextId, Object... excContextParams) {
		super(message, rootCause, ExceptionLevel.FATAL, excContextId, excContextParams);
	}

	public BadInputParamException(Throwable rootCause, int excContextId, Object...excContextParams) {
		this(null, rootCause, excContextId, excContextParams);
	}

	public BadInputParamException(String message, int excContextId,
			Object... excContextParams) {
		this(message, null, excContextId, excContextParams);
	}
	
	public BadInputParamException(int excContextId, Object...excContextParams) {
		this(null, null, excContextId, excContextParams);
	}
}
