/*
 * Takes an exclusive lock on a resource for a session when constructed, and stores the holder so
 * ResourceAccess.unlock can release it later. The session is cast, so it must be a
 * SessionConcurrency. A null holder is only logged.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import org.apache.log4j.Logger;

public class ExclusiveAccess extends ResourceAccess
{

	private static final Logger lg = LogHelper.getLogger( ExclusiveAccess.class.getName() );
	public ExclusiveAccess(SessionIntf lockOwner, LockableIntf resLock, boolean bShouldWait, short cid) throws ResourceNotAvailableException 
	{
		LockHolder currentLock = resLock.exclusive( (SessionConcurrency)lockOwner, bShouldWait, cid );
		
		if (currentLock == null)
		{
			LogHelper.debug( lg, "The acquired current Exclusive Lock is null" );
		}
		m_heldLock = currentLock;
		m_currentSession = (SessionConcurrency)lockOwner;
		
		LogHelper.debug( lg, "Acquired Exclusive Lock. cid -", cid );
	}
}
