/*
 * Hierarchical lock with exclusive, shared and intention modes, in which a child Lockable first
 * takes an intention lock on its parent container. Issued locks are tracked as counters plus one
 * exclusive flag, and these change only inside an RWLock write section. Blocked threads queue
 * their ActiveContext in FIFO order and sleep in ActiveContext.pause, which drops the write
 * section first. A release or a shared grant wakes the oldest waiter, which then rechecks
 * compatibility. Each grant is recorded in the session's SessionConcurrency, so a repeated request
 * from the same session reuses its holder.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.RWLock;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.util.Vector;

import org.apache.log4j.Logger;

public class Lockable implements LockableIntf 
{
	/**
	 * Parent container lock. It is null for a lock built with the no-arg constructor, and then
	 * acquire skips the intention step.
	 */
	private Lockable m_containerResourceLock = null;
	
	/**
	 * Count of outstanding shared locks. m_bExclusive marks the single exclusive lock, and
	 * setExclusiveIssued refuses to set that flag while this count is positive.
	 */
	private short m_sSharedCount = 0;
	private boolean m_bExclusive = false;
	//this variable is used on a higher level lock. to show that some lower level locks
	//have been issued.
	private short m_sIntSharedCount = 0;
	private short m_sIntExclCount = 0;
	private Thread m_tCurrentThread;

	/**
	 * FIFO of ActiveContexts blocked in acquire. Index 0 is the oldest entry and is the one woken.
	 */
	private Vector m_vWaitingThreads = null;
	
	private RWLock m_criticalSec = null;
	
	/**
	 * Static, so every Lockable shares it. Each thread gets its context on its first acquire, with
	 * that call's cid as the ID, and reuses it for all later waits.
	 */
	private static ThreadLocal m_tlsActCtx = new ThreadLocal();
	private static long cnt = 0;
	private static String classname = "com.lorrerio.clemenza.framework.concurrency.Lockable";
	private Object m_signalMutex = null;
	private boolean m_bSignaled = false;
	private boolean m_bDispatched = false;
	
	private int wakeCount = 0;
	private int relCount = 0;
	private int lckCount = 0;
	// An id for this lockable object
	private int LockableNo = 0;
	static int lockCount = 0;

	private static final Logger lg = LogHelper.getLogger( Lockable.class.getName() );


	public Lockable()
	{
		m_vWaitingThreads = new Vector(10,5);
		m_criticalSec = new RWLock();
		m_signalMutex = new Object();
	    LockableNo = ++lockCount;
	}
	
	/**
	 * Child lock. A null parent is rejected because acquire needs a container to take the
	 * intention lock on.
	 */
	public Lockable( Lockable parentLock ) throws ResourceNotAvailableException
	{
		m_vWaitingThreads = new Vector(10,5);
		m_criticalSec = new RWLock();
	
		if ( parentLock != null )
		{
			m_containerResourceLock = parentLock;
		}
		else
		{
			throw new ResourceNotAvailableException( "Invalid container resource lock",
														23000097, new Object[0] );	
		}
			
	}
	
	// Releases the critical section before a waiting context is paused.
	void unlockSection()
	{
		m_criticalSec.unLock();
	}
	
	/**
	 * Grants a shared lock and records it for the owner, then wakes the oldest waiter so that it
	 * can recheck whether it can now proceed alongside this grant.
	 */
	public LockHolder shared( SessionConcurrency owner, boolean bShouldWait, short cid ) 
																throws ResourceNotAvailableException
	{
		LockHolder acquiredLck = null;
		acquiredLck = acquire( owner, LockConstantsIntf.LT_SH, null, (short)-1, bShouldWait, cid );
		owner.registerLock( acquiredLck );
		
		wakeFirstWaitingThread();
		return acquiredLck;
	}
	
	/**
	 * Unlike shared, this wakes no one, because an exclusive grant makes every other type
	 * incompatible.
	 */
	public LockHolder exclusive( SessionConcurrency owner, boolean bShouldWait, short cid ) throws ResourceNotAvailableException
	{
		LockHolder acquiredLck = null;
		acquiredLck = acquire( owner, LockConstantsIntf.LT_EX, null, (short)-1, bShouldWait, cid );
		owner.registerLock( acquiredLck );
		LogHelper.debug(lg, "Registered cid- ",cid );
		return acquiredLck;
	}
		
	/**
	 * Lowers this resource's counts and cascades the release to the parent holder when that holder
	 * has no repeats left. It then removes the resource from the owner's map and wakes the oldest
	 * waiter.
	 */
	public void release( SessionConcurrency owner, LockHolder holder, short cid ) throws ResourceNotAvailableException
	{
		releaseLck( owner, holder,  cid );
		owner.unregisterLock( this );	
		wakeFirstWaitingThread();
	}
	
	private void releaseLck( SessionConcurrency owner, LockHolder holder, short cid ) throws ResourceNotAvailableException
	{
		// Counters change only under the write lock, so the compatible() checks in acquire see a
		// consistent state.
		m_criticalSec.writeLock();
		
		if ( holder.getLockType() == LockConstantsIntf.LT_EX )
		{
			setExclusiveIssued( false );
		}
		else if ( holder.getLockType() == LockConstantsIntf.LT_SH )
		{
			setSharedIssued( false );
		}
		else if ( holder.getLockType() == LockConstantsIntf.LT_Int_EX )
		{
			setIntentionExclusiveIssued( false );
		}
		else if ( holder.getLockType() == LockConstantsIntf.LT_Int_SH )
		{
			setIntentionSharedIssued( false );
		}
		
		m_criticalSec.unLock();
		
		//free up the container's lck.
		if ( holder.hasParentHolder() )
		{
			LockHolder parent = holder.getParentHolder();
			// The parent resource is released only when the parent holder has no repeats left, and
			// that release can cascade further up the chain.
			if ( parent.reduceRepetitiveAcquisitionCount() )
			{
				parent.getLockedResource().release( owner, parent, cid );
			}
		}
	}
	
	private boolean isIntentionSharedIssued()
	{
		if ( m_sIntSharedCount > 0 )
			return true;
		else
			return false;
	}
	
	
	private boolean isIntentionExclusiveIssued()
	{
		if ( m_sIntExclCount > 0 )
			return true;
		else
			return false;
	}
	
	
	/**
	 * Incremented on a grant and decremented on a release. A decrement at zero is only logged, so
	 * the count never goes negative. The shared and intention-shared setters follow the same rule.
	 */
	private void setIntentionExclusiveIssued( boolean incrLock )
	{
		if ( incrLock )
		{
			m_sIntExclCount++;
		}
		else if ( m_sIntExclCount > 0 )
		{
			m_sIntExclCount--;
		}
		else
		{
			LogHelper.debug( lg,  " setIntentionExclusiveIssued - invalid Intention Exclusive decrement" );
		}
	}
	
	private void setIntentionSharedIssued( boolean incrLck )
	{
		if ( incrLck )
		{
			m_sIntSharedCount++;
		}
		else if ( m_sIntSharedCount > 0 )
		{
			m_sIntSharedCount--;
		}
		else
		{
			LogHelper.debug( lg, " setIntentionSharedIssued- invalid Intention Shared decrement " );
		}
		
	}
	
	private void queueWaitingThread( ActiveContext waitingThread )
	{
		m_vWaitingThreads.add( waitingThread );
	}
	
	private void dequeueWokenThread()
	{
		m_vWaitingThreads.remove( 0 );
	}
	
	/**
	 * Synchronized on this Lockable and signals only the queue head. That context removes itself
	 * from the queue once its request is compatible.
	 */
	private synchronized void wakeFirstWaitingThread()
	{

		if ( !m_vWaitingThreads.isEmpty() )
		{	
			//the oldest waiting context
			ActiveContext luckyThread = (ActiveContext)(ActiveContext)m_vWaitingThreads.firstElement();
			LogHelper.debug(lg, "Wakeing Ctx ID - ", luckyThread.getActiveContextID() );
			luckyThread.resume();
		}

	}
	
	//puts a woken but incompatible context back at the head of the queue.
	private void stackWaitingThread( ActiveContext waitingThrd )
	{
		if ( m_vWaitingThreads.contains( waitingThrd ) )
		{
			LogHelper.debug( lg, "put a thread back on top of the queue - woken but incompatible, cid- ", waitingThrd.getActiveContextID()  );
			return;
		}
		else
		{
			m_vWaitingThreads.add( 0, waitingThrd );
		}
	}
	
	private boolean isAnyThreadWaiting()
	{
			if ( m_vWaitingThreads.isEmpty() )
					return false;
			else
					return true;
	}
	
	private boolean isExclusiveIssued()
	{
		return m_bExclusive;
	}
	
	private void setExclusiveIssued( boolean issued ) throws ResourceNotAvailableException
	{
		if ( issued && ( m_sSharedCount > 0 ) )
		{
			//mix n match lock types issued.
			throw new ResourceNotAvailableException( "Concurrent Exclusive & Shared access to a resource is forbidden", 
									23000098, new Object[0] );
		}
		m_bExclusive = issued;
		
	}
	
    private boolean isSharedIssued()
	{
    	if ( m_sSharedCount > 0 )
    		return true;
    	else return false;
    	
	}
	
	private void setSharedIssued( boolean incrCount )
	{
		if ( incrCount )
		{
			m_sSharedCount++;
		}
		else if ( m_sSharedCount > 0 )
		{
			m_sSharedCount--;
		}
		else
		{
			LogHelper.debug(lg, "setSharedIssued- Shared lock decrement" );
		}
	}

	
	/**
	 * Checks the request against what is already issued. EX needs nothing issued. SH conflicts
	 * with EX or Int_EX. Int_EX conflicts with EX or SH. Int_SH conflicts only with EX. Any other
	 * type code is reported as compatible.
	 */
	private boolean compatible( short type, String opID )
	{
		if ( ( type == LockConstantsIntf.LT_EX ) 
		  && ( isExclusiveIssued() 
			  || isSharedIssued() 
			  || isIntentionExclusiveIssued() 
			  || isIntentionSharedIssued() )  ) 
		{
			return false;	
		}
		
		if ( ( type == LockConstantsIntf.LT_SH )
	      && ( isExclusiveIssued() 
		  || isIntentionExclusiveIssued() )  )
		{
			return false;
		}
		
		if ( ( type == LockConstantsIntf.LT_Int_EX ) 
		  && ( isExclusiveIssued() 
			  || isSharedIssued() )  )
		{
			return false;
		}
		
		if ( ( type == LockConstantsIntf.LT_Int_SH ) 
		  && ( isExclusiveIssued()  )  )
		{
			return false;
		}
				
		return true;	
	}

	
	/**
	 * The steps run in a fixed order: reuse an existing holder, take the parent intention lock
	 * before entering the write section, then grant at once only if the request is compatible and
	 * nobody is queued. Otherwise the thread queues and waits.
	 */
	private LockHolder acquire( SessionConcurrency lckOwner, short lckType, String opID, 
			short maxShared, boolean wait, short cid ) throws ResourceNotAvailableException 
	{
		try
		{
			LockHolder oldLockInSession = null;
			LockHolder parentLock = null;
			LockHolder acquiredLock = null;
			Thread currentThread = null;
			
			// The context must exist before any wait, because the queue and pause both work on
			// this thread's context.
			if ( m_tlsActCtx.get() == null )
			{
				m_tlsActCtx.set( new ActiveContext( cid ) );
			}
			
			
			//is this session already holding a lock on this object
			//if yes .. then we should simply increment the counter.
			if ( ( oldLockInSession = lckOwner.isHoldingALock( this ) ) != null )
			{
				// A covering holder is returned with its repeat count raised, while a stronger
				// request throws. Example: a session holding EX that asks for SH gets the same
				// holder with count 1, but a session holding SH that asks for EX fails.
				if( !oldLockInSession.isWeakerOrSame( lckType ) )
				{
					oldLockInSession.modifyCurrentLock( lckType );
				}
				
				return oldLockInSession;
			}
			
			if ( m_containerResourceLock != null )
			{
				// EX and Int_EX need Int_EX on the container, and SH and Int_SH need Int_SH. The
				// parent call recurses up to the root before this level is locked.
				short parentLockType = ( ( lckType == LockConstantsIntf.LT_EX) || ( lckType == LockConstantsIntf.LT_Int_EX ) ) ? LockConstantsIntf.LT_Int_EX : LockConstantsIntf.LT_Int_SH ;
				parentLock = m_containerResourceLock.acquire( lckOwner, parentLockType, opID, maxShared, wait, cid );
			}
			
			m_criticalSec.writeLock();
	
			// The queue check keeps FIFO order: even a compatible newcomer waits if anyone is
			// already queued.
			if ( compatible( lckType, opID ) 
					&& !isAnyThreadWaiting() 	)
			{
		
				//acquire the lock;
				acquiredLock = new LockHolder( this, lckType );
				switch ( lckType )
				{
					case LT_EX:
					  setExclusiveIssued( true );
					  break;
					  
					case LT_SH:
					 setSharedIssued( true );
					 break;
					 
					case LT_Int_EX:
					 setIntentionExclusiveIssued( true );
					 break;
					 
					case LT_Int_SH:
					 setIntentionSharedIssued( true );
					 break;
				}
				//if so then set the parent
				if ( parentLock != null )
				{
					// The child is linked to the parent holder so that releaseLck can cascade the
					// release upward.
					acquiredLock.setParentHolder( parentLock );
				}				
				m_criticalSec.unLock();
			}
			else
			{
				LogHelper.debug( lg, "waiting cid- ",cid );
			
				LogHelper.debug( lg, "### Waiting for Resource ID- ", this.hashCode() );
				// A caller that won't wait fails at once, but first undoes the parent intention
				// lock taken above, the same way releaseLck does.
				if ( !wait )
				{
					m_criticalSec.unLock();
					if ( parentLock != null )
					{
						if ( parentLock.reduceRepetitiveAcquisitionCount() )
						{
							parentLock.getLockedResource().release( lckOwner, parentLock, cid );
						}
					}
					throw new ResourceNotAvailableException( "Resource not available", 
																23000129, new Object[0] );
					
				}
				//queue the thread's active context
				ActiveContext actCx = (ActiveContext)m_tlsActCtx.get();
				
				//maintain the queue
				queueWaitingThread( actCx );
				LogHelper.debug( lg, "size after Q, cid- ",m_vWaitingThreads.size(),", ",cid );
				// pause drops the write lock and sleeps until resume. On waking, the loop retakes
				// the write lock and rechecks. An incompatible wake pauses again and keeps its
				// place in the queue.
				do
				{
					try
					{
						LogHelper.debug(lg, "Ctx ID, cid- ", actCx.getActiveContextID(),", ",cid );
						
						//pause releases the critical section while this context waits.
						actCx.pause( this );
						//we want to re acquire the lock on the critical section in write mode.
						m_criticalSec.writeLock();
						LogHelper.debug(lg, "Grabbing Resource ID- ", this.hashCode() );
					}
					catch ( ResourceNotAvailableException Ex )
					{
						LogHelper.debug( lg, "Wait exception ..." );
						Ex.printStackTrace();
						//pause gave up the critical section; take it back before checking again.
						m_criticalSec.writeLock();
					}
				
					// Only compatibility is rechecked here; the queue-empty test is skipped
					// because this thread is itself in the queue.
					if ( compatible( lckType, opID ) )
					{
						//we are okay and can proceed.
						break;
					}
					
				}while (true);
				
				dequeueWokenThread();
				acquiredLock = new LockHolder( this, lckType );
				switch ( lckType )
				{
					case LT_EX:
					  setExclusiveIssued( true );
					  break;
					  
					case LT_SH:
					 setSharedIssued( true );
					 break;
					 
					case LT_Int_EX:
					 setIntentionExclusiveIssued( true );
					 break;
					 
					case LT_Int_SH:
					 setIntentionSharedIssued( true );
					 break;
				}
				
				if ( parentLock != null )
				{
					acquiredLock.setParentHolder( parentLock );
				}
				m_criticalSec.unLock();			
			}
			return acquiredLock;
		}
		catch ( ResourceNotAvailableException e )
		{
			LogHelper.debug( lg, "exception in acquire lock" );
			e.printStackTrace();
			throw e;
		}
		catch(Exception ge)
		{
			// Any other exception is printed and the method returns null, so callers can receive a
			// null holder.
			ge.printStackTrace();
		}
		return null;
	}
}
