/*
 * Supplies the shared scripting behaviour behind ScriptableList and ScriptableMap: each wrapper
 * owns one instance that refers back to it. Name lookups pass through get, which resolves length,
 * then the wrapper's function table, then the common functions registered here, then properties
 * stored on this ScriptableObject. It also converts script values to Java values before wrappers
 * store them, checks that a call's start object is the wrapper, and forms the wrapper's default
 * value. Functions are MyFunction subclasses that receive the wrapper as thisObj and cast it back.
 */
package com.lorrerio.framework.dataobjects;

import com.lorrerio.framework.util.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 *  class to handle methods of scriptable objects.
 */
class ScriptingMethodDelegate extends ScriptableObject
{
	/**
	 * Contract a wrapper meets so the common functions can size, clear and unwrap it by casting
	 * thisObj.
	 */
	public interface ScriptableWrapper extends Scriptable
	{
		public Map<String, Function> getLocalFunctionMap();
		public void clear();
		public Object unwrap();
		public int size();
	}
	
	/**
	 * constructor taking the object from which the delegate is constructed
	 * @param delegate
	 */
	public ScriptingMethodDelegate(ScriptableWrapper delegate) {
		// validateCallObject compares start against this exact reference.
		this.delegate = delegate;

	}

	/**
	 * method to find the Member in the contained object
	 * @param name
	 * @param start
	 */
	@Override
	public Object get(String name, Scriptable start) 
	{

		// Matched ignoring case, so "LENGTH" also returns the size, and this check runs before any
		// function lookup.
		if ("length".equalsIgnoreCase(name)){
			return delegate.size();
		}
		
		// The wrapper's table is checked before the common table, so the wrapper's entry wins for
		// a shared name.
		Object value = delegate.getLocalFunctionMap().get(name);
		if (value != null){
			return value;
		}

		value = functionMap.get(name);
		if (value != null){
			return value;
		}
		// Last resort: properties set on this delegate itself, which yields Scriptable.NOT_FOUND
		// when absent.
		value = super.get(name, start);
		return value;

	}

	/**
	 * method for converting any native object to a java object 
	 * @param obj
	 */
	protected  Object nativeToJavaObj(Object obj) {
		if (obj instanceof NativeJavaObject) {
			return ((NativeJavaObject) obj).unwrap();
		} else if (obj instanceof Undefined) {
			return null;
		}
		return obj;
	}

	/** returns the class name of the containing object.
	 */
	public  String getClassName() {
		// Fully qualified name of the wrapper's class, e.g.
		// com.lorrerio.framework.dataobjects.ScriptableList.
		return delegate.getClass().getName();
	}

	/** method that checks if start is the Scriptable containing object. If does not match then throws an Unsupported operation exception.
	 * @param start
	 * @throws UnsupportedOperationException
	 */
	protected void validateCallObject(Scriptable start)throws UnsupportedOperationException {
		// Identity comparison, not equals, so an equal but distinct object is rejected.
		if (start != delegate) {
			throw new UnsupportedOperationException("Operation on some other object!");
		}

	}

	/** returns the default value of the containing object.
	 */
	@Override
	public  Object getDefaultValue(Class<?> typeHint) {
		// A String hint uses the wrapper's toString; other hints fall to ScriptableObject's
		// default, which works from this delegate's own properties.
		if (typeHint == String.class){
			return delegate.toString();
		}
		return super.getDefaultValue(typeHint);
	}

	private ScriptableWrapper delegate = null;
	/**
	 * Common functions shared by every wrapper, filled once in the static initializer.
	 */
	private final static Map<String, Function> functionMap = 
			new HashMap<String, Function>();
	static{
		// toString, toJSONString and toJSON all share this one function, which stringifies the
		// wrapper.
		Function strConvFunction = new MyFunction(){

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				return JSONUtil.stringify(thisObj);
			}
			
		};
		functionMap.put("toString", strConvFunction);
		functionMap.put("toJSONString", strConvFunction);
		functionMap.put("toJSON", strConvFunction);
		
		// Returns null whatever its arguments.
		MyFunction noSuchMethod = new MyFunction(){

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				return null;
			}
			
		};
		functionMap.put("__noSuchMethod__", noSuchMethod);
		
		// Requires at least one argument.
		MyFunction equlChkFunction = new MyFunction(){

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				return thisObj.equals(args[0]);
			}
		};
		functionMap.put("equals", equlChkFunction);
		
		MyFunction getClassFunction = new MyFunction(){

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				return thisObj.getClass();
			}
		};
		functionMap.put("getClass", getClassFunction);
		
		// Only Map wrappers check keys; any other wrapper gets false.
		MyFunction hasOwnPropFunc = new MyFunction () {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				if (thisObj instanceof Map){
					return ((Map)thisObj).containsKey(args[0]);
				}
				return false;
			}
			
		};
		functionMap.put("hasOwnProperty", hasOwnPropFunc);
		// size and isEmpty both rely on the ScriptableWrapper cast of thisObj.
		MyFunction sizeFunc = new MyFunction () {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				
				return ((ScriptableWrapper)thisObj).size();
				
			}
			
		};
		functionMap.put("size", sizeFunc);
		
		MyFunction isEmptyFunc = new MyFunction () {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				
				return ((ScriptableWrapper)thisObj).size() == 0;
				
			}
			
		};
		functionMap.put("isEmpty", isEmptyFunc);
		
		MyFunction clearFunc = new MyFunction () {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				 ((ScriptableWrapper)thisObj).clear();
				 return null;
			}
			
		};
		functionMap.put("clear", clearFunc);
		
		MyFunction hashCodeFunc = new MyFunction () {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				 return ((ScriptableWrapper)thisObj).hashCode();
			}
			
		};
		functionMap.put("hashCode", hashCodeFunc);
		// Returns the wrapper's backing collection.
		MyFunction unwrapFunc = new MyFunction () {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj,
					Object[] args) {
				 return ((ScriptableWrapper)thisObj).unwrap();
			}
			
		};
		functionMap.put("unwrap", unwrapFunc);
	}
	
	/**
	 * Base for script functions: subclasses implement only call.
	 */
	protected static abstract class MyFunction extends ScriptableObject 
			implements Function{

		@Override
		public abstract Object call(Context cx, Scriptable scope,
				Scriptable thisObj, Object[] args);
		
		@Override
		public String getClassName() {
			
			// Every function reports MyFunction's class name.
			return MyFunction.class.getName();
		}

		/**
		 * Using a function with new returns the function object itself and ignores the arguments.
		 */
		public Scriptable construct(Context cx, Scriptable scope, Object[] args){
			return this;
		}
	}

}
