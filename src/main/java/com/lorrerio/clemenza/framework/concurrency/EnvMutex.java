/*
 * Lazily creates and returns the one lock object that ContextEnv synchronizes on.
 */
package com.lorrerio.clemenza.framework.concurrency;

public class EnvMutex 
{
	private static EnvMutex m_mutex;
	private EnvMutex()
	{
		
	}
	
	public static synchronized EnvMutex getMutex()
	{
		if ( m_mutex == null )
			m_mutex = new EnvMutex();
		
		return m_mutex;
	}
}
