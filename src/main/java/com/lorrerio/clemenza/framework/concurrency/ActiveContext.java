package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import org.apache.log4j.Logger;

/**
 * This class represents an active context in a container. It can be a request
 * thread which has established a context in the container. container
 * integration points(e.g. session Pool, cluster nodes) can call
 * ctx.pause(lockedResource)
 * ctx.resume() to/from other threads to enforce the synchronziation policy.
 */
public class ActiveContext 
{
	private long m_lActiveCtxID = 0;
	private static final Logger containerlg = LogHelper.getLogger( ActiveContext.class.getName() );
	
	public ActiveContext( long ctxID )
	{
		m_lActiveCtxID = ctxID;
	}
	
	/**
	 * Must be called while the caller holds the resource's critical section; it is released only
	 * after this monitor is held, so a resume() issued after the unlock cannot be lost before
	 * wait() starts.
	 */
	public synchronized void pause(Lockable resource) throws ResourceNotAvailableException 
	{
		try
		{
			LogHelper.debug(containerlg, "Unlocking ..." );
			resource.unlockSection();
			LogHelper.debug( containerlg, "Pausing ..." );
			// Returns on any notifyAll() to this context; the caller must recheck compatibility
			// itself.
			wait();
		} catch ( InterruptedException ine )
		{
			// An interrupt surfaces as ResourceNotAvailableException, and the critical section
			// stays released.
			throw new ResourceNotAvailableException( "Attempt to suspend the active context failed", 23000096, new Object[0] );	
		}
		
	}
	
	public synchronized void resume()
	{
		LogHelper.debug( containerlg, "Resuming ..." );
		// Only wakes a context already inside wait(); a resume with no waiter has no effect.
		notifyAll();
	}
	
	public long getActiveContextID()
	{
		return m_lActiveCtxID;
	}
}
