package com.lorrerio.framework.dataobjects;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.framework.util.JSONUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * JSON Map to include some Lorrerio specific attributes like Name, Code, Type
 * 
 * This class should contain only Code, Name,Type validationsSome mandatory field
 */
public class JSONMap implements JSONMapIntf, Serializable
{
	public static final String Entity_System_Fields="System Fields";
	
	public static final String Name_Key="Name",Code_Key="Code",Display_Name="DisplayName", Type_Key="Type";
	
	protected Map contentMap = new LinkedHashMap();
	
	private static final Logger lg=LogHelper.getLogger(JSONMap.class);
	
	/**
	 * When validate returns false, nothing is stored and null is returned, which is the same
	 * result as a new key. Checked validation errors are rethrown unchecked.
	 */
	@Override
	public synchronized Object put(String key, Object value)
	{
		try
		{
			if(!validate(key, value))
			{
				return null;
			}
		}
		catch(LorrerioException ex)
		{
			throw new RuntimeException(ex.getMessage(), ex);
		}
		return contentMap.put(key,value);
	}
		
	public static void asrtTrue(boolean b)
	{
		if(!b)
		{
			throw new RuntimeException("Assertion failed");
		}
	}
	
	public static void asrtFalse(boolean b)
	{
		asrtTrue(!b);
	}
	
	/**
	 * A non-list value throws, and a null value throws NullPointerException while the message is
	 * being built.
	 */
	protected synchronized <T extends JSONMapIntf> List asList(Object value, Class<T> cls) 
	{
		//NOTE: Don't make it public
		if(value instanceof List)
		{
			return new JSONObjectList<T>(cls,(List)value);
		}
		throw new RuntimeException("Cannot convert value of type " + value.getClass() + " to List");
	}
	
	public String getName()
	{
		return (String) get(Name_Key);
	}	

	public final void setName(String name)
	{
		put(Name_Key,name);
	}
	
	public final void setCode(String code)
	{
		put(Code_Key,code);
	}
	
	public final String getCode()
	{
		return (String)get(Code_Key);
	}
	
	public String getType()
	{
		return (String) get(Type_Key);
	}
	
	public final void setType(String type)
	{
		put(Type_Key,type);
	}
	
	
	public synchronized void removeESSystemFields()
	{
		remove(Entity_System_Fields);
	}
	
	public Map getESSystemFields()
	{
		return (Map)get(Entity_System_Fields);
	}
	public Map setESSystemFields(Map fields)
	{
		return (Map)put(Entity_System_Fields,fields);
	}
	
	@Override
	public synchronized JSONMap clone()
	{
		JSONMap cloned = null;
		try
		{
			cloned = (JSONMap)getClass().newInstance();
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}

		cloned.update(toJSONString());
		return cloned;
	}	
	
	/**
	 * Puts all entries in map at a leaf level in this json map
	 * @param nameValues Name value pair
	 * @param create Create non existent intermediate levels
	 * @param replace replace leaf level values or not.
	 */
	public synchronized void putAllAtLeafs(Map nameValues, boolean create, boolean replace)
	{
		JSONUtil.putAllAtLeafs(nameValues,this, create, replace);
	}
	
	/**
	 * Override this method to do any validations. Called before putting value
	 * Be carefull while doing any validations here as this method may be called before object creation is complete.
	 * @param key Key
	 * @param value Value
	 * @return validation success
	 */
	public synchronized boolean validate(String key, Object value) throws LorrerioException
	{
		//Validations common to all json maps
		
		if(key== null)
		{
			//Invalid call
			throw new BadInputParamException(81000043);
		}
		
		return true;
	}
	
	/**
	 * Override this method to allow change to a particular first level entry in this map.
	 * Note: Assume for simplicity that this method returns false when any level in the path is not included in disallow change.
	 * @param key 
	 * @return true - by default.
	 */
	public synchronized boolean isChangeAllowed(String key)
	{
		//Allow everything
		return true;
	}
	
	/**
	 * Similar to the isChangeAllowed(String key) except that the key is specified as a path
	 * Def is to call the above method if there is only one key in array.
	 * Override for other behavior
	 * @param path Path to the key
	 * @see #isChangeAllowed(java.lang.String) 
	 */
	public synchronized boolean isChangeAllowed(String[] path) 
	{
		if(path!=null && path.length==1)
		{
			return isChangeAllowed(path[0]);
		}
		return true;
	}	
	
	
	/**
	 * Return true if list of JSONMap contains a particular name.
	 * @param name Name to search for
	 * @param list Objects to search
	 * @return true if found
	 */
	public static boolean contains(String name, List<? extends JSONMap> list)
	{
		return JSONMap.indexOf(name, list) >=0;
	}	

	/**
	 * Return index of an entry having a particular name. 
	 * @param name Name to search for
	 * @param list Objects to search
	 * @return Index of the JSONMap containing the specified name or -1 if not found
	 */
	public static int indexOf(String name, List<? extends JSONMap> list)
	{
		// A null list is treated as empty. A null name matches an entry whose Name is missing or
		// null.
		int size = list == null? 0: list.size();
		
		for(int i = 0; i < size; i++)
		{
			String nameToCheck = list.get(i).getName();
			boolean found = name == null? nameToCheck == null : name.equals(nameToCheck);
			
			if(found)				
			{
				return i;
			}
		}		
		return -1;
	}	
	
	
	@Override
	public final void update(String jsonStr)
	{		
		try
		{
			Map map = JSONUtil.toMap(jsonStr);
			update(map);	
		}
		catch(BadInputParamException ex)
		{
			LogHelper.printErrorTrace(lg, ex);
			throw new RuntimeException(ex);
		}
		
	}

	@Override
	public final synchronized void update(Map<String, Object> map)
	{
		if(map == this)
		{
			throw new RuntimeException("Cannot pass self reference as inner map");
		}
		
		if(map == null)
		{
			this.clear();
		}
		else
		{
			putAll(map);	
		}
				
	}

	public boolean containsKey(Object key) 
	{
		return contentMap.containsKey(key);
	}

	public boolean containsValue(Object value) 
	{
		return contentMap.containsValue(value);
	}

	public Object get(Object key) 
	{
		return contentMap.get(key);
	}

	
	/**
	 * Bypasses validate and isChangeAllowed.
	 */
	public Object remove(Object key) 
	{
		return contentMap.remove(key);
	}

	
	/**
	 * Entries go one at a time through put, so validation and any subclass override apply to each.
	 */
	public void putAll(Map<? extends String, ? extends Object> m) 
	{
		for(Map.Entry<? extends String, ? extends Object> entry : m.entrySet())
		{
			put(entry.getKey(), entry.getValue());
		}
	}

	
	public void clear() 
	{
		contentMap.clear();
	}

	
	public Set keySet() 
	{
		return contentMap.keySet();
	}

	
	public Collection values() 
	{
		return contentMap.values();
	}

	
	public Set entrySet() 
	{
		return contentMap.entrySet();
	}

	@Override
	public boolean equals(Object obj) 
	{
		if(obj==null)
		{
			return false;
		}
		
		if(obj == this || obj == contentMap)
		{
			return true;	
		}
		
		Map otherMap = null;
		
		if(obj instanceof JSONMap)
		{
			otherMap = ((JSONMap)obj).contentMap;
		}
		else if(obj instanceof Map)
		{
			otherMap = (Map) obj;
		}
		
		// A non-map obj leaves otherMap null, which gives false.
		return contentMap == null? otherMap == null : contentMap.equals(otherMap);
	}

	@Override
	public int hashCode() 
	{
		return contentMap.hashCode();
	}

	/**
	 * Stringifies contentMap rather than this, which avoids recursion.
	 */
	public String toString()
	{
		//Cannot use toJSONString as that calls this method.
		return JSONUtil.stringify(contentMap);
	}

	
	public boolean isEmpty() 
	{
		return contentMap.isEmpty();
	}

	
	public Object put(String[] path, Object value) 
	{
		return JSONUtil.put(this, path, value);
	}

	
	public Object get(String[] path) 
	{
		return JSONUtil.get(this, path);
	}

	
	public Object put(List<String> path, Object value) 
	{
		return JSONUtil.put(this, path, value);
	}

	
	public Object get(List<String> path) 
	{
		return JSONUtil.get(this, path);
	}	
	
	@Override
	public String toJSONString() 
	{
		return toString();
	}
	
	public int size() 
	{
		return contentMap.size();
	}
	
	/**
	 * Always builds a plain JSONMap, never a subclass.
	 */
	public static JSONMap newInstance(String jsonStr)
	{
		try
		{
			return newInstance(JSONUtil.toMap(jsonStr));
		} 
		catch (BadInputParamException ex) 
		{
			LogHelper.printErrorTrace(lg, ex);
			throw new RuntimeException(ex);
		}
	}
	
	public static JSONMap newInstance(Map map)
	{
		JSONMap out = new JSONMap();
		out.update(map);
		return out;
	}
	
	/**
	 * @see #newInstance(java.lang.String) 
	 */
	public static JSONMap valueOf(String str)
	{
		return newInstance(str);
	}
}
