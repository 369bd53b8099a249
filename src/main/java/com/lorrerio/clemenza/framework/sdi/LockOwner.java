/*
 * Stateless object passed as the owner argument to DimensionLock's acquire and release methods.
 */
package com.lorrerio.clemenza.framework.sdi;

public class LockOwner {

	public LockOwner(){

	}
}
