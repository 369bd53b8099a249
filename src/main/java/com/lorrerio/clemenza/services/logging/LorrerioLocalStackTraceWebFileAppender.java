package com.lorrerio.clemenza.services.logging;

import com.lorrerio.services.logging.dist.LorrerioLocalStackTraceAppender;

import java.io.IOException;

/**
 * Stack trace file of the web tiers (PRESENTATION, COLOCATED), written as
 * LorrerioLocalStackTraceAppender writes it.
 */
public class LorrerioLocalStackTraceWebFileAppender extends LorrerioLocalStackTraceAppender {
	public LorrerioLocalStackTraceWebFileAppender() throws IOException {
		super();
	}
}
