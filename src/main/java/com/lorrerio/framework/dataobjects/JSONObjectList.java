/*
 * A JSONList that coerces each added element to T. Instances of T (or its subclasses) pass through
 * unchanged. A Map or a JSON string becomes a new T, built with the no-arg constructor and then
 * update. Null stays null, and any other type throws RuntimeException.
 */
package com.lorrerio.framework.dataobjects;

import java.util.List;
import java.util.Map;

public class JSONObjectList<T extends JSONMapIntf> extends JSONList
{
	private Class<T> cls;
	
	public JSONObjectList(Class<T> cls)
	{
		this.cls = cls;
	}
	
	public JSONObjectList(Class<T> cls,List values)
	{
		this(cls);
		// values go in through update, so each one passes through the converting add.
		update(values);
	}	
	
	@Override
	public void add(int index, Object element)
	{
		super.add(index, toT(element));
	}		
	
	@Override
	public final boolean add(Object e) 
	{
		return super.add(toT(e));
	}
	
	private T toT(Object e)
	{
		if(e == null)
		{
			return null;
		}
		
		if(cls.isAssignableFrom(e.getClass()))
		{
			return (T) e;
		}
		else if(e instanceof Map)
		{
			T out = getNewInstanceOfT();
			out.update((Map)e);
			return out;
		}
		else if(e instanceof String)
		{
			T out = getNewInstanceOfT();
			out.update((String)e);
			return out;
		}
		else
		{
			throw new RuntimeException("Cannot convert " + e.getClass() +" To " + cls);
		}
	}
	
	private T getNewInstanceOfT()
	{
		try
		{
			return cls.newInstance();
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}		
	}
}
