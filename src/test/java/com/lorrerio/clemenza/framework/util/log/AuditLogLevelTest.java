package com.lorrerio.clemenza.framework.util.log;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/**
 * An audit event sent to the log server over RMI must come back as AUDIT, not FATAL, or the server
 * files it as a fatal error.
 */
class AuditLogLevelTest {

	@Test
	void auditLevelSurvivesEventSerialization() throws Exception {
		LoggingEvent event = new LoggingEvent("x", Logger.getLogger("audit"), AuditLogLevel.AUDIT, "m", null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(event);
		LoggingEvent read = (LoggingEvent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertSame(AuditLogLevel.AUDIT, read.getLevel());
	}
}
