/*
 * Exposes a JSON-backed Java map to Rhino scripts so that its keys read and write like object
 * properties. Property reads and has checks consult the map's own entries first and fall back to
 * the shared ScriptingMethodDelegate, which supplies length, the map functions from the static
 * table here and the common functions. Integer indexes become string keys, and values stored
 * through put are converted by the delegate first. Static factories build instances from a JSON
 * string or an existing map.
 */
package com.lorrerio.framework.dataobjects;

import com.lorrerio.framework.dataobjects.ScriptingMethodDelegate.MyFunction;
import com.lorrerio.framework.dataobjects.ScriptingMethodDelegate.ScriptableWrapper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.util.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class ScriptableMap extends JSONMap implements ScriptableMapIntf, ScriptableWrapper
{
	/**
	 * Shared name-to-function table consulted by the delegate; its names take precedence over
	 * same-named common functions.
	 */
	private static final Map<String, Function> functionMap = 
			new HashMap<String, Function>();
	private final ScriptingMethodDelegate scrptObjHelper = new ScriptingMethodDelegate(this);

	static 
	{
		// Script get: exactly one argument, cast to a String key.
		MyFunction getFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length != 1)
				{
					throw new RuntimeException("get method must be called with one argument");
				}
				return ((ScriptableMap)thisObj).get((String)args[0]);
			}
		};
		functionMap.put("get", getFunct);
		// Script put: exactly two arguments; stores through the converting put and returns null.
		MyFunction putFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length != 2)
				{
					throw new RuntimeException("put method must be called with two arguments");
				}
				((ScriptableMap)thisObj).put((String)args[0], args[1]);
				return null;
			}
		};
		functionMap.put("put", putFunct);
		// Script remove: one String key; returns what remove returns.
		MyFunction removeFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length != 1)
				{
					throw new RuntimeException("remove method must be called with one argument");
				}
				return ((ScriptableMap)thisObj).remove((String)args[0]);
			}
		};
		functionMap.put("remove", removeFunct);
		// Script putAll: a non-Map argument is ignored without error.
		MyFunction putAllFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length != 1)
				{
					throw new RuntimeException("putAll method must be called with one arguments");
				}
				ScriptableMap thisMap = (ScriptableMap)thisObj;
				if (args[0] instanceof Map)
				{
					thisMap.putAll((Map)args[0]);
				}
				return null;
			}
		};
		functionMap.put("putAll", putAllFunct);
		
		// Script update: a Map argument goes to update(Map); anything else is cast to String and
		// passed to update(String).
		MyFunction updateFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length != 1)
				{
					throw new RuntimeException("'update' method must be called with one argument");
				}
				if (args[0] instanceof Map)
				{
					((ScriptableMap)thisObj).update((Map)args[0]);
				}
				else
				{
					((ScriptableMap)thisObj).update((String)args[0]);
				}
				return null;
			}
		};
		functionMap.put("update", updateFunct);
		
		MyFunction entrySetFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				return ((ScriptableMap)thisObj).entrySet();
			}
		};
		functionMap.put("entrySet", entrySetFunct);
	}
	/**
	 * Checks the start object, then routes through the converting put.
	 */
	public void put(String name, Scriptable start, Object value)
	{
		scrptObjHelper.validateCallObject(start);
		put(name, value);
	}
	
	
	/**
	 * Stores the converted value, so a NativeJavaObject is unwrapped and Undefined becomes null.
	 */
	@Override
	public synchronized Object put(String key, Object value)
	{
		return super.put(key, scrptObjHelper.nativeToJavaObj(value));
	}

	
	/**
	 * A key holding null also falls through to the delegate, so a name like "size" resolves to the
	 * function unless the map has a non-null value under that key.
	 */
	public Object get(String name, Scriptable start)
	{
		scrptObjHelper.validateCallObject(start);
		Object value = get(name);
		return value != null ? value : scrptObjHelper.get(name,start);
	}
	
		
	/**
	 * True for a map key or any name the delegate can resolve.
	 */
	public boolean has(String name, Scriptable start)
	{
		scrptObjHelper.validateCallObject(start);
		return containsKey(name) || scrptObjHelper.has(name, start);
	}
	
	
	public void delete(String name)
	{
		remove(name);
	}
	
	
	/**
	 * Ids are the map's keys, so script enumeration sees the entries.
	 */
	public Object[] getIds()
	{
		return keySet().toArray();
	}
	
	
	/**
	 * Hands out the backing contentMap rather than this wrapper.
	 */
	@Override
	public Object unwrap() {
		return contentMap;
	}
	
	
	@Override
	public Map getLocalFunctionMap() {
		return functionMap;
	}
	
	
	/**
	 * Index n is stored under the key String.valueOf(n), e.g. 3 becomes "3".
	 */
	public void put(int index, Scriptable start, Object value)
	{
		put(String.valueOf(index), start, value);
	}
	
	
	public void delete(int index)
	{
		scrptObjHelper.delete(index);
	}
	
	
	/**
	 * Reads index n from the key String.valueOf(n), with the same delegate fallback as named
	 * reads.
	 */
	public Object get(int index, Scriptable start)
	{
		return get(String.valueOf(index), start);
	}
	
	
	public boolean has(int index, Scriptable start)
	{
		return has(String.valueOf(index), start);
	}
	
	
	public String getClassName()
	{
		return scrptObjHelper.getClassName();
	}
	
	
	public Scriptable getPrototype()
	{
		return scrptObjHelper.getPrototype();
	}
	
	
	public void setPrototype(Scriptable prototype)
	{
		scrptObjHelper.setPrototype(prototype);
	}
	
	
	public Scriptable getParentScope()
	{
		return scrptObjHelper.getParentScope();
	}
	
	
	public void setParentScope(Scriptable parent)
	{
		scrptObjHelper.setParentScope(parent);
	}
	
	
	public Object getDefaultValue(Class<?> hint)
	{
		return scrptObjHelper.getDefaultValue(hint);
	}
	
	
	public boolean hasInstance(Scriptable instance)
	{
		return scrptObjHelper.hasInstance(instance);
	}
	
	
	/**
	 * A JSON parse failure surfaces as an unchecked RuntimeException wrapping
	 * BadInputParamException.
	 */
	public static ScriptableMap newInstance(String jsonStr)
	{
		try
		{
			return newInstance(JSONUtil.toMap(jsonStr));
		}
		catch (BadInputParamException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	
	/**
	 * Builds an empty map and fills it through update.
	 */
	public static ScriptableMap newInstance(Map map)
	{
		ScriptableMap scrMap = new ScriptableMap();
		scrMap.update(map);
		return scrMap;
	}
	
	
	public static ScriptableMap valueOf(String jsonStr) {
		return newInstance(jsonStr);
	}
	
}
