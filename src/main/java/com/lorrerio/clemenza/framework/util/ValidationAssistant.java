/*
 * Static helpers that escape strings for HTML, HTML attributes, JavaScript, CSS and URLs through
 * the ESAPI encoder, plus simple checks on letter content, numeric and boolean text, workbook
 * names, first character and length. The encoders print the stack trace and return null when ESAPI
 * throws. getInstance lazily creates a single instance that holds an encoding name.
 */
package com.lorrerio.clemenza.framework.util;

import org.owasp.esapi.ESAPI;

public class ValidationAssistant {
	private static ValidationAssistant assistant = null;
	private String encodingType = null;

	private ValidationAssistant(){
		encodingType  ="ISO-8859-1";
	}

	public static ValidationAssistant getInstance(){
		if (assistant == null){
			assistant = new ValidationAssistant();
		}
		return assistant;
	}

	/**
	 * Null is returned both when encoding fails and whenever ESAPI itself returns null.
	 */
	public static String v_encodeForHTML(String input){
		String encodedStr = null;
		try{
			encodedStr = ESAPI.encoder().encodeForHTML(input);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return encodedStr;
	}

	public static String v_encodeForHTMLAttribute(String input){
		String encodedStr = null;
		try{
			encodedStr = ESAPI.encoder().encodeForHTMLAttribute(input);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return encodedStr;
	}

	public static String v_encodeForJavaScript(String input){
		String encodedStr = null;
		try{
			encodedStr = ESAPI.encoder().encodeForJavaScript(input);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return encodedStr;
	}

	public static String v_encodeForCSS(String input){
		String encodedStr = null;
		try{
			encodedStr = ESAPI.encoder().encodeForCSS(input);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return encodedStr;
	}

	public static String v_encodeForURL(String input){
		String encodedStr = null;
		try{
			encodedStr = ESAPI.encoder().encodeForURL(input);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return encodedStr;
	}

	/**
	 * Every character must be a letter; an empty string passes because the loop never runs, and a
	 * null input throws before the try.
	 */
	public static boolean validateString(String input){
		char[] contents = input.toCharArray();
		boolean isValid = true;
		try{
			for (int itr = 0 ; itr < contents.length ; itr++){
				if (!Character.isLetter(contents[itr])){
					isValid = false;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Like validateString but digits are allowed too: "ab12" passes, "ab-1" fails.
	 */
	public static boolean validateAlphaNumericString(String input){
		char[] contents = input.toCharArray();
		boolean isValid = true;
		try{
			for (int itr = 0 ; itr < contents.length ; itr++){
				if (!Character.isLetterOrDigit(contents[itr])){
					isValid = false;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Null, empty or "null" in any case count as valid; otherwise the text must parse as a long,
	 * so "12a" or "99999999999999999999" (overflow) fails.
	 */
	public static boolean validateNumber(String input){
		boolean intFlag = true;
		try{
			if(null!=input && !"".equals(input) && !"null".equalsIgnoreCase(input)){
				Long.parseLong(input);
			}
		}
		catch(NumberFormatException e){
			intFlag = false;
			e.printStackTrace();
		}
		return intFlag;
	}	

	public static boolean validateBoolean(String input){
		boolean booleanFlag = true;
		// Only blank-like values and "true" or "false" in any case pass; "yes" fails.
		if(null!=input && !"".equals(input) && !"null".equalsIgnoreCase(input) && !"true".equalsIgnoreCase(input) && !"false".equalsIgnoreCase(input)){
			booleanFlag = false;
		}
		return booleanFlag;
	}	

	//This snippet is written on the basis that the character after and before that shown in quotes 
	//is permitted in the workbookname
	public static boolean validateWorkbookName(String name){
		char[] contents = name.toCharArray();
		boolean isValid = true;
		for(int i=0; i<contents.length; i++){
			// condition "\/|"
			if(contents[i] == '\\'||contents[i] == '/'||contents[i] == '|'){
				isValid = false;
			}

			if(!isValid){
				break;
			}
		}
		return isValid;
	}

	public static boolean validateStart(String name){
		char[] contents = name.toCharArray();
		boolean isValid = true;
		//The name can begin with alphabets and numbers.		
		if(!Character.isLetterOrDigit(contents[0])){
			isValid = false;
		}
		return isValid;	
	}

	public static boolean validateLength(String text){
		//The name must be non-empty and shorter than 255 characters.		
		if (((text.length() > 0) && (text.length() <255))){
			return true;
		}
		else{
			return false;
		}
	}

	public static boolean validateLength(String text, int upperLimit){
		// Here the upper limit is inclusive: with upperLimit 10, length 10 passes while length 0
		// still fails.
		if (((text.length() > 0) && (text.length() <=upperLimit))){
			return true;
		}
		else{
			return false;
		}
	}
}
