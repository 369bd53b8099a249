/*
 * Exclusive guard built on an RWLock: in takes the write lock and out releases it, so each in
 * needs a matching out.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.RWLock;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import org.apache.log4j.Logger;

public class CriticalSection {

	RWLock lock = null;

    private static final Logger lg  =  LogHelper.getLogger(CriticalSection.class.getName());


	public CriticalSection() {
		lock = new RWLock();
	}


	public void in() throws ResourceNotAvailableException {

		lock.writeLock();
	}


	public void out() {

		try	{
			// A failure on release is logged, not thrown, so out never raises an exception.
			lock.unLock();
		}
		catch(Exception e) {

			LogHelper.printErrorTrace(lg,e);
		}
	}

}
