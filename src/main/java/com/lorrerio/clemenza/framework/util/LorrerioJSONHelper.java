package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExcContextInfo;
import com.lorrerio.framework.exceptions.ExceptionLevel;
import com.lorrerio.framework.exceptions.SoftBlockException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton holding one shared ObjectMapper.
 */
public class LorrerioJSONHelper 
{
	private static ObjectMapper objectMapper = null;
	private static LorrerioJSONHelper jsonHelper = null;
	private static final Logger lg = LogHelper.getLogger(LorrerioJSONHelper.class);

	private LorrerioJSONHelper(){
		if(objectMapper ==null){
			objectMapper = new ObjectMapper();
		}
	}

	/**
	 * Returns instance of this class
	 * @return
	 */
	public static synchronized LorrerioJSONHelper getInstance()
	{
		if(jsonHelper ==null){
			jsonHelper = new LorrerioJSONHelper();
		}
		return jsonHelper;
	}

	/**
	 * Returns an object read from json string
	 * 
	 * @param jsonString json string to be read
	 * @param className  an object of this java type is returned by this method
	 * @return
	 * @throws BadInputParamException
	 */
	public Object getObjectFromJSONString(String jsonString, Class className) throws BadInputParamException
	{
		// Only text that starts and ends with matching brackets or braces reaches the parser, so
		// leading or trailing whitespace is rejected. A null string throws.
		if( (jsonString.startsWith("[") && jsonString.endsWith("]")) || (jsonString.startsWith("{") && jsonString.endsWith("}")) )
		{
			try 
			{
				return objectMapper.readValue(jsonString, className );
			} 
			catch (IOException ex) 
			{
				throw new BadInputParamException("Invalid JSON string found.", ex, 23000181, new Object[]{jsonString});
			}
		}
		else
		{
			throw new BadInputParamException("Failed to read json string and convert it to given class type.", 23000182, new Object[]{jsonString,className.getName()});
		}
	}

	/**
	 * Returns json formatted string of input object
	 * @param anyObject object whose json formatted string needs to be fetched
	 * @return json formatted string
	 * @throws BadInputParamException
	 */
	public String writeObjectToString(Object anyObject) throws BadInputParamException
	{
		try 
		{
			return objectMapper.writeValueAsString(anyObject);
		} 
		catch (IOException ex) 
		{
			throw new BadInputParamException("Failed to convert object to string.", ex, 23000183, new Object[]{anyObject.getClass().getName()});
		}
	}

	/**
	 * Writes object to json formatted string
	 * @param status
	 * @param anyObject
	 * @return String
	 * @throws BadInputParamException 
	 */
	public String writeObjectToJSONString(String status, Object anyObject) throws BadInputParamException
	{
		// Produces {"status": status, "response": anyObject}, serialised through
		// writeObjectToString.
		Map returnJsonObj = new HashMap();
		returnJsonObj.put("status", status);
		returnJsonObj.put("response", anyObject);
		String returnJsonObjString = writeObjectToString(returnJsonObj);

		return returnJsonObjString;
	}

	/**
	 * Returns the result concerned with current request in JSON format by accepting a parameter (Object) that contains result data.
	 * The status is implicitly set to success
	 * @param anyObject
	 * @return
	 * @throws BadInputParamException
	 */
	public String writeObjectToJSONString(Object anyObject) throws BadInputParamException
	{
		Map returnJsonObj = new HashMap();
		returnJsonObj.put("status", "success");
		returnJsonObj.put("response", anyObject);
		String returnJsonObjString = writeObjectToString(returnJsonObj);

		return returnJsonObjString;
	}

	/**
	 * Forms a custom object containing the NLC of the exception
	 * @param exception an exception
	 * @return
	 */
	public String getJsonStringFromException(Exception exception)
	{
		JSONObject returnJsonObj = new JSONObject();

		try 
		{
			returnJsonObj.put("status", "failed");

			Map exJSONObject = new HashMap();

			// The message comes from getMessage first. Only when that is null does it fall back to
			// the last context entry, which assumes the context list is not empty.
			if(exception.getMessage() != null)
			{
				exJSONObject.put("exception.message", exception.getMessage());
			}
			else if(exception instanceof LorrerioException)
			{
				LorrerioException ex = (LorrerioException)exception;
				int size = ex.getContextList().size();
				exJSONObject.put("exception.message", ((ExcContextInfo) ex.getContextList().get(size-1)).getMessage() );
			}
			exJSONObject.put("exception.class", exception.getClass().getCanonicalName());

			//If lorrerio exception, then add context info
			if(exception instanceof LorrerioException)
			{
				LorrerioException ex = (LorrerioException)exception;
				exJSONObject.put("exception.level", ex.getLevel().toString());

				List<ExcContextInfo> contextInfos = ex.getContextList();
				Map contextInfoJSONObject = new HashMap();

				int contextInfosSize = contextInfos.size();
				// The ids and messages are parallel arrays: index i of one pairs with index i of
				// the other. getExceptionFromJsonString rebuilds the entries using the same
				// pairing.
				int[] exceptionIds = new int[contextInfosSize];
				String[] exceptionMsgs = new String[contextInfosSize];

				for(int i=0; i<contextInfosSize; i++)
				{
					ExcContextInfo excContextInfo = contextInfos.get(i); 
					exceptionIds[i] = excContextInfo.getExceptionId();
					exceptionMsgs[i] = excContextInfo.getMessage();
				}

				contextInfoJSONObject.put("contextInfo.exIds", exceptionIds);
				contextInfoJSONObject.put("contextInfo.messages", exceptionMsgs);
				exJSONObject.put("exception.contextInfo", contextInfoJSONObject);

				exJSONObject.put("exception.id", ex.getExcId());
			}

			String excJsonString = jsonHelper.writeObjectToString(exJSONObject);
			// The map is parsed back into a JSONObject so that "response" is nested as an object,
			// not embedded as a quoted string.
			returnJsonObj.put("response", new JSONObject(excJsonString));

			LogHelper.debug(lg, "Returning exception as json string:\n", excJsonString);

			return returnJsonObj.toString();
		} 
		catch (BadInputParamException ex) 
		{
			// A failure here is reported by running the same method on the new exception, so the
			// output keeps the same status/response shape.
			return getJsonStringFromException(ex);
		}
		catch (JSONException ex)
		{
			return getJsonStringFromException(ex);
		}
	}

	/**
	 * Returns java object from json formatted string
	 * @param jsonString	String
	 * @param className		Type of object to be cast to
	 * @param isObjectOrArray	true if the jsonString is object or array; false if it is primitive type
	 * @return
	 * @throws BadInputParamException
	 */
	public Object getObjectFromJSONString(String jsonString, Class className, boolean isObjectOrArray) throws BadInputParamException {
		try 
		{
			if(isObjectOrArray)
			{
				return getObjectFromJSONString(jsonString, className);
			}
			else
			{
				// Primitive JSON such as 42 or "text" bypasses the bracket check used for objects
				// and arrays.
				return objectMapper.readValue(jsonString, className );			
			}
		}
		catch (IOException ex) 
		{
			throw new BadInputParamException("Invalid JSON string found.", ex, 23000181, new Object[]{jsonString});
		}
	}

	/**
	 * Rebuilds an exception from its json formatted string
	 * @param exceptionStr	json formatted exception string
	 * @return
	 */
	public Exception getExceptionFromJsonString(String exceptionStr) {
		LogHelper.debug(lg, "Returning exception from json string\n");

		Exception ex = null;
		JSONObject returnJsonObj = new JSONObject();

		String exceptionClass = null;
		try {
			Map exJSONObject = (Map) LorrerioJSONHelper.getInstance().getObjectFromJSONString(exceptionStr, HashMap.class);

			String exceptionMessage = null;

			exceptionClass = (String) exJSONObject.get("exception.class");

			if(exJSONObject.get("exception.message") != null)
			{
				exceptionMessage = (String) exJSONObject.get("exception.message");
			}

			// The class-name prefix decides how the exception is rebuilt. SoftBlockException is
			// matched by suffix, other com.lorrerio classes become LorrerioException with the stored
			// level, and everything else becomes UserException.
			if(exceptionClass.startsWith("com.lorrerio")) {	// lorrerio exception
				String exceptionLevel = (String) exJSONObject.get("exception.level");

				ArrayList exceptionIds = (ArrayList) ((Map) exJSONObject.get("exception.contextInfo")).get("contextInfo.exIds");
				ArrayList exceptionMsgs = (ArrayList)((Map)exJSONObject.get("exception.contextInfo")).get("contextInfo.messages");

				List<ExcContextInfo> contextInfos = new ArrayList<ExcContextInfo>(exceptionIds.size());  

				for(int i=0; i<exceptionIds.size(); i++)
				{
					// The casts rely on the JSON ids having been written as ints by
					// getJsonStringFromException.
					contextInfos.add( new ExcContextInfo( (Integer)exceptionIds.get(i) , (String)exceptionMsgs.get(i) ));
				}

				// stack trace is not carried in the json string
				StackTraceElement[] stackTraceElement = new StackTraceElement[0];

				if(exceptionClass.endsWith("SoftBlockException")) {
					ex = new SoftBlockException(exceptionMessage, (Integer)exJSONObject.get("exception.id"), ExceptionLevel.valueOf(exceptionLevel), contextInfos, stackTraceElement, "Exception");					
				} else
					ex = new LorrerioException(exceptionMessage, (Integer)exJSONObject.get("exception.id"), ExceptionLevel.valueOf(exceptionLevel), contextInfos, stackTraceElement, "Exception");					
			}
			else	//some other exception
			{
				if(exceptionMessage != null)
				{
					ex = new UserException(exceptionMessage, 23000226, new Object[]{exceptionMessage});
				}
				else
				{
					ex = new UserException(23000225);
				}
			}			
		}
		catch (BadInputParamException bi) {
			// A parse failure is returned rather than thrown. exceptionClass may still be null at
			// this point.
			ex = new BadInputParamException("Failed to read json string and convert it to exception type.", 23000182, new Object[]{exceptionStr,exceptionClass});
		}

		return ex;
	}	
}
