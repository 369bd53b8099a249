package com.lorrerio.framework.exceptions;

import java.util.List;

/**
 * <code>UserException</code> extends {@link LorrerioException} and is the
 * exception that is passed to the client to indicate an error or exception 
 * scenario in the Lorrerio services.
 * 
 * The exception scenario contains detailed information relating to the context
 * in which the exception occurred. The trace of exceptions is encapsulated in a context
 * trace.
 * 
 * Users should <b>catch</b> this exception if they want to handle all exceptions
 * comprehensively with respect to the application flow. If handling of different
 * exceptions needs to be done differently, they should search for known causes
 * in the context trace chain and handle accordingly.
 * 
 * Log the exception if the level is <b>Fatal</b> indicating that the application
 * has to abort.
 * 
 */
public class UserException extends LorrerioException {
	
	/**
	 * Seven-argument signature looked up by reflection in ExceptionConversionHelper when
	 * rebuilding a transported exception.
	 */
	public UserException(boolean isForLogging, String message, int excId,
			ExceptionLevel level, List<ExcContextInfo> contextList, StackTraceElement[] stackTrace, String excType) {
		super(isForLogging, message, excId, level, contextList, stackTrace, excType);
	}

	public UserException(String message, Throwable rootCause, ExceptionLevel excLevel, int excContextId, Object... excContextParams) {
		super(message, rootCause, excLevel, excContextId, excContextParams);
	}

	public UserException(String message, Throwable rootCause,
			int excContextId, Object... excContextParams) {
		// Without an explicit level, user exceptions are ERROR, not FATAL.
		this(message, rootCause, ExceptionLevel.ERROR, excContextId, excContextParams);
	}
	
	public UserException(Throwable rootCause, int excContextId, Object...excContextParams) {
		this(null, rootCause, excContextId, excContextParams);
	}

	public UserException(String message, int excContextId,
			Object... excContextParams) {
		this(message, null, excContextId, excContextParams);
	}
	
	/**
	 * Both message and root cause are null, so this instance gets a freshly generated id and a
	 * single context entry.
	 */
	public UserException(int excContextId, Object...excContextParams) {
		this(null, null, excContextId, excContextParams);
	}
}
