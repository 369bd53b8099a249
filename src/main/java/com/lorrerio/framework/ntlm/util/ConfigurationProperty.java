package com.lorrerio.framework.ntlm.util;

import java.util.HashMap;

/**
 * Process-wide store of string settings. The first value added for a name is kept, and later ones
 * are ignored.
 */
public class ConfigurationProperty {	
	
	private static ConfigurationProperty configProperties=null;
	private HashMap propertiesMap = new HashMap();
	/**
	 * The default constructor of the class
	 */
	private ConfigurationProperty(){
	}
	/**
	 * A singleton instantiating method
	 */
	public static ConfigurationProperty getInstance() {
		if(configProperties == null){
			configProperties = new ConfigurationProperty();
		}
		return configProperties;
	}
	/**
	 * This method is used to add the property in to the map
	 * @param name	key value
	 * @param value	value
	 */
	public void addProperty(String name,String value){
		//only add in case the key is not present in the map
		if(!propertiesMap.containsKey(name))
			propertiesMap.put(name,value);
	}
	/**
	 * This method is used to get the	property from the map
	 * @param name	key value
	 * @return	value corresponding to that key
	 */
	public String getProperty(String name){
		if(propertiesMap.containsKey(name))
			return (String)propertiesMap.get(name);
		return null;
	}
	/**
	 * Keeps the caller's map object itself, and only while no property is held. Otherwise the call
	 * does nothing.
	 */
	public void setMap(HashMap map){
		if(propertiesMap.size()==0)
			propertiesMap=map;
	}
	public HashMap getMap(){
		return propertiesMap;
	}
}
