/*
 * Converts between a Map of connection parameters and one string of key=value pairs, each followed
 * by the character with code 31. It also copies a configuration property value into a file.
 * createConnectionParameters writes the form that parseConnectionParameters reads back, and empty
 * or null values are dropped on the way in.
 */
package com.lorrerio.clemenza.framework.common;

import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.container.LocalContainerIntf;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.exceptions.UserException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ConnectionParamUtil
{
	private static final Logger lg = LogHelper.getLogger(ConnectionParamUtil.class);

	private static final Character cDel = new Character((char) 31);

	private static final String delimiter = cDel.toString();
	/**
	 * Each delimited token is split on '=' and only the first two pieces are used, so a=b=c yields
	 * a mapped to b. A token with no value makes nextToken throw, which becomes UserException
	 * 23000135. For example, the tokens host=h and port=null give {host=h}.
	 */
	public static HashMap parseConnectionParameters(String params) throws UserException
	{
		HashMap hm = new HashMap();
			try
			{
				StringTokenizer tok = new StringTokenizer(params, delimiter);
				while (tok.hasMoreTokens())
				{
					String s1 = tok.nextToken();
					StringTokenizer two = new StringTokenizer(s1, "=");
					String key = two.nextToken();
					String value = two.nextToken();
					if (value.equals("null") || value == null || value.equals("")) continue;
					hm.put(key, value);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new UserException(e, 23000135, new Object[0]);
			}

		return hm;
	}

	public static String createConnectionParameters(Map map)
	{
		Iterator iter = map.keySet().iterator();
		StringBuffer s = new StringBuffer();
		Object key, value;
		while (iter.hasNext())
		{
			key = iter.next();
			value = map.get(key);
			// Empty strings are written as null, which the parser then skips; every pair, the last
			// included, is followed by the delimiter.
			if (value != null && value.equals("")) value = null;
			s.append(key).append("=").append(value).append(delimiter);
		}

		return s.toString();
	}
	

	/**
	 * This method retreives the property value and writes it into a file
	 *  
	 * 	@param serviceId  
	 *  @param strModelId
	 *  @param strProperties
	 *  @param strFileName 
	 *  @param container
	 */
	public static void convertValueToFile(ServiceID serviceId, String strModelId, String strProperties,
											String strFileName, LocalContainerIntf container )
											throws UserException, IOException
	{
		String value = null;
		// Without a service id, the property is looked up with a null service name.
		if(serviceId == null)
		{
			value = container.getPropertyValue(null, strModelId, strProperties);
		}
		else
		{
			value = container.getPropertyValue(serviceId.serviceName, strModelId, strProperties);
		}
		if(value != null && !"".equals(value))
		{

			// The file is created or overwritten only when a non-empty value was found; otherwise
			// nothing is written and the miss is logged.
			FileWriter configFileToWrite = new FileWriter(new File(strFileName));
			configFileToWrite.write(value);
			configFileToWrite.close();
		}
		else
		{
			LogHelper.debug(lg, "Unable to get value for property " + strProperties);
		}
	}
	
	public static void convertValueToFile(String strProperties,
			String strFileName) throws UserException, IOException {
		String value = null;
		value = PropertyReader.getPropertyValue("", strProperties);
		if (!"".equals(value)) {
			FileWriter configFileToWrite = new FileWriter(new File(strFileName));
			configFileToWrite.write(value);
			configFileToWrite.close();
		} else {
			LogHelper.debug(lg, "Unable to get value for property "
					+ strProperties);
		}
	}
	

}
