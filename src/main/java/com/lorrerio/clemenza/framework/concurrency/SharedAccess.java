/*
 * Takes a shared lock for a session when constructed and keeps the holder for
 * ResourceAccess.unlock. The owner is cast, so it must be a SessionConcurrency. A null holder is
 * only logged.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import org.apache.log4j.Logger;

public class SharedAccess extends ResourceAccess
{
	private static final Logger lg = LogHelper.getLogger( SharedAccess.class.getName() );
	
	/**
	 * Builds an empty handle: no lock is taken, and the session and holder stay null.
	 */
	public SharedAccess( SessionConcurrency owner, LockableIntf lockableResource, String oprID, short maxLocks, boolean bShouldWait )
	{
	
	}
	
	public SharedAccess( SessionIntf owner, LockableIntf lockableResource, boolean bShouldWait, short cid ) 
																throws ResourceNotAvailableException
	{
		LockHolder currentLock = lockableResource.shared( (SessionConcurrency)owner, bShouldWait, cid );
		if (currentLock == null)
		{
			LogHelper.debug( lg, "The acquired current Shared Lock is null" );
		}

		m_heldLock = currentLock;
		m_currentSession = (SessionConcurrency)owner;
	}
}
