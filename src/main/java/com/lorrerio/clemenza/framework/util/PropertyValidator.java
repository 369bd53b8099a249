/*
 * Checks proposed values for a fixed set of named properties against per-name rules held in one
 * eagerly built singleton. isValueValid returns false for an unknown name and otherwise delegates
 * to that name's rule. The rule returns true or throws BadInputParamException carrying a message
 * id and the name, plus the bounds on a range failure.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.BadInputParamException;

import java.util.HashMap;

public class PropertyValidator {
	public static PropertyValidator propertyValidator = new PropertyValidator();
	private HashMap<String, Property> propertiesHashMap;

	private PropertyValidator() {
		propertiesHashMap = new HashMap<String, Property>();
		// NumericProperty takes the maximum first, then the minimum: EXPECTEDCONCURRENTREQUESTS
		// accepts 5 to 100 and JAVASCRIPT_LIBS_REFRESH_INTERVAL accepts -1 to 86400.
		propertiesHashMap.put("EXPECTEDCONCURRENTREQUESTS", new NumericProperty(100, 5));
		propertiesHashMap.put("IS_REST_ENABLED", new BooleanProperty());
		propertiesHashMap.put("LOG_LOCATION", new StringProperty());
		propertiesHashMap.put("JAVASCRIPT_LIBS_REFRESH_INTERVAL", new NumericProperty(86400, -1));
		propertiesHashMap.put("PING_INTERVAL", new NumericProperty(1800, 1));

	}

	public static PropertyValidator getInstance() {
		return propertyValidator;
	}

	public boolean isValueValid(String propName, String propValue) throws BadInputParamException {
		// Lookup is by exact, case-sensitive name.
		Property property = propertiesHashMap.get(propName);
		if (property == null)
			return false;
		return property.isValueValid(propName, propValue);
	}

	private abstract class Property {
		public abstract boolean isValueValid(String propName, String propValue)
				throws BadInputParamException;
	}

	private class NumericProperty extends Property {
		long maxValue;
		long minValue;
		boolean propertyValuesBounded;
				
		public NumericProperty() {
			propertyValuesBounded = false;
		}
		NumericProperty(long _maxValue, long _minValue) {
			// Reversed bounds throw while the singleton is built, which stops the class from
			// initializing.
			if (_minValue > _maxValue) {
				 throw new IllegalArgumentException("The minimum value " + _minValue + " is greater than the maximum value "
							+ _maxValue + ".");
			}
			maxValue = _maxValue;
			minValue = _minValue;
			propertyValuesBounded = true;
		}

		@Override
		public boolean isValueValid(String propName, String propValue) throws BadInputParamException {
			// Traced for PING_INTERVAL (1 to 1800): "" throws 23000197; "abc" or " 5" throws
			// 23000195, since parseLong rejects spaces; "0" throws 23000196 with 1 and 1800;
			// "1800" returns true, as both bounds are inclusive.
			if (propValue == null || "".equals(propValue)) 
				throw new BadInputParamException(23000197, new Object[]{propName});
			long propLongValue = 0;
			try {
				propLongValue = Long.parseLong(propValue);
			} catch (NumberFormatException e) {
				throw new BadInputParamException(23000195, new Object[]{propName});
			}
			// Only the no-argument constructor leaves values unbounded, accepting any parseable
			// long.
			if(!propertyValuesBounded) return true;
			if(propLongValue >= minValue && propLongValue <= maxValue)
				return true;
			throw new BadInputParamException(23000196, new Object[]{propName, minValue, maxValue});
		}
	}

	private class BooleanProperty extends Property {
		@Override
		public boolean isValueValid(String propName, String propValue)
				throws BadInputParamException {
			if (propValue == null || "".equals(propValue))
				throw new BadInputParamException(23000197, new Object[]{propName}); 
			// Only "true" or "false" in any case pass; values such as "yes" or "1" throw 23000194.
			if ("true".equalsIgnoreCase(propValue) || "false".equalsIgnoreCase(propValue))
				return true;
			throw new BadInputParamException(23000194, new Object[]{propName});
		}
	}

	private class StringProperty extends Property
	{
		@Override
		public boolean isValueValid(String propName, String propValue) throws BadInputParamException
		{
			if (propValue == null || "".equals(propValue))
				throw new BadInputParamException(23000197, new Object[]{propName});				
			return true;
		}

	}
	
}
