/*
 * Checked exception with an optional message; the no-argument form carries none.
 */
package com.lorrerio.clemenza.framework.container;

public class CommonVitoException extends Exception {
	public CommonVitoException () {}
	public CommonVitoException (String mess) {super(mess);}
}
