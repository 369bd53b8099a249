package com.lorrerio.clemenza.framework.util.log;

import org.apache.log4j.Level;

/**
 * The custom AUDIT level. It has the rank of FATAL, so audit records pass every logger and
 * threshold, and is told apart from FATAL by its syslog equivalent 1 (see CORBAObjectConverter).
 * log4j finds the static toLevel methods by reflection: toLevel(String) when a configuration names
 * this class for a priority, toLevel(int) when a serialized LoggingEvent carrying this level is
 * read back on the log server.
 */
public class AuditLogLevel extends Level {

	private static final long serialVersionUID = 1L;

	public static final AuditLogLevel AUDIT = new AuditLogLevel(FATAL_INT, "AUDIT", 1);

	protected AuditLogLevel(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
	}

	/**
	 * "AUDIT" in any case gives AUDIT; any other name is resolved as a standard level.
	 */
	public static Level toLevel(String sArg) {
		if (sArg != null && AUDIT.toString().equalsIgnoreCase(sArg.trim())) {
			return AUDIT;
		}
		return Level.toLevel(sArg);
	}

	/**
	 * Only called for events whose level was an AuditLogLevel, so the FATAL rank means AUDIT.
	 */
	public static Level toLevel(int val) {
		if (val == FATAL_INT) {
			return AUDIT;
		}
		return Level.toLevel(val);
	}
}
