package com.lorrerio.clemenza.framework.util;

/**
 * This class is used to store Locale in Thread Local.
 * Functions	:
 * 		setLocale	: 	used to set the locale in the thread local.
 * 		getLocale	:	used to get the locale from the thread local.
 * 		removeLocale	:	used to clear/reset locale to NULL.
 */

public class LocaleHelper
{

	/**
	 * Each thread keeps one LocaleInformation with a nesting count, so nested set and remove calls
	 * share a locale.
	 */
	private static ThreadLocal<LocaleInformation> activeThread = new ThreadLocal<LocaleInformation>();
	
	/**
	 * This function is used to set the locale in the THREAD local cache.
	 * @param p_locale
	 * 					This parameter holds the locale string (ex. "hi_IN" or "en_US"
	 */
	public static synchronized void setLocale(String p_locale)
	{
		// A nested call keeps the first locale and only raises the count, so a different locale
		// passed here is ignored. Each call must be paired with removeLocale.
		if (activeThread.get() != null)
		{
			activeThread.get().incrementCount();
		}
		else
		{
			activeThread.set(new LocaleInformation(p_locale));
		}
	}

	/**
	 * This function is used to get the locale from the THREAD local cache.
	 * @return p_locale; locale string (ex. "hi_IN" or "en_US")
	 */
	public static synchronized String getLocale()
	{
		if (activeThread.get() != null)
			return activeThread.get().getLocale();
		else
		return null;
	}
	
	/**
	 * This function is used to clear/reset the locale in the THREAD local cache.
	 * 
	 */
	public static synchronized void removeLocale()
	{
		// The count drops while above 1. At 1 or below the thread's entry is cleared.
		if (activeThread.get() != null && activeThread.get().getCount() > 1)
		{
			activeThread.get().decrementCount();
		}
		else
		{
			activeThread.remove();
		}
	}
}
