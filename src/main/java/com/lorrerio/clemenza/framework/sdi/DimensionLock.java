/*
 * Wraps a CritSec for a dimension; acquire calls hand back a new LockHolder, which callers pass to
 * releaseLock with the same owner.
 */
package com.lorrerio.clemenza.framework.sdi;

public class DimensionLock {

	CritSec m_CritSecObject;

	public DimensionLock(CritSec critSecObj) {
		this.m_CritSecObject = critSecObj;
	}

	public LockHolder acquireSharedLock(LockOwner lOwner) {
		// @todo
		return new LockHolder();
	}

	public void releaseLock(LockOwner lOwner, LockHolder lHolder) {
		// @todo
	}

	public LockHolder acquireExclusiveLock(LockOwner lOwner) {
		// @todo
		return new LockHolder();
	}
}
