/*
 * Lookup and bookkeeping for the lock holders a session owns, keyed by resource.
 */
package com.lorrerio.clemenza.framework.concurrency;

public interface SessionConcurrencyIntf  
{
	public void registerLock( LockHolder lckHolder );
	public void unregisterLock( Lockable resource );
	public LockHolder isHoldingALock( Lockable resource );
}
