/*
 * Reader-writer lock in which many threads may share read holds or one thread holds the write
 * hold, coordinated by waiting and notifying on one monitor object. rwLock counts reader threads,
 * or is -1 while a writer holds it. A per-thread counter makes every lock call re-entrant. Each
 * readLock or writeLock must be matched by one unLock from the same thread.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.io.Serializable;

public class RWLock implements Serializable {
	private Integer myMutex = new Integer(0);

	private int rwLock = 0;

	/**
	 * Counts writers blocked in writeLock; any nonzero value makes new readers wait, so writers
	 * are not starved.
	 */
	private int waitingWriters = 0;

	/**
	 * Per-thread count of holds of either kind; it is transient, so each method recreates it when
	 * it is null after deserialization.
	 */
	private transient ThreadLocal threadLocal = new ThreadLocal();

	private Integer objIntValue = new Integer(0);

	/**
	 * Acquires a read lock, re-entrant for the current thread.
	 * 
	 * @throws ResourceNotAvailableException
	 */

	public void readLock() throws ResourceNotAvailableException {
		try {
			synchronized (myMutex) {

				if (threadLocal == null) {
					threadLocal = new ThreadLocal();
				}

				Integer iLocalValue = (Integer) threadLocal.get();
				if (iLocalValue == null) {
					iLocalValue = new Integer(0);
					threadLocal.set(iLocalValue);
				}
				// A thread already holding the lock (count above zero) skips this wait.
				while ((rwLock < 0 || waitingWriters != 0)
						&& iLocalValue.intValue() <= 0) {
					myMutex.wait();
				}
				if (iLocalValue.intValue() == 0) {
					rwLock++;
				}
				int i = iLocalValue.intValue();
				threadLocal.set(new Integer(i + 1));
			}
		} catch (InterruptedException ex) {
			throw new ResourceNotAvailableException(ex, 23000129, new Object[0]);
		}
	}

	/**
	 * Acquires the write lock, re-entrant for the current thread.
	 * 
	 * @throws ResourceNotAvailableException
	 */

	public void writeLock() throws ResourceNotAvailableException {

		try {
			synchronized (myMutex) {
				if (threadLocal == null) {
					threadLocal = new ThreadLocal();
				}
				Integer iLocalValue = (Integer) threadLocal.get();
				if (iLocalValue == null) {
					iLocalValue = new Integer(0);
					threadLocal.set(iLocalValue);
				}
				// With two reader threads, rwLock is 2, so a new writer waits until both have
				// fully released.
				while (rwLock != 0 && iLocalValue.intValue() <= 0) {
					waitingWriters++;
					myMutex.wait();
					waitingWriters--;
				}
				if (iLocalValue.intValue() == 0) {
					rwLock = -1;
				}
				int i = iLocalValue.intValue();
				threadLocal.set(new Integer(i + 1));
			}
		} catch (InterruptedException ex) {
			throw new ResourceNotAvailableException(ex, 23000129, new Object[0]);
		}
	}

	/**
	 * Releases one hold of the lock by the current thread.
	 */
	public void unLock() {

		synchronized (myMutex) {
			if (threadLocal == null) {
				threadLocal = new ThreadLocal();
			}
			Integer iLocalValue = (Integer) threadLocal.get();
			int i = iLocalValue.intValue();
			threadLocal.set(new Integer(--i));
			// Only this thread's last release changes shared state and wakes waiters.
			if (i == 0) {
				if (rwLock < 0) {
					rwLock = 0;
					myMutex.notifyAll();
				} else {
					rwLock--;
					if (rwLock < 0) {
						rwLock = 0;
					}
					if (rwLock == 0) {
						myMutex.notifyAll();
					}
				}
			}
		}
	}
}
