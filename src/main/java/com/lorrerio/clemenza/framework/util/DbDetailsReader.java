/*
 * Defines the contract for returning database connection details as a string map keyed by these
 * constants. The input map selects the source and supplies its parameters.
 */
package com.lorrerio.clemenza.framework.util;

import java.util.Map;

public interface DbDetailsReader {
	public static final String USERNAME="username";
	public static final String PASSWORD="password";
	public static final String DB_TYPE="DBType";
	public static final String CONNECTION_STRING="connectString";
	public static final String DRIVER="driver";
	public static final String TYPE="type";

	public Map<String,String> readDbDetails(Map<String,Object> input);
}
