/*
 * Picks the property fetch strategy from ConfigDefaults.COMPONENT_IN_USE: the custom one for
 * "PRESENTATION" or "COLOCATED", and the default one for any other value.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;

public class PropertyFetchMethodFactory {
	public static PropertyFetchMethod getPropertyFetchMethod() {
		if(!"PRESENTATION".equals(ConfigDefaults.COMPONENT_IN_USE) 
				&& !"COLOCATED".equals(ConfigDefaults.COMPONENT_IN_USE)) {
			return DefaultPropertyFetchMethod.getInstance();
		}
		return CustomPropertyFetchMethod.getInstance();
	}
}
