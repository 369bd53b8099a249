/*
 * Records one lock a session holds on a Lockable: its type, how many extra times the same session
 * has re-acquired it, and a link to the holder on the parent resource. isWeakerOrSame raises the
 * repeat count when a request is already covered. Each unlock goes through
 * reduceRepetitiveAcquisitionCount, and only when the count has reached zero does the real release
 * go to the Lockable.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import org.apache.log4j.Logger;

public class LockHolder implements LockConstantsIntf
{
	
	private Lockable m_lockedResource = null;
	private short m_sCurrentLockType = 0;
	private LockHolder m_parentHolder = null;
	private LockHolder m_childHolder = null;
	private short m_sRepetitiveAcquisitionCount = 0;
	private static final Logger lg = LogHelper.getLogger( LockHolder.class.getName() );
	
	public LockHolder( Lockable resource, short lockType )
	{
		m_lockedResource = resource;
		m_sCurrentLockType = lockType;
	}
	
	public short getRepetitiveAcquisitionCount()
	{
		return m_sRepetitiveAcquisitionCount;
	}
	
	/**
	 * Returns true when no repeats remain, which tells the caller to really release. Otherwise it
	 * consumes one repeat and returns false. Example: a lock re-acquired twice has count 2, so
	 * three unlocks return false, false, then true.
	 */
	public synchronized boolean reduceRepetitiveAcquisitionCount() throws ResourceNotAvailableException
	{
		if ( m_sRepetitiveAcquisitionCount == 0 )
		{
			return true;
		}
		else if ( m_sRepetitiveAcquisitionCount > 0 )
		{
			m_sRepetitiveAcquisitionCount--;
			return false;
		}
		else
		{
			throw new ResourceNotAvailableException( 23000134 );
		}
		
	}
	
	public void setLockedResource( Lockable lckRes )
	{
		m_lockedResource = lckRes;
	}
	
	public Lockable getLockedResource()
	{
		return m_lockedResource;
	}

	public void setLockType( short currentType )
	{
		m_sCurrentLockType = currentType;
	}
	
	public short getLockType()
	{
		return m_sCurrentLockType;
	}
	
	/**
	 * Links both ways, so the parent's child pointer names only the most recently attached child.
	 * A null parent leaves both holders unchanged.
	 */
	public void setParentHolder( LockHolder parent )
	{
		if ( parent != null )
		{
			m_parentHolder = parent;
			parent.m_childHolder = this;
		}
		
	}
	
	public LockHolder getParentHolder()
	{
		return m_parentHolder;
	}
	
	public LockHolder getChildHolder()
	{
		return m_childHolder;
	}
	
	public boolean hasChildHolder()
	{
		if ( m_childHolder != null )
			return true;
		else
			return false;
	}
	
	public boolean hasParentHolder()
	{
		if ( m_parentHolder != null )
			return true;
		else
			return false;
	}
	
	/**
	 * Hands the release to the owning Lockable, which lowers its counts, removes the resource from
	 * the session's map and wakes the oldest waiter.
	 */
	public void release( SessionConcurrency owner ) throws ResourceNotAvailableException
	{
		m_lockedResource.release( owner, this, (short) 99 );
	}
	
	// Lock escalation is not supported; always fails.
	public void modifyCurrentLock( short requestedType ) throws ResourceNotAvailableException 
	{
		LogHelper.debug( lg, "No Escalation now..." );
		 throw new ResourceNotAvailableException( "Auto Escalation not supported, acquire a stronger lock before hand" , 23000039, new Object[0] );
	}

	/**
	 * Checks whether the held type already covers the requested one. EX covers all four types, SH
	 * covers SH and Int_SH, Int_EX covers only Int_EX, and Int_SH covers only itself. A match also
	 * counts as a repeat, so every true result must be paired with a later unlock.
	 */
	public boolean isWeakerOrSame( short requestedType )
	{
		boolean compatible = false;
		
		if ( requestedType == LT_EX && m_sCurrentLockType == LT_EX )
		{
			compatible = true;
		}
		else if ( requestedType == LT_SH && ( ( m_sCurrentLockType == LT_SH ) || ( m_sCurrentLockType == LT_EX ) )  )
		{
			compatible = true;
		}
		else if ( requestedType == LT_Int_EX && ( ( m_sCurrentLockType == LT_Int_EX ) || ( m_sCurrentLockType == LT_EX ) )  )
		{
			compatible = true;
		}
		else if ( requestedType == LT_Int_SH && ( ( m_sCurrentLockType == LT_Int_SH ) || ( m_sCurrentLockType == LT_SH ) || ( m_sCurrentLockType == LT_EX ) )  )
		{
			compatible = true;
		}
		
		synchronized (this) 
		{
			if ( compatible )
			{
				m_sRepetitiveAcquisitionCount++;
			}
		}
		
		return compatible;
	}

}
