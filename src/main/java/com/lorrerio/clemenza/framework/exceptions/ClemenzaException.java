/*
 * Exception type that carries a numeric code, an optional root-cause code and a growing text
 * context on top of the shared exception base class. Constructors pass the code and format
 * parameters to the base class. addContext builds a text trail, which both printStackTrace
 * overloads print ahead of the normal trace. getCode reads the first context entry kept by the
 * base class, and getRootCause falls back to it when no separate root cause was stored.
 */
package com.lorrerio.clemenza.framework.exceptions;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.ExcContextInfo;
import com.lorrerio.framework.exceptions.ExceptionLevel;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class ClemenzaException extends LorrerioException {
	
	private StringBuffer strContext;
	
	/**
	 * INFO and WARNING map to the same level as ERROR, so only ERROR and FATAL are distinct.
	 */
	public static final ExceptionLevel INFO = ExceptionLevel.ERROR;
	public static final ExceptionLevel WARNING = ExceptionLevel.ERROR;
	public static final ExceptionLevel ERROR = ExceptionLevel.ERROR;
	public static final ExceptionLevel FATAL = ExceptionLevel.FATAL;
	
	private int iRootCause = 0;

	Object[] exceptionFormatInfo;
	Object[] rootCauseFormatInfo;
	private static final Logger logg = LogHelper.getLogger(ClemenzaException.class.getName());
	private long hashCode;
	
	public ClemenzaException() {
		super(0);
	}
	 
	public ClemenzaException(String msg) {
		super(msg,0,new Object[0]);
		addContext(msg);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.println(getContext());
		super.printStackTrace(s);
	}
	
	@Override
	public void printStackTrace(PrintStream s) {
		s.println(getContext());
		super.printStackTrace(s);
	}
	
	public ClemenzaException(int iExceptionCode, String msg, Throwable cause) {
		super(msg,cause,iExceptionCode,new Object[0]);
	}

	public ClemenzaException(int iExceptionCode, String msg) {
		super(msg,iExceptionCode,new Object[0]);
	}

	public ClemenzaException(String msg, Throwable cause) {
		super(msg,cause,0,new Object[0]);
	}

	public ClemenzaException(int iExceptionCode, Throwable cause) {
		// cause.toString() is called here, so a null cause throws a NullPointerException; the same
		// holds for the constructor taking two ints and a cause.
		super(0,new Object[]{cause.toString(),cause});
		addContext(iExceptionCode,new Object[0]);
	}
	
	public void setCode(int iExceptionCode) {
		super.addContext(iExceptionCode);
	}
	
	public int getCode() {
		// Returns 0 when the base class holds no context entry; otherwise it returns the exception
		// id of the first entry.
		return super.getContextList().isEmpty() ? 0:
			((ExcContextInfo)(super.getContextList().get(0))).getExceptionId();
	}

	public String getContext() 	{
		if(strContext == null)
			return "";
		else
			return strContext.toString();
	}

	/**
	 * The first call starts the buffer with no trailing newline, and later calls add one. Example:
	 * addContext("a") then addContext("b") gives "\nCaused By:a\nCaused By:b\n". Null input is
	 * ignored.
	 */
	public void addContext(String strContextAppend) {
		if(strContextAppend != null) {
			strContextAppend = "\nCaused By:" + strContextAppend;
			if(strContext != null) {
				strContext.append(strContextAppend + "\n");
			}
			else {
				strContext = new StringBuffer(strContextAppend);
			}
		}
	}
	
	public void addContext(Throwable cause) {
		if (cause != null) { 
			// A wrapped ClemenzaException contributes its context text, level and root-cause code
			// instead of a stack trace; any other throwable adds its full trace text.
			if(cause instanceof ClemenzaException) {
				ClemenzaException clClause = (ClemenzaException) (cause);
				addContext( clClause.getContext());
				setLevel(clClause.getLevel());
				setRootCause(clClause.getRootCause());					
			} //End of if(cause instanceof ClemenzaException)
			else {
				addContext(getStackTrace(cause));
			}
		} //End of if(cause != null)
		else {
			LogHelper.debug(logg, "ClemenzaException addContext :: null is passed as context");
		}
	}
	
	public void setLevel(int level) {
		super.setLevel(ExceptionLevel.ERROR);
	}

	public void setRootCause(int iRootCause) {
		this.iRootCause = iRootCause;
	}
	
	@Override
	public int getRootCause() {
		// A value of 0 means no separate root cause was given, and the code from getCode is
		// returned instead.
		if (iRootCause != 0) {
			return iRootCause;
		}
		return getCode();
	}
	
	public void setExceptionParameterValues(Object[] excValues){
		exceptionFormatInfo=excValues;
	}
	public Object[] getExceptionParameterValues(){
		return exceptionFormatInfo;
	}
	public void setRootCauseParameterValues(Object[] rootCauseValues){
		rootCauseFormatInfo=rootCauseValues;
	}

	public String getStackTrace(Throwable cause) {
		StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints this exception's own trace first, then the cause's, into one string that starts
        // with a header.
        super.printStackTrace(pw);
        if(cause != null) {        		
        		cause.printStackTrace(pw);
        }
        return "Caused By :\n" + sw.toString();
	}
	
	public ClemenzaException(int iExceptionCode) {
		super(iExceptionCode);
	}

	public ClemenzaException(int iExceptionCode, int iRootCause) {
		super(iExceptionCode);
		this.iRootCause = iRootCause;
	}

	public ClemenzaException(int iExceptionCode, int iRootCause, Throwable cause) {
		super(iExceptionCode,new Object[]{cause.toString(),cause});
		this.iRootCause = iRootCause;
		addContext(cause);
	}

	public long getHashCode() {
		return hashCode;
	}

	public void setHashCode(long hashCode) {
		this.hashCode = hashCode;
	}

}
