package com.lorrerio.clemenza.framework.util;

/**
 * This is a factory method to return a control service based property reader as default.
 * However if the SystemProperty entry "IS_OLAP_INDEPENDENT" has the value
 * true then a DBPropertyReader is returned instead.
 * Interface is introduced to hide this implementation decision.
 */
public class PropertyReaderFactory {

	private PropertyReaderFactory() {	
		
	}
	
	/**
	 * Any value other than "true" (ignoring case), including a missing one, selects the control
	 * service reader.
	 */
	public static PropertyReaderInterface getPropertyReader() {

		String isOlapIndependent =
			LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IS_OLAP_INDEPENDENT");
		if(isOlapIndependent != null && "true".equalsIgnoreCase(isOlapIndependent)) {
			return DBPropertyReader.getInstance();
		}
		
		return ControlServicePropertyReader.getInstance();
	}
	
}
