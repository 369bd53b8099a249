/*
 * Base for lock handles: subclasses fill in the session and the holder. unlock releases the
 * underlying lock only once its repeats are used up, and then clears both fields.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

public class ResourceAccess 
{
	
	protected SessionConcurrency m_currentSession = null;
	protected LockHolder m_heldLock = null;
	
	protected ResourceAccess()
	{
		
	}
	
	public void unlock( short cid ) throws ResourceNotAvailableException
	{
		if ( m_heldLock.reduceRepetitiveAcquisitionCount() )
		{
			m_heldLock.getLockedResource().release(m_currentSession, m_heldLock, cid);
			m_currentSession = null;
			m_heldLock = null;
		}
	}
}
