package com.lorrerio.framework.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * This class represents a pickled form of a parent of a 
 * {@link LorrerioException}. This wraps a stack trace and "stringified form" of 
 * the parent exception at the time of pickling. 
 */
public class ParentExceptionInfo implements Serializable{
	/**
	 * Stack trace of the parent exception at the time of pickling
	 */
	private StackTraceElement[] stackTrace;
	/**
	 * "Stringified form" of the parent exception
	 */
	private final String stringifiedForm;
	
	public ParentExceptionInfo(StackTraceElement[] stackTrace, String stringifiedForm){
		this.stackTrace = stackTrace;
		this.stringifiedForm = stringifiedForm;
	}
	
	/**
	 * Captures only the trace and toString() text, not the Throwable, so the cause survives
	 * serialization without its class.
	 */
	public ParentExceptionInfo(Throwable t){
		this.stackTrace = t.getStackTrace();
		this.stringifiedForm = t.toString();
	}
	/**
	 * Prints this exception information to an print stream
	 * @param s {@link java.lang.System#err} or 
	 * {@link java.lang.System#out}
	 */
	void print(PrintStream s){
		// Mirrors the Throwable "Caused by" layout so pickled causes read like a normal chained
		// trace.
		s.println("\nCaused by: ");
		s.println(stringifiedForm);
		int trcCount = stackTrace.length; 
		for(int i = 0 ; i < trcCount; i++){
			s.println("\tat " + stackTrace[i]);
		}
	}
	/**
	 * Prints this exception information to a {@link PrintWriter}
	 * @param s {@link java.io.PrintWriter}
	 */
	void print(PrintWriter s){
		s.println("\nCaused by: ");
		s.println(stringifiedForm);
		int trcCount = stackTrace.length; 
		for(int i = 0 ; i < trcCount; i++){
			s.println("\tat " + stackTrace[i]);
		}
	}
	/**
	 * Get the pickled stack trace
	 * @return pickled stack trace
	 */
	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}
	/**
	 * @return stringified form of the parent exception
	 */
	public String toString(){
		return stringifiedForm;
	}
	/**
	 * Set the stack trace
	 * @param stackTrace stack trace
	 */
	public void setStackTrace(StackTraceElement[] stackTrace) {
		this.stackTrace = stackTrace;
	}


}
