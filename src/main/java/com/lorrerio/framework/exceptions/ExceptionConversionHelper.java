/*
 * Converts between the framework's Java exceptions and their IDL counterparts, which carry an
 * ExceptionData. For the Java-to-IDL direction, getIdlExceptionData packs the message, id, level,
 * context list and stack trace. For the IDL-to-Java direction, the subclass is rebuilt through its
 * reflective seven-argument constructor, with each field converted back. Levels map ERROR to
 * VIS_ERR (value 0) and FATAL to VIS_FATAL (value 1). Apart from the logger, the class keeps no
 * state.
 */
package com.lorrerio.framework.exceptions;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.common.exceptions.ExceptionData;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;

/**
 * 
 * Helper methods to convert Java Exceptions to IDL Exceptions and vice-versa
 */
public class ExceptionConversionHelper {
	private static final Logger lg = LogHelper
			.getLogger(ExceptionConversionHelper.class.getName());

	private ExceptionConversionHelper() {
		// Helper class. Not supposed to be instantiated
	}

	/**
	 * Builds the named LorrerioException subclass through its public seven-argument constructor.
	 * Any failure, including a missing class or constructor, is logged and null is returned, so
	 * callers must handle null.
	 */
	public static LorrerioException convertToJavaException(
			boolean isForLogging,
			ExceptionData excData,
			String className) {
		try {
			// The className must be fully qualified, and the class must declare that constructor
			// as public, because getConstructor only sees public constructors.
			Class exceptionClass = Class.forName(className);
			Constructor constructor = exceptionClass.getConstructor(
					boolean.class,
					Class.forName("java.lang.String"),
					int.class,
					Class.forName("com.lorrerio.framework.exceptions.ExceptionLevel"),
					Class.forName("java.util.List"),
					Class.forName("[Ljava.lang.StackTraceElement;"),
					Class.forName("java.lang.String"));
			// The IDL trace id becomes the exception id, and the class name itself is passed as
			// the excType argument.
			return (LorrerioException) constructor.newInstance(isForLogging,
					excData.message, excData.excTraceId,
					convertToJavaLevel(excData.level),
					convertToJavaContextInfo(excData.contextList),
					convertToJavaStackTrace(excData.stackTrace), className);
		} catch (Throwable ex) {
			// Catching Throwable also swallows failures from the nested conversions, such as the
			// RuntimeException that convertToJavaLevel throws for an unknown level value.
			LogHelper.printErrorTrace(lg, ex);
		}
		return null;
	}

	/**
	 * The message here is the exception's toString form, and the stack trace covers only this
	 * exception's own frames, without its causes.
	 */
	public static ExceptionData getIdlExceptionData(LorrerioException javaExc) {
		return new ExceptionData(
				javaExc.toString(),
				javaExc.getExcId(),
				convertToIdlLevel(javaExc.getLevel()),
				convertToIdlContextInfo(javaExc.getContextList()),
				convertToIdlStackTrace(javaExc.getStackTrace()));
	}
	
	/**
	 * Unlike getIdlExceptionData, this uses getMessage, turning null into an empty string, and a
	 * trace that also includes the frames of the causes.
	 */
	public static ExceptionData getIdlExceptionDataWithMessage(LorrerioException javaExc){
		String message = javaExc.getMessage();
		if(message==null){
			message = "" ;
		}
		return new ExceptionData(
				message,
				javaExc.getExcId(),
				convertToIdlLevel(javaExc.getLevel()),
				convertToIdlContextInfo(javaExc.getContextList()),
				convertToIdlStackTrace(getFullStackTrace(javaExc)));
	}

	/**
	 * A null from the reflective conversion passes through the cast unchanged, so callers of these
	 * typed overloads can receive null too.
	 */
	public static UserException convertToJavaException(
			com.lorrerio.common.exceptions.UserException idlException) {
		return (UserException) convertToJavaException(
				false,
				idlException.excData,
				UserException.class.getName());
	}

	public static BadInputParamException convertToJavaException(
			com.lorrerio.common.exceptions.BadInputParamException idlException) {
		return (BadInputParamException) convertToJavaException(
				false,
				idlException.excData,
				BadInputParamException.class.getName());
	}

	public static ResourceNotAvailableException convertToJavaException(
			com.lorrerio.common.exceptions.ResourceNotAvailableException idlException) {
		return (ResourceNotAvailableException) convertToJavaException(
				false,
				idlException.excData,
				ResourceNotAvailableException.class.getName());
	}

	public static com.lorrerio.common.exceptions.UserException convertToIdlException(
			UserException javaException) {
		return new com.lorrerio.common.exceptions.UserException(
				getIdlExceptionData(javaException));
	}

	public static com.lorrerio.common.exceptions.ResourceNotAvailableException convertToIdlException(
			ResourceNotAvailableException javaException) {
		return new com.lorrerio.common.exceptions.ResourceNotAvailableException(
				getIdlExceptionData(javaException));
	}

	public static com.lorrerio.common.exceptions.BadInputParamException convertToIdlException(
			BadInputParamException javaException) {
		return new com.lorrerio.common.exceptions.BadInputParamException(
				getIdlExceptionData(javaException));
	}

	/**
	 * Each context is rebuilt through the id-and-parameters constructor, so the message and
	 * resolution are looked up again in the local locale rather than copied across.
	 */
	private static List<ExcContextInfo> convertToJavaContextInfo(
			com.lorrerio.common.exceptions.ExcContextInfo[] idlCtxs) {
		List<ExcContextInfo> ctxInfoList = new ArrayList<ExcContextInfo>(
				idlCtxs.length);
		for (int i = 0; i < idlCtxs.length; i++) {
			ctxInfoList.add(new ExcContextInfo(
					idlCtxs[i].contextMsgId,
					(Object[]) idlCtxs[i].params));
		}
		return ctxInfoList;
	}
	
	/**
	 * The list's size and order are kept, and the parameters travel as strings produced by
	 * getParams.
	 */
	private static com.lorrerio.common.exceptions.ExcContextInfo[] convertToIdlContextInfo(
			List<ExcContextInfo> javaCtxs) {
		com.lorrerio.common.exceptions.ExcContextInfo[] idlContexts = new com.lorrerio.common.exceptions.ExcContextInfo[javaCtxs
				.size()];
		for (int i = 0; i < idlContexts.length; i++) {
			ExcContextInfo javaCtx = (ExcContextInfo) javaCtxs.get(i);
			idlContexts[i] = new com.lorrerio.common.exceptions.ExcContextInfo(
					javaCtx.getExceptionId(), javaCtx.getParams());
		}
		return idlContexts;
	}

	private static ExceptionLevel convertToJavaLevel(
			com.lorrerio.common.exceptions.ExceptionLevel level) {
		// Value 0 maps to ERROR and 1 to FATAL; any other value throws a RuntimeException, which
		// the reflective caller catches and logs.
		switch (level.value()) {
		case 0:
			return ExceptionLevel.ERROR;
		case 1:
			return ExceptionLevel.FATAL;
		default:
			throw new RuntimeException("Invalid exception type " + level);
		}
	}

	private static com.lorrerio.common.exceptions.ExceptionLevel convertToIdlLevel(
			ExceptionLevel level) {
		switch (level) {
		case FATAL:
			return com.lorrerio.common.exceptions.ExceptionLevel.VIS_FATAL;
		case ERROR:
			return com.lorrerio.common.exceptions.ExceptionLevel.VIS_ERR;
		default:
			throw new RuntimeException("Invalid exception type " + level);
		}
	}

	@SuppressWarnings("unused")
	private static List<ParentExceptionInfo> convertToJavaParentExceptionInfo(
			com.lorrerio.common.exceptions.StackTraceElement[] stackTrace,
			String strForm) {
		List<ParentExceptionInfo> prntExcInfo = new ArrayList<ParentExceptionInfo>(1);
		prntExcInfo.add(new ParentExceptionInfo(
				convertToJavaStackTrace(stackTrace), strForm));
		return prntExcInfo;
	}

	public static StackTraceElement[] convertToJavaStackTrace(
			com.lorrerio.common.exceptions.StackTraceElement[] idlTrace) {
		// The output has the same length and order as the input, frame for frame.
		StackTraceElement[] javaTrace = new StackTraceElement[idlTrace.length];
		for (int i = 0; i < idlTrace.length; i++) {
			// For meaning of parameters see java.lang.StackTraceElement
			javaTrace[i] = new StackTraceElement(
					idlTrace[i].declaringClass,
					idlTrace[i].methodName,
					idlTrace[i].fileName,
					idlTrace[i].lineNumber);
		}
		return javaTrace;
	}
	
	public static com.lorrerio.common.exceptions.StackTraceElement[] convertToIdlStackTrace(
			StackTraceElement[] javaTrace) {
		com.lorrerio.common.exceptions.StackTraceElement[] idlTrace = new com.lorrerio.common.exceptions.StackTraceElement[javaTrace.length];
		for (int i = 0; i < javaTrace.length; i++) {
			String fileName = javaTrace[i].getFileName();
			// Java allows a frame to have a null file name; it is logged at debug level through
			// log4j's LogLog and replaced with an empty string, while the line number is copied
			// unchanged.
			if (fileName == null){
				LogLog.debug("File name not found in stack trace element. Classname ="+javaTrace[i].getClassName()+"Method name ="+javaTrace[i].getMethodName());				
				fileName = "";
			}
			idlTrace[i] = new com.lorrerio.common.exceptions.StackTraceElement(
					javaTrace[i].getClassName(),
					javaTrace[i].getMethodName(),
					fileName,
					javaTrace[i].getLineNumber());
		}
		return idlTrace;
	}
	
	/**
	 * Frames of the causes come first, in getCauses order, followed by the exception's own frames;
	 * for example, causes with 3 and 2 frames plus 4 own frames give 9 elements.
	 */
	private static StackTraceElement[] getFullStackTrace(LorrerioException exc){
		List<StackTraceElement> elementList = new ArrayList<StackTraceElement>();
		List<ParentExceptionInfo> parentExcInfo = exc.getCauses();
		// An exception without recorded causes contributes only its own trace.
		if( null != parentExcInfo ){
			for (ParentExceptionInfo info : parentExcInfo) {
				elementList.addAll(Arrays.asList(info.getStackTrace()));
			}
			
		}
		
		elementList.addAll(Arrays.asList(exc.getStackTrace()));
		
		return  (StackTraceElement[]) elementList.toArray(new StackTraceElement[0]);
	}
}
