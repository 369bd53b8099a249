/*
 * Entry points for taking shared or exclusive locks on behalf of a session. Both return the holder
 * that is used to unlock later.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

public interface LockableIntf extends LockConstantsIntf
{
	LockHolder shared( SessionConcurrency owner, boolean bShouldWait, short cid ) throws ResourceNotAvailableException;
	LockHolder exclusive( SessionConcurrency owner, boolean bShouldWait, short cid) throws ResourceNotAvailableException;
}
