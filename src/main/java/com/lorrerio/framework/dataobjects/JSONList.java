/*
 * A List that delegates to one backing list and converts itself to and from JSON through JSONUtil.
 * Every insertion, including add(Object) and both addAll forms, ends in add(int, Object), so a
 * subclass can convert elements by overriding that single method. update appends parsed entries
 * rather than replacing them. clone builds a new instance by reflection and refills it from this
 * list's JSON text.
 */
package com.lorrerio.framework.dataobjects;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

public class JSONList implements JSONListIntf, Serializable
{	
	/**
	 * Assigned once by whichever constructor runs, and never reassigned.
	 */
	protected final List originalList;
	
	private static final Logger lg = LogHelper.getLogger(JSONList.class);
	
	public JSONList()
	{
		originalList = new ArrayList();
	}
	
	public JSONList(Collection initCollection)
	{
		originalList = new ArrayList(initCollection);
	}
		
	public JSONList(int initialCapacity)
	{
		originalList = new ArrayList(initialCapacity);
	}
	
	public JSONList(String jsonStr)
	{
		try
		{
			originalList = JSONUtil.toList(jsonStr);
		}
		catch (BadInputParamException ex) 
		{
			LogHelper.printErrorTrace(lg, ex);
			// A parse failure is logged and rethrown unchecked, so no half-built list escapes the
			// constructor.
			throw new RuntimeException(ex);
		}		
	}
	
	@Override
	public String toString()
	{
		return JSONUtil.stringify(this);
	}
	
	@Override
	public final void update(String jsonStr)
	{
		try
		{
			// Appends to the current contents: a list holding [1] updated with "[2]" becomes
			// [1,2]. Call clear first to replace the contents.
			update(JSONUtil.toList(jsonStr));			
		} 
		catch (BadInputParamException ex)
		{
			LogHelper.printErrorTrace(lg, ex);
			throw new RuntimeException(ex);
		}
	}	
	
	@Override
	public synchronized final void update(List list)
	{
		addAll(list);		
	}

	@Override
	public void clear()
	{
		originalList.clear();
	}

	@Override
	public int hashCode() 
	{
		return originalList.hashCode();
	}

	@Override
	public boolean equals(Object obj) 
	{
		
		if(obj==null)
		{
			return false;
		}
		
		// A JSONList counts as equal to its own backing list.
		if(obj == this || obj == originalList)
		{
			return true;	
		}
		
		List otherList = null;
		
		if(obj instanceof JSONList)
		{
			otherList = ((JSONList)obj).originalList;
		}
		else if(obj instanceof List)
		{
			otherList = (List) obj;
		}
		
		// An object that is neither a JSONList nor a List leaves otherList null here.
		return originalList == null? otherList == null : originalList.equals(otherList);
	}

	@Override
	public Object remove(int index) 
	{
		return originalList.remove(index);
	}

	@Override
	public int size() 
	{
		return originalList.size();			
	}

	
	public boolean isEmpty() 
	{
		return originalList.isEmpty();
	}

	
	public Object get(int index) 
	{
		return originalList.get(index);
	}

	
	public boolean contains(Object o) 
	{
		return originalList.contains(o);
	}

	
	public Iterator iterator() 
	{
		return originalList.iterator();
	}

	
	public Object[] toArray() 
	{
		return originalList.toArray();
	}

	
	public Object[] toArray(Object[] a) 
	{
		return originalList.toArray(a);
	}

	
	public boolean remove(Object o) 
	{
		return originalList.remove(o);
	}

	
	public boolean containsAll(Collection c) 
	{
		return originalList.containsAll(c);
	}

	
	public boolean add(Object e) 
	{
		// Routed through add(int, Object) at the end so that an override of that method also
		// covers plain appends.
		add(size(), e);
		return true;
	}
	
	@Override
	public boolean addAll(int index, Collection c) 
	{
	    boolean modified = false;
	    Iterator e = c.iterator();
	    while (e.hasNext()) {
	        // Elements are inserted one by one at rising positions, which keeps their order.
	        // Starting at index 2 with [a,b], a goes to 2 and b to 3. The method returns true only
	        // if c held at least one element.
	        add(index++, e.next());
	        modified = true;
	    }
	    return modified;
	}

	
	public boolean addAll(Collection c) 
	{
		return addAll(size(), c);
	}

	
	public boolean removeAll(Collection c) 
	{
		return originalList.removeAll(c);
	}

	
	public boolean retainAll(Collection c) 
	{
		return originalList.retainAll(c);
	}

	
	public int indexOf(Object o) 
	{
		return originalList.indexOf(o);
	}

	
	public int lastIndexOf(Object o) 
	{
		return originalList.lastIndexOf(o);
	}

	
	public ListIterator listIterator() 
	{
		return originalList.listIterator();
	}

	
	public ListIterator listIterator(int index) 
	{
		return originalList.listIterator(index);
	}

	
	public List subList(int fromIndex, int toIndex) 
	{
		return originalList.subList(fromIndex, toIndex);
	}

	
	/**
	 * Insertions reach the backing list only through this method. set writes directly without
	 * passing through it.
	 */
	public void add(int index, Object element) 
	{
		originalList.add(index, element);
	}

	
	public Object set(int index, Object element) 
	{
		return originalList.set(index, element);
	}
	
	@Override
	public String toJSONString() 
	{
		return JSONUtil.stringify(this);
	}
	
	@Override
	public synchronized Object clone()
	{
		JSONList cloned = null;
		try
		{
			// Needs a public no-arg constructor on the runtime class. A reflection failure is
			// rethrown as RuntimeException.
			cloned = (JSONList)getClass().newInstance();
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}

		// Entries are rebuilt from the JSON text instead of sharing references with this list.
		cloned.update(toJSONString());
		return cloned;
	}	
}
