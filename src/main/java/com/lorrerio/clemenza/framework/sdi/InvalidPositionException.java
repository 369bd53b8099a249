package com.lorrerio.clemenza.framework.sdi;

import com.lorrerio.framework.exceptions.ExcContextInfo;
import com.lorrerio.framework.exceptions.ExceptionLevel;
import com.lorrerio.framework.exceptions.UserException;

import java.util.List;

/**
 * <b>InvalidPositionException</b> is the exception associated with any
 * conditions and contexts related to invalidity of a particular position.
 * 
 * <br/>
 * 
 * It is a user exception.
 * 
 */
public class InvalidPositionException extends UserException {

	/**
	 * <b>Constructor.</b>
	 * 
	 * <br/>
	 * 
	 * Constructor taking all the fields of the exception.
	 */
	public InvalidPositionException(boolean isForLogging, String debugFlag,
			int excId, ExceptionLevel excLevel,
			List<ExcContextInfo> excContextList, StackTraceElement[] stEle,
			String rootExc) {
		// Full-field form used to rebuild the exception with logging flags, stack elements and
		// root cause text supplied directly.
		super(isForLogging, debugFlag, excId, excLevel, excContextList, stEle,
				rootExc);
	}

	/**
	 * <b>Constructor.</b>
	 * 
	 * <br/>
	 * 
	 * Constructor for InvalidPositionException.
	 * 
	 * @param invExcMsg
	 *            is the exception message passed for logging and display.
	 * @param cause
	 *            is the instance of the root cause exception that caused this
	 *            exception.
	 * @param excLevel
	 *            is the level to which this exception should be considered
	 *            at.
	 * @param excContextId
	 *            is the context id for the user exception.
	 * @param excContexts
	 *            are the contexts that display quality messages based on the
	 *            contexts with flag field. It is based on the varargs feature
	 *            in java and these contexts should be inserted in an order
	 *            pre-defined by the context onject definition.
	 */
	public InvalidPositionException(String invExcMsg, Throwable cause,
			ExceptionLevel excLevel, int excContextId, Object... excContexts) {
		// Every shorter constructor funnels into this one, so the level, context id and contexts
		// always reach UserException here.
		super(invExcMsg, cause, excLevel, excContextId, excContexts);
	}

	/**
	 * <b>Constructor.</b>
	 * 
	 * <br/>
	 * 
	 * Constructor for InvalidPositionException.
	 * 
	 * @param invExcMsg
	 *            is the exception message passed for logging and display.
	 * @param cause
	 *            is the instance of the root cause exception that caused this
	 *            exception.
	 * @param excContextId
	 *            is the context id for the user exception.
	 * @param excContexts
	 *            are the contexts that display quality messages based on the
	 *            contexts with flag field. It is based on the varargs feature
	 *            in java and these contexts should be inserted in an order
	 *            pre-defined by the context onject definition.
	 */
	public InvalidPositionException(String invExcMsg, Throwable cause,
			int excContextId, Object... excContexts) {
		// Defaults the severity to ERROR when the caller gives none.
		this(invExcMsg, cause, ExceptionLevel.ERROR, excContextId, excContexts);
	}

	/**
	 * <b>Constructor.</b>
	 * 
	 * <br/>
	 * 
	 * Constructor for InvalidPositionException.
	 * 
	 * @param cause
	 *            is the instance of the root cause exception that caused this
	 *            exception.
	 * @param excContextId
	 *            is the context id for the user exception.
	 * @param excContexts
	 *            are the contexts that display quality messages based on the
	 *            contexts with flag field. It is based on the varargs feature
	 *            in java and these contexts should be inserted in an order
	 *            pre-defined by the context onject definition.
	 */
	public InvalidPositionException(Throwable cause, int excContextId,
			Object... excContexts) {
		// Passes a null message, leaving the text to be taken from the context id and contexts.
		this(null, cause, excContextId, excContexts);
	}

	/**
	 * <b>Constructor.</b>
	 * 
	 * <br/>
	 * 
	 * Constructor for InvalidPositionException.
	 * 
	 * @param invExcMsg
	 *            is the exception message passed for logging and display.
	 * @param excContextId
	 *            is the context id for the user exception.
	 * @param excContexts
	 *            are the contexts that display quality messages based on the
	 *            contexts with flag field. It is based on the varargs feature
	 *            in java and these contexts should be inserted in an order
	 *            pre-defined by the context onject definition.
	 */
	public InvalidPositionException(String invExcMsg, int excContextId,
			Object... excContexts) {
		// No root cause is attached; use this form when the failure is detected directly rather
		// than caught.
		this(invExcMsg, null, excContextId, excContexts);
	}

	/**
	 * <b>Constructor.</b>
	 * 
	 * <br/>
	 * 
	 * Constructor for InvalidPositionException.
	 * 
	 * @param excContextId
	 *            is the context id for the user exception.
	 * @param excContexts
	 *            are the contexts that display quality messages based on the
	 *            contexts with flag field. It is based on the varargs feature
	 *            in java and these contexts should be inserted in an order
	 *            pre-defined by the context onject definition.
	 */
	public InvalidPositionException(int excContextId, Object... excContexts) {
		// Neither message nor cause: everything shown comes from the context id and its ordered
		// contexts.
		this(null, null, excContextId, excContexts);
	}
}
