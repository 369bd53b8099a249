/*
 * Short codes for the lock types that Lockable and LockHolder compare and switch on.
 */
package com.lorrerio.clemenza.framework.concurrency;

public interface LockConstantsIntf
{
	final short LT_EX = 0x01;
	final short LT_SH  = 0x02;
	final short LT_Int_EX = 0x03;
	final short LT_Int_SH  = 0x04;
	final short LT_XST  = 0x05;
}
