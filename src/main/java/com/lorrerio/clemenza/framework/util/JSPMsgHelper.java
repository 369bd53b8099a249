/*
 * Holds the locale for JavaScript message lookups and fetches message maps for it through
 * MessageFormatHelper. getInstance records the locale both for the calling thread and in one
 * static field. Lookups prefer the calling thread's value and otherwise use the locale most
 * recently passed by any thread.
 */
package com.lorrerio.clemenza.framework.util;

import java.util.HashMap;
import java.util.Locale;

public class JSPMsgHelper {

	private static JSPMsgHelper msgHelper =null;
	private static Locale currLocale = null;
	private static final ThreadLocal<Locale> threadLocale = new ThreadLocal<Locale>();
	
	private static Locale locale()
	{
		Locale l = threadLocale.get();
		return l != null ? l : currLocale;
	}
	private JSPMsgHelper()
	{
		
	}
	
	public static JSPMsgHelper getInstance(Locale locale)
	{
		currLocale = locale;
		threadLocale.set(locale);
		if(msgHelper == null)
			msgHelper = new JSPMsgHelper();
		return msgHelper;
		
	}
	
	public static HashMap getMap(String JSFileNames)
	{
		JSFileNames.split(":");
		HashMap retnMap = new java.util.HashMap();
		retnMap = MessageFormatHelper.getJSLocaleStr(JSFileNames,locale());
		return retnMap;
	}
	/* Sample usage of the function
	 * getIDStringFromFile("CDRLabels","ID_ADM_CONSOLE_ITEM_CDR_CDR_CODE")
	 * */
	
	public String getIDStringFromFile(String JSFileName,String ID)
	{
		
		String l_IDString  = null;
		try
		{
			HashMap l_tempHashMap = MessageFormatHelper.getJSLocaleStr(JSFileName, locale());
			// Treats the returned map as keyed by file name, each value a map from ID to text; any
			// failure, such as an absent file key, is printed and yields null.
			l_IDString =  (String)((HashMap)l_tempHashMap.get(JSFileName)).get(ID);
			
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return l_IDString;
					
	}
}
