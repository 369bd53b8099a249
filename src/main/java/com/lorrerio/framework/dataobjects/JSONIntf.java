package com.lorrerio.framework.dataobjects;

/**
 * Interface for all JSON objects
 */
public interface JSONIntf extends Cloneable
{
	/**
	 * Read Object from JSON string
	 * @param jsonStr JSON string
	 */
	void update(String jsonStr);
	
	/**
	 * Return JSON string from underlying object
	 * @return JSON string
	 */
	String toJSONString();	
}
