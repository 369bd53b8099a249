package com.lorrerio.clemenza.services.logging;

import com.lorrerio.services.logging.dist.LorrerioFileAppender;

import java.io.IOException;

/**
 * Local log file of the web tiers (PRESENTATION, COLOCATED): Lorrerio&lt;CONTAINER_NAME&gt;.log in
 * the log location, as LorrerioFileAppender writes it.
 */
public class LorrerioWebFileAppender extends LorrerioFileAppender {
	public LorrerioWebFileAppender() throws IOException {
		super();
	}
}
