package com.lorrerio.clemenza.framework.container;

import java.io.Serializable;

/**
 * Details about a connection.
 */
public class ConnectionData implements Serializable {
	/* Unique URL string for the connection. */
	public String urlString;
	
	/* The connection object. */
	public ConnectionBase connObj;
}
