package com.lorrerio.clemenza.framework.container;

/**
 * Extended details about Local Entity connection.
 */
public class ConnInfoEx extends ConnInfo {
	/**
	 * The connection object these details belong to.
	 */
	protected ConnectionBase connObj;
}
