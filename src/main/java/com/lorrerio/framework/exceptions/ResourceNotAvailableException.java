/*
 * Defines an exception whose instances built from a context id always carry level FATAL. The
 * shorter constructors fill a missing message or cause with null and funnel into the message,
 * cause and id constructor, which passes FATAL to the parent. The seven-argument constructor
 * rebuilds an instance from known fields, and ExceptionConversionHelper finds it by reflection.
 */
package com.lorrerio.framework.exceptions;

import java.util.List;

public class ResourceNotAvailableException extends LorrerioException {
	
	/**
	 * These seven parameter types must stay as they are, or the reflective lookup in
	 * ExceptionConversionHelper fails and returns null.
	 */
	public ResourceNotAvailableException(boolean isForLogging, String message,
			int excId, ExceptionLevel level, List<ExcContextInfo> contextList,
			StackTraceElement[] stackTrace, String excType) {
		super(isForLogging, message, excId, level, contextList, stackTrace, excType);
	}

	public ResourceNotAvailableException(String message, Throwable rootCause,
			int excContextId, Object... excContextParams) {
		super(message, rootCause, ExceptionLevel.FATAL, excContextId, excContextParams);
	}
	
	public ResourceNotAvailableException(Throwable rootCause, int excContextId, Object...excContextParams) {
		this(null, rootCause, excContextId, excContextParams);
	}

	public ResourceNotAvailableException(String message, int excContextId,
			Object... excContextParams) {
		this(message, null, excContextId, excContextParams);
	}
	
	public ResourceNotAvailableException(int excContextId, Object...excContextParams) {
		this(null, null, excContextId, excContextParams);
	}
}
