package com.lorrerio.framework.exceptions;

/**
 * An enum representing exception severity
 */
public enum ExceptionLevel {
	/**
	 * Error level exceptions
	 */
	ERROR,
	/**
	 * Fatal exceptions
	 */
	FATAL
}
