/*
 * Checked exception that keeps a text message in its own package-visible field, set to an empty
 * string when it is built without one.
 */
package com.lorrerio.clemenza.framework.common.exceptions;

public class ParamValidationException extends Exception {

	String mess;
	
	public ParamValidationException()
	{
		mess = "";
	}
	
	public ParamValidationException(String mess)
	{
		this.mess = mess;
	}
	
}
