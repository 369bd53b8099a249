/*
 * Checked exception through which the crypto helpers report failures, optionally carrying the
 * underlying cause.
 */
package com.lorrerio.framework.crypto;

public class KeyToolException extends Exception {

	public KeyToolException() {
	}

	public KeyToolException(String msg) {
		super(msg);
	}
	
	public KeyToolException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public KeyToolException(Throwable cause) {
		super(cause);
	}
}
