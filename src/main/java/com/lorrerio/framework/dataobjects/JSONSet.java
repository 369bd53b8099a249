/*
 * An insertion-ordered set that is read from and written to JSON arrays. update adds the parsed
 * elements to the existing ones, so repeated values collapse into one entry. clone creates a fresh
 * set by reflection and fills it from this set's JSON text.
 */
package com.lorrerio.framework.dataobjects;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.util.JSONUtil;

import java.util.LinkedHashSet;

import org.apache.log4j.Logger;

public final class JSONSet extends LinkedHashSet implements JSONIntf
{	
	private static final Logger lg = LogHelper.getLogger(JSONSet.class);
	
	@Override
	public String toString()
	{
		return JSONUtil.stringify(this);
	}
	
	@Override
	public synchronized void update(String jsonStr)
	{
		try
		{
			addAll(JSONUtil.toList(jsonStr));			
		} 
		catch (BadInputParamException ex)
		{
			LogHelper.printErrorTrace(lg, ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	public String toJSONString() 
	{
		return JSONUtil.stringify(this);
	}

	@Override
	public Object clone()
	{
		JSONSet cloned = null;
		try
		{
			// A reflection failure is rethrown unchecked, so clone never returns null.
			cloned = (JSONSet)getClass().newInstance();
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}

		cloned.update(toJSONString());
		return cloned;
	}
}
