package com.lorrerio.framework.exceptions;

import java.util.List;

/**
 * Resource-unavailable exception whose no-argument and message-only forms always use context id
 * 23000229.
 */
public class SoftBlockException extends ResourceNotAvailableException {
	public SoftBlockException(){
		// Goes to the (int, Object...) constructor with no params, giving a FATAL level.
		this(23000229);
	}
	public SoftBlockException(String message){
		// Resolves to the (String, int, Object...) constructor; the message is kept and the
		// context id is fixed.
		this(message,23000229);
	}
	/**
	 * Creates a {@link LorrerioException} object from an exception trace id, message. This
	 * may be used to rethrow an exception with remote stack trace on the client
	 * side.
	 * @param isForLogging
	 * @param message
	 * @param excId
	 * @param level
	 * @param contextList
	 * @param stackTrace
	 * @param excType
	 */
	public SoftBlockException(boolean isForLogging, String message,
			int excId, ExceptionLevel level, List<ExcContextInfo> contextList,
			StackTraceElement[] stackTrace, String excType) {
		super(isForLogging, message, excId, level, contextList, stackTrace, excType);
	}

	public SoftBlockException(String message, Throwable rootCause,
			int excContextId, Object... excContextParams) {
		super(message, rootCause, excContextId, excContextParams);
	}
	
	public SoftBlockException(Throwable rootCause, int excContextId, Object...excContextParams) {
		super(rootCause, excContextId, excContextParams);
	}

	public SoftBlockException(String message, int excContextId,
			Object... excContextParams) {
		super(message, excContextId, excContextParams);
	}
	
	public SoftBlockException(int excContextId, Object...excContextParams) {
		super(excContextId, excContextParams);
	}

	/**
	 * Same rebuild as the seven-argument form with isForLogging false, so the given stack trace
	 * becomes a cause entry.
	 */
	public SoftBlockException(String message, int exceptionId, ExceptionLevel level,
			List<ExcContextInfo> contextList, StackTraceElement[] stackTrace, String excType) {
		this(false, message, exceptionId, level, contextList, stackTrace, excType);
	}
}
