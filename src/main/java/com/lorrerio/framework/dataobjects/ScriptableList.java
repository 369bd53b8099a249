/*
 * Exposes a JSON-backed Java list to Rhino scripts as a JavaScript-like array. Scripts reach array
 * methods such as push, pop, join and indexOf through a static name-to-function table, which the
 * shared ScriptingMethodDelegate consults on each name lookup; each function casts its thisObj
 * back to ScriptableList. Indexed reads and writes arrive through the Scriptable int overloads,
 * which first check that the start object is this list. Values entering through add and set are
 * converted by the delegate, so wrapped Java objects are stored unwrapped and undefined becomes
 * null.
 */
package com.lorrerio.framework.dataobjects;

import com.lorrerio.framework.dataobjects.ScriptingMethodDelegate.MyFunction;
import com.lorrerio.framework.dataobjects.ScriptingMethodDelegate.ScriptableWrapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class ScriptableList extends JSONList implements
		ScriptableListIntf, ScriptableWrapper {
	/**
	 * Helper that answers name lookups, converts script values and checks the start object; it
	 * holds this list as its delegate.
	 */
	private final ScriptingMethodDelegate scrptObjHelper = new ScriptingMethodDelegate(this);
	/**
	 * Filled once in the static initializer and shared by every instance; the delegate searches it
	 * before its common functions, so a name here wins over the same name there.
	 */
	private static final Map<String, Function> functionMap = 
			new HashMap<String, Function>();

	static {
		// Script addAll: requires exactly one argument, which must be a Collection, and returns
		// addAll's result.
		MyFunction getFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length != 1)
				{
					throw new RuntimeException("Get method must be called with one argument");
				}
				return ((ScriptableList)thisObj).addAll((Collection)args[0]);
			}

		};
		functionMap.put("addAll", getFunct);
		// Script push: appends all arguments in order and returns the new size, e.g. push(4,5) on
		// [1] gives [1,4,5] and returns 3; with no arguments it only returns the size.
		MyFunction pushFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length < 1)
				{
					return ((ScriptableList)thisObj).size();
				}
				((ScriptableList)thisObj).addAll(Arrays.asList(args));
				return ((ScriptableList)thisObj).size();
			}
		};
		functionMap.put("push", pushFunct);
		// Script pop: removes and returns the last element, or returns null on an empty list.
		MyFunction popFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				Object returnObj = null;
				int sizeOfList   = ((ScriptableList)thisObj).size();
				if (sizeOfList > 0)
				{
					returnObj = ((ScriptableList)thisObj).get(sizeOfList - 1);
					((ScriptableList)thisObj).remove(sizeOfList - 1);
					return returnObj;
				}
				return returnObj;
			}
		};
		functionMap.put("pop", popFunct);
		// Script concat: copies this list into a new ScriptableList, then appends each argument,
		// each of which must be a Collection; this list itself is left unchanged.
		MyFunction concatFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				ScriptableList returnList = new  ScriptableList();
				returnList.addAll((ScriptableList)thisObj);
				for (Object arg : args)
				{
					returnList.addAll((Collection)arg);
				}
				return returnList;
			}

		};
		functionMap.put("concat", concatFunct);
		// Script indexOf: the optional second argument is parsed as a number and truncated, falls
		// back to 0 if unparsable, and a negative value counts back from the end, clamped at 0.
		MyFunction indexOfFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length == 1)
				{
					return ((ScriptableList)thisObj).indexOf(args[0]);
				}
				else if (args.length > 1)
				{
					int startIndex;
					try
					{
						startIndex = (int) Double.parseDouble(args[1].toString());
					}
					catch (NumberFormatException ex)
					{
						startIndex = 0;
					}
					if (startIndex < 0)
					{
						startIndex = ((ScriptableList)thisObj).size() + startIndex;
						if (startIndex < 0)
						{
							startIndex = 0;
						}
					}
					if (startIndex == 0)
					{
						return ((ScriptableList)thisObj).indexOf(args[0]);
					}
					else if (startIndex <= ((ScriptableList)thisObj).size())
					{
						// Searching the tail sublist gives a position relative to startIndex, so
						// it is shifted back; for [a,b,a] and indexOf(a, 1) the sublist [b,a]
						// yields 1, returned as 2.
						List subList  = ((ScriptableList)thisObj).subList(startIndex, ((ScriptableList)thisObj).size());
						int index =  subList.indexOf(args[0]);
						if (index >= 0)
						{
							return index + startIndex;
						}
						else
						{
							return -1;
						}
					}
					else
					{
						// A start past the size leaves nothing to search.
						return -1;
					}
				}
				else
				{
					// With no arguments there is nothing to look for, so the result is -1.
					return -1;
				}
			}
		};
		functionMap.put("indexOf", indexOfFunct);
		
		
		// Script join: concatenates elements with the first argument as separator, or a comma when
		// none is given; no separator follows the last element, and an empty list gives an empty
		// string.
		MyFunction joinFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				StringBuffer strB = new StringBuffer();
				if (args.length >= 1)
				{
					for (int i=0; i < ((ScriptableList)thisObj).size(); i++)
					{
						strB.append(((ScriptableList)thisObj).get(i));
						if (i <((ScriptableList)thisObj).size() - 1)
						{
							strB.append(args[0]);
						}
						
					}
				}
				else
				{
					for (int i=0; i < ((ScriptableList)thisObj).size(); i++)
					{
						strB.append(((ScriptableList)thisObj).get(i));
						if (i <((ScriptableList)thisObj).size() - 1)
						{
							strB.append(",");
						}
						
					}
				}
				return strB.toString();
			}

		};
		functionMap.put("join", joinFunct);
		// Script lastIndexOf: the second argument acts as an exclusive end, so only elements
		// before that position are searched; an unparsable value means the whole list, negatives
		// count back from the end and values past the size are clamped to it.
		MyFunction lastIndexOfFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length == 1)
				{
					return ((ScriptableList)thisObj).lastIndexOf(args[0]);
				}
				else if (args.length > 1)
				{
					int startIndex;
					try
					{
						startIndex = (int) Double.parseDouble(args[1].toString());
					}
					catch (NumberFormatException ex)
					{
						startIndex = ((ScriptableList)thisObj).size();
					}
					if (startIndex < 0)
					{
						startIndex = ((ScriptableList)thisObj).size() + startIndex;
					}
					if (startIndex > ((ScriptableList)thisObj).size())
					{
						startIndex = ((ScriptableList)thisObj).size();
					}
					// A bound of 0 or below, e.g. -5 on a three-element list giving -2, leaves no
					// elements to search.
					if (startIndex > 0)
					{
						return ((ScriptableList)thisObj).subList(0, startIndex).lastIndexOf(args[0]);
					}
					else
					{
						return -1;
					}
				}
				else
				{
					return -1;
				}
			}
		};
		functionMap.put("lastIndexOf", lastIndexOfFunct);
		// Script reverse: reverses this list in place and returns the same list, not a copy.
		MyFunction reverseFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				Collections.reverse((ScriptableList)thisObj);
				return (ScriptableList)thisObj;
			}
		};
		functionMap.put("reverse", reverseFunct);
		// Script shift: removes and returns the first element, or returns null when the list is
		// empty.
		MyFunction shiftFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				Object returnObj = null;
				if (((ScriptableList)thisObj).size() >= 1)
				{
					returnObj = ((ScriptableList)thisObj).get(0);
					((ScriptableList)thisObj).delete(0);
					return returnObj;
				}
				return returnObj;
			}
		};
		functionMap.put("shift", shiftFunct);
		// Script unshift: inserting argument i at position i keeps the arguments in their given
		// order ahead of existing elements, e.g. unshift(x,y) on [a] gives [x,y,a] and returns 3.
		MyFunction unshiftFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				if (args.length < 1)
				{
					return ((ScriptableList)thisObj).size();
				}
				for (int i = 0; i < args.length; i++)
				{
					((ScriptableList)thisObj).add(i, args[i]);
				}
				return ((ScriptableList)thisObj).size();
			}
		};
		functionMap.put("unshift", unshiftFunct);
		// Script valueOf yields this list itself.
		MyFunction valueOfFunct = new MyFunction() {

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				return (ScriptableList)thisObj;
			}
		};
		functionMap.put("valueOf", valueOfFunct);
		
	}
	/**
	 * The array is viewed as a list and passed on to the Collection constructor.
	 */
	public ScriptableList(Object[] list)
	{
		this(Arrays.asList(list));
	}
	public ScriptableList(int initialSize)
	{
		super(initialSize);
	}
	
	public ScriptableList(Collection list)
	{
		super(list);
	}
	
	public ScriptableList(String jsonString)
	{
		super(jsonString);
	}
	public ScriptableList()
	{
		super();
	}
	
	/**
	 * Index removal used by the script shift function and by Scriptable's delete(int).
	 */
	public void delete(int index)
	{
		this.remove(index);
	}
	/**
	 * The start object must be this very list, otherwise UnsupportedOperationException is thrown.
	 */
	public Object get(int index, Scriptable start) {
		scrptObjHelper.validateCallObject(start);
		return this.get(index);
	}
	
	
	/**
	 * An existing index replaces its element; an index at or past the size goes to add, so an
	 * index equal to the size appends.
	 */
	public void put(int index, Scriptable start, Object value) {
		scrptObjHelper.validateCallObject(start);
		if (index < this.size())
		{
			this.set(index, value);
		}
		else
		{
			this.add(index, value);
		}
	}
	
	
	/**
	 * True only for indexes 0 through size-1.
	 */
	public boolean has(int index, Scriptable start) {
		scrptObjHelper.validateCallObject(start);
		return index > -1 && index < this.size();
	}

	/**
	 * Inserts into the backing originalList after converting script values to Java values.
	 */
	@Override
	public void add(int index, Object element) {
		originalList.add(index, scrptObjHelper.nativeToJavaObj(element));
	}

	/**
	 * The appended value is converted before the superclass stores it.
	 */
	@Override
	public boolean add(Object e) {
		return super.add(scrptObjHelper.nativeToJavaObj(e));
	}

	@Override
	public Object set(int index, Object element) {
		return originalList.set(index, scrptObjHelper.nativeToJavaObj(element));
	}

	/**
	 * Hands out the backing originalList rather than this wrapper.
	 */
	@Override
	public Object unwrap() {
		return originalList;
	}
	
	/**
	 * Supplies the array functions that the delegate searches before its common ones.
	 */
	@Override
	public Map<String, Function> getLocalFunctionMap() {
		return functionMap;
	}
	
	public String getClassName() {
		return scrptObjHelper.getClassName();
	}
	public Scriptable getPrototype() {
		return scrptObjHelper.getPrototype();
	}
	public void setPrototype(Scriptable prototype) {
		scrptObjHelper.setPrototype(prototype);
	}
	public Scriptable getParentScope() {
		return scrptObjHelper.getParentScope();
	}
	public void setParentScope(Scriptable parent) {
		scrptObjHelper.setParentScope(parent);
	}
	public Object getDefaultValue(Class<?> hint) {
		return scrptObjHelper.getDefaultValue(hint);
	}
	public boolean hasInstance(Scriptable instance) {
		return scrptObjHelper.hasInstance(instance);
	}
	
	/**
	 * Name lookups go wholly to the delegate: "length" gives the size, then array functions, then
	 * common functions, then properties stored on the delegate.
	 */
	@Override
	public Object get(String name, Scriptable start) {
		return scrptObjHelper.get(name, start);
	}
	public boolean has(String name, Scriptable start) {
		return scrptObjHelper.has(name, start);
	}
	/**
	 * Named properties are kept on the delegate, not in the list.
	 */
	@Override
	public void put(String name, Scriptable start, Object value) {
		scrptObjHelper.put(name, start, value);
	}
	public void delete(String name) {
		scrptObjHelper.delete(name);
	}
	
	/**
	 * Returns ids of properties stored on the delegate, not the list's indexes.
	 */
	@Override
	public Object[] getIds() {
		return scrptObjHelper.getIds();
	}
	
}
