package com.lorrerio.framework.util;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExcContextInfo;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class to parse framework objects to json string and vice versa.
 * 
 */
public class LorrerioJSONHelper {
	/**
	 * Jackson object mapper used for parsing object to JSON string.
	 */
	private static ObjectMapper objectMapper;
	
	private static LorrerioJSONHelper jsonHelper;

    private static final Logger lg = LogHelper.getLogger(LorrerioJSONHelper.class);

	/**
	 * Constructs LorrerioJSONHelper object.
	 */
	private LorrerioJSONHelper(){
		// The mapper is static and built only by the first constructor call. Because getInstance
		// is synchronized, the constructor runs at most once through it.
		if(objectMapper==null){
			objectMapper=new ObjectMapper();
		}
	}
	
	public static synchronized LorrerioJSONHelper getInstance(){
		if(jsonHelper==null)
			jsonHelper = new LorrerioJSONHelper();
		return jsonHelper;
	}
	
	/**
	 * Method to get an object from json string.
	 * @param jsonString json string from which object is to be parsed.
	 * @param className class of the object.
	 * @return desired object.
	 * @throws BadInputParamException when json string cannot be parsed into given object.
	 */
	public Object getObjectFromJSONString(String jsonString,Class className) throws BadInputParamException{
		// Only text that starts and ends with matching brackets reaches Jackson. Anything else,
		// including "", is rejected with both the string and the class name. A null string throws
		// NullPointerException here.
		if(jsonString.startsWith("[")&&jsonString.endsWith("]")||jsonString.startsWith("{")&&jsonString.endsWith("}")){
			try {
				return objectMapper.readValue(jsonString, className);
			} catch (IOException ex) {
				throw new BadInputParamException(ex,81000055, new Object[]{jsonString});
			}
		}else{
			throw new BadInputParamException(81000055,new Object[]{jsonString,className.getName()});
		}
	}
	
	/**
	 * Method to get json string from an object instance.
	 * @param anyObject an object instance.
	 * @return json string for the given object.
	 * @throws BadInputParamException when object cannot be parsed into a json string.
	 */
	
	
	public String writeObjectToString(Object anyObject) throws BadInputParamException{
		try {
			return objectMapper.writeValueAsString(anyObject);
		} catch (IOException ex) {
			throw new BadInputParamException(ex, 81000057, new Object[]{anyObject.getClass().getName()});
		}
	}
	
	
	/**
	 * Wraps the payload as {"status":"success","response":...}. For example, passing "" yields a
	 * response value of "".
	 */
	public String writeObjectToJSONString(Object anyObject) throws BadInputParamException{
			Map returnJsonObj = new HashMap();
			returnJsonObj.put("status", "success");
			returnJsonObj.put("response", anyObject);
			return writeObjectToString(returnJsonObj);
	}
	
	
	/**
	 * Builds {"status":"failed","response":{...}}. The response holds the message, the class and,
	 * for LorrerioException, its level and its context ids and messages.
	 */
	public String getJsonStringFromException(Exception exception){
		JSONObject returnJsonObj = new JSONObject();
		try {
			returnJsonObj.put("status", "failed");
			Map exJSONObject = new HashMap();
			if(exception.getMessage()!=null){
				exJSONObject.put("exception.message", exception.getMessage());
			}else if(exception instanceof LorrerioException){
				LorrerioException ex = (LorrerioException)exception;
				int size=ex.getContextList().size();
				exJSONObject.put("exception.message", ((ExcContextInfo)ex.getContextList().get(size-1)).getMessage());
			}
			
			exJSONObject.put("exception.class", exception.getClass().getCanonicalName());
			if(exception instanceof LorrerioException){
				LorrerioException ex = (LorrerioException)exception;
				exJSONObject.put("exception.level", ex.getLevel().toString());
				List<ExcContextInfo> contextInfos = ex.getContextList();
				Map contextInfoJSONObject = new HashMap();
				int contextInfosSize = contextInfos.size();
				int[] exceptionIds = new int[contextInfosSize];
				String[] exceptionMsgs = new String[contextInfosSize];
				for(int i=0;i<contextInfosSize;i++){
					ExcContextInfo excContextInfo = contextInfos.get(i);
					exceptionIds[i] = excContextInfo.getExceptionId();
					exceptionMsgs[i] = excContextInfo.getMessage();
				}
				// Index i of the ids array and index i of the messages array describe the same
				// context entry.
				contextInfoJSONObject.put("contextInfo.exIds", exceptionIds);
				contextInfoJSONObject.put("contextInfo.messages", exceptionMsgs);
				exJSONObject.put("exception.contextInfo", contextInfoJSONObject);
			}
			// Uses the static instance, so getInstance must have run before this method is called.
			String excJsonString = jsonHelper.writeObjectToString(exJSONObject);
			// Parsed back into a JSONObject so that the response nests as an object rather than as
			// a quoted string.
			returnJsonObj.put("response", new JSONObject(excJsonString));
			LogHelper.debug(lg, "Returning exception as json string:\n", excJsonString);
			return returnJsonObj.toString();
		} catch (BadInputParamException ex) {
			// A failure while building the reply is itself turned into a failed reply.
			return getJsonStringFromException(ex);
		} catch (JSONException ex) {
			return getJsonStringFromException(ex);
		}
	}
	
  public Object getObjectFromJSONString(String jsonString,Class className,boolean isObjectOrArray) throws BadInputParamException{
  try {
   if(isObjectOrArray){
    return getObjectFromJSONString(jsonString, className);
   }
   // With isObjectOrArray false there is no bracket check, so any JSON value, such as a number or
   // a quoted string, goes straight to Jackson.
   return objectMapper.readValue(jsonString, className);
  } catch (IOException ex) {
   throw new BadInputParamException(ex,81000055, new Object[]{jsonString});
  }
 }
	
	
	
public int getUniqueExceptionId(){
		// The value changes every 100 seconds. For example, 1,700,000,000,000 ms gives 17,000,000.
		return (int)(System.currentTimeMillis()/100000);
}
}
