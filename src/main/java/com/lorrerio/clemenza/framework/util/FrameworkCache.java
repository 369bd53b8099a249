/*
 * Keeps one process-wide, two-level store that maps a location id to a map of property names to
 * values, reached through a single instance created when the class loads. setPropertyValue creates
 * the inner map on the first write for a location, and that is the only place inner maps are
 * added, so the HashMap casts on read hold. getPropertyValue returns null when either level is
 * missing. isCacheLoaded is true once any write for that location has happened.
 */
package com.lorrerio.clemenza.framework.util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FrameworkCache
{

	/**
	 * Keys are held weakly, so a location entry can vanish once nothing else strongly references
	 * its key string; after that, reads return null and isCacheLoaded returns false.
	 */
	private static Map<String, Map<String, String>> cachedProperties = new WeakHashMap<String, Map<String, String>>();

	private static FrameworkCache frameworkCache = new FrameworkCache();

	private FrameworkCache()
	{
	}

	public static FrameworkCache getInstance()
	{
		return frameworkCache;

	}

	public void setPropertyValue(String locationId, String propertyName, String propertyValue)
	{

		 HashMap map = (HashMap) cachedProperties.get(locationId);
		if (map == null)
		{
			map = new HashMap();
			cachedProperties.put(locationId, map);
		}
		map.put(propertyName, propertyValue);
	}

	public String getPropertyValue(String locationId, String propertyName)
	{
		String result = null;

		 HashMap map = (HashMap) cachedProperties.get(locationId);
		if (map != null)
			result = (String) map.get(propertyName);

		return result;
	}

	/**
	 * Returns true if a cache is loaded for specified location.
	 */
	boolean isCacheLoaded(String locationId)
	{

		boolean isLoaded = false;
		 Map map = cachedProperties.get(locationId);
		if (null != map)
		{
			isLoaded = true;
		}
		return isLoaded;
	}
}
