/*
 * Stateless token returned by each DimensionLock acquire call and passed back to releaseLock.
 */
package com.lorrerio.clemenza.framework.sdi;

public class LockHolder {

	public LockHolder(){

	}
}
