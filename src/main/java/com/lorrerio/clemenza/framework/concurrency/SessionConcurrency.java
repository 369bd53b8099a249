/*
 * Per-session map from each Lockable to the LockHolder held on it. Lockable.acquire consults it to
 * reuse holders, and it is updated when locks are granted and released. There is one entry per
 * resource, so a later registration replaces the earlier holder.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SessionConcurrency implements SessionConcurrencyIntf
{
	private HashMap m_hmHeldLocks = null;
	private static final Logger lg = LogHelper.getLogger( SessionConcurrency.class.getName() );
	
	public SessionConcurrency()
	{
		m_hmHeldLocks = new HashMap();
	}
	
	public  LockHolder isHoldingALock( Lockable resource )
	{
		return (LockHolder)m_hmHeldLocks.get( resource );
	}
	
	public void registerLock( LockHolder lckHolder )
	{
		// A different holder for the same resource is only logged before it overwrites the entry.
		if ( m_hmHeldLocks.containsKey( lckHolder.getLockedResource() )
			 && !m_hmHeldLocks.get( lckHolder.getLockedResource() ).equals( lckHolder ) )
		{
			LogHelper.debug( lg,  "The Lockholder already has the lock on the resource." );
		}
		
		m_hmHeldLocks.put( lckHolder.getLockedResource(), lckHolder );
	}
	
	public void unregisterLock( Lockable resource )
	{
		m_hmHeldLocks.remove( resource );
	}
}
