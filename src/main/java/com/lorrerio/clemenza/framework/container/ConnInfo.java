package com.lorrerio.clemenza.framework.container;

/**
 * Common details about any connection to the base.
 */
public class ConnInfo {
	/**
	 * Count of uses of a connection, starting at zero.
	 */
	protected long connCount = 0;
	
	ConnInfo() {
	}
}
