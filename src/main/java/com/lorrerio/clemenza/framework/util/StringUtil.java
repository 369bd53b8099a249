package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.BadInputParamException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * This class is just for handling String operations
 *
 */
public class StringUtil {
private StringUtil() {}
public static final String UTF_ENCODING = "UTF-8";
public static final String ISO88591 = "ISO-8859-1";
/** 
 * This method is to convert the input string to UTF -8 compliant
 * @param inputString
 * @return
 * @throws UnsupportedEncodingException
 */
public static String createUTFComplianceString(String inputString) throws UnsupportedEncodingException{
	if(inputString == null || inputString.trim().length() == 0){
		return null;
	}	
	String utfReperesentedString = null;
		utfReperesentedString = new String(inputString.getBytes(ISO88591), UTF_ENCODING);
		return utfReperesentedString;
}

/**
 * This method is to convert a string array of inputs to UTF-8
 * @param inputStrings
 * @return
 * @throws UnsupportedEncodingException
 */
public static String[] createUTFComplianceString(String[] inputStrings) throws UnsupportedEncodingException {
		if(null == inputStrings) {
			return inputStrings;
		}
	int noOfInputs  = inputStrings.length;
	for(int index = 0;index < noOfInputs; index++) {
		inputStrings[index] = createUTFComplianceString(inputStrings[index]);
	}
	return inputStrings;
}

/**
 * With ALLOW_OVERRIDE, a non-empty input passes through unchanged; with NO_OVERRIDE, or empty or
 * null input, it is replaced by JSON-like text built from the configured values. Any other mode
 * value returns the input as is.
 */
public static String validateUserConnectionInfo(String inputUserConnectionInfo, Map<String,String> configuredUserConnInfoMap) throws BadInputParamException {
	String overrideUserConnInfo ="";
	if(configuredUserConnInfoMap.containsKey("OVERRIDE_USERCONN_INFO")){
		
		overrideUserConnInfo = configuredUserConnInfoMap.get("OVERRIDE_USERCONN_INFO").trim();
		if( ("ALLOW_OVERRIDE".equalsIgnoreCase(overrideUserConnInfo) && "".equals(inputUserConnectionInfo))
			|| ("ALLOW_OVERRIDE".equalsIgnoreCase(overrideUserConnInfo) && null == inputUserConnectionInfo)
			|| ("NO_OVERRIDE".equalsIgnoreCase(overrideUserConnInfo))){
			
			// All four configured keys are required once the configured identity is used.
			if(!configuredUserConnInfoMap.containsKey("USERID")||!configuredUserConnInfoMap.containsKey("ROLEID")||!configuredUserConnInfoMap.containsKey("USERNAME")||!configuredUserConnInfoMap.containsKey("ROLENAME")){
				throw new BadInputParamException(23000253);
			}
			
			String userId   = configuredUserConnInfoMap.get("USERID");
			String roleId   = configuredUserConnInfoMap.get("ROLEID");
			String userName = configuredUserConnInfoMap.get("USERNAME");
			String roleName = configuredUserConnInfoMap.get("ROLENAME");
			
			inputUserConnectionInfo= "{'userId':'"+userId+"','roleId':'"+roleId+"','roleName':'" +roleName+"','userName':'"+userName+"'}";
		}
	}else{
		throw new BadInputParamException(23000253);
	}
	return inputUserConnectionInfo;
} 

/**
 * Inserts "LocalStackTrace_" after the last occurrence of "Lorrerio" in the given path
 * @param filePath
 */
public static String getAlteredFileName(String filePath){
	// The offset 8 is the length of "Lorrerio"; "/a/Lorrerio/x.log" becomes
	// "/a/LorrerioLocalStackTrace_/x.log". Without "Lorrerio" in the path, index is -1 and
	// substring(0, 6) throws.
	int index = filePath.lastIndexOf("Lorrerio");
	String path = filePath.substring(0,index+8);
	path = path+"LocalStackTrace";
	path=path+"_"+filePath.substring(index+8);
	return path;
}

}
