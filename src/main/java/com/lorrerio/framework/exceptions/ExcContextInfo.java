/*
 * Holds one context entry for an exception: a numeric id, its message text, a resolution text and
 * the raw parameters. The id-and-parameters constructor resolves the message and resolution
 * through MessageFormatHelper, in the locale that LocaleHelper reports when there is one. The
 * other constructor only stores a ready message.
 */
package com.lorrerio.framework.exceptions;

import com.lorrerio.clemenza.framework.util.LocaleHelper;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;

import java.io.Serializable;
import java.util.Locale;

public class ExcContextInfo implements Serializable {
	
	private int exceptionId;
	private String message;
	private String resolution;
	private Object[] params;
	
	public ExcContextInfo(int exceptionId, Object... params) {
		String locale = LocaleHelper.getLocale();
		this.exceptionId = exceptionId;
		if(locale!=null){
			// The locale string must contain an underscore: "en_US" splits into language "en" and
			// country "US", while a value without one makes locArr[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] locArr = locale.split("_");
			this.message = MessageFormatHelper.createFormatedMessage(new Locale(locArr[0], locArr[1]), exceptionId, params);
			this.resolution = MessageFormatHelper.getResolutionMessage(exceptionId, new Locale(locArr[0], locArr[1]));
		}
		else{
			this.message = MessageFormatHelper.createFormatedMessage(exceptionId, params);
			this.resolution = MessageFormatHelper.getResolutionMessage(exceptionId);		
		}
		// Without a resolution text, the id itself becomes the resolution; for example, id
		// 23000229 gives "23000229".
		if( null == this.resolution ){
			this.resolution = ""+exceptionId;
		}
		this.params = params;
	}

	/**
	 * This constructor leaves params and resolution null, so getParams only works on instances
	 * built by the other constructor.
	 */
	public ExcContextInfo(int exceptionId, String exceptinMessage) {
		this.exceptionId = exceptionId;
		this.message = exceptinMessage;
	}
	
	/**
	 * ExceptionConversionHelper uses these strings as the parameters of an IDL context; a null
	 * element would throw NullPointerException at toString.
	 */
	protected String[] getParams() {
		String[] strParams = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			strParams[i] = params[i].toString();
		}
		return strParams;
	}
	
	public int getExceptionId() {
		return exceptionId;
	}

	public String getMessage() {
		return message;
	}
	
	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	@Override
	public String toString() {
		return exceptionId + ":"+ message;
	}
	
}
