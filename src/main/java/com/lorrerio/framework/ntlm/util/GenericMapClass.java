package com.lorrerio.framework.ntlm.util;

import java.util.HashMap;

/**
 * The class aim helps to contain the details of the entry and the 
 * class to which it belongs
 *
 */
public class GenericMapClass extends HashMap{

	/**
	 * Set only by the constructor and has no setter. It labels the whole map, not single entries.
	 */
	private String className = null;
	
	/**
	 * The initialize method
	 * @param cName	class name to which the entry belongs
	 */
	public GenericMapClass(String cName){
		className = cName;
	}
	
	/**
	 * This method is used to get the model to which the values belong
	 * @return	name of the model to which the values belong
	 */
	public String getClassName() {
		return className;
	}
}
