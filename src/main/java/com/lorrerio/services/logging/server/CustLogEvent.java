/*
 * Wraps a log record received as a BasicLogInfo in a log4j LoggingEvent, so log4j appenders and
 * layouts can format it as if it were logged locally. The constructors map the record's level,
 * category, timestamp, message and optional throwable into the base event. The overridden getters
 * answer thread, location and MDC queries from the stored record and container name rather than
 * from the current thread. The MDC lookup also exposes an informational message id when a positive
 * one is set.
 */
package com.lorrerio.services.logging.server;

import com.lorrerio.clemenza.framework.util.log.AuditLogLevel;
import com.lorrerio.logging.BasicLogInfo;
import com.lorrerio.logging.LogLevel;

import java.security.InvalidParameterException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

public class CustLogEvent extends LoggingEvent
{
	private LocationInfo locationInfo;
	private BasicLogInfo lgInfo;
	private String containerName;

	private int msgId; // Put informational message id here if Exception is optionally null

	public CustLogEvent(BasicLogInfo lgInfo, int msgId, Object logMessage,
			String clientContainerName) {
		// Delegates with a null throwable; msgId is set afterwards because the this(...) call must
		// come first.
		this(lgInfo, null /* no exception */, logMessage, clientContainerName);
		this.msgId = msgId;
	}

	public CustLogEvent(BasicLogInfo lgInfo, Throwable exc,
			String clientContainerName) {
		this(lgInfo, exc, null, clientContainerName);
	}

	public CustLogEvent(BasicLogInfo lgInfo, Throwable exc, Object logMessage,
			String clientContainerName) {

		// The level is mapped inside the super call, so an unknown level aborts construction with
		// InvalidParameterException.
		super(null /* fqnOfCategoryClass */, LogManager.getLogger(lgInfo.categoryName),
				lgInfo.timeStamp, getLog4jLevel(lgInfo.lgLevel), logMessage,
				exc);
		this.lgInfo = lgInfo;
		locationInfo = new MyLocationInfo();
		containerName = clientContainerName;
	}

	public String getThreadName() {
		// The stored numeric thread id is reported as the thread name, e.g. 17 becomes "17".
		return String.valueOf(lgInfo.threadId);
	}

	public LocationInfo getLocationInformation() {
		return locationInfo;
	}

	public Object getMDC(String key)
	{
		// Keys match by suffix and are tested in this order, so a key ending in "ContainerName"
		// returns the container name whatever its prefix.
		if (key.endsWith("ContainerName")) {
			return containerName;
		} else if (key.endsWith("ContextId")) {
			return lgInfo.contextId;
		} else if (key.endsWith("ModelName")) {
			return lgInfo.modelName;
		} else if (key.endsWith("ServiceName")) {
			return lgInfo.serviceName;
		} else if (msgId > 0 && key.endsWith("MessageId")) {
			return msgId;
		} else if (key.endsWith("UserSessionId")) {
			return lgInfo.userSessionId;
		} else {
			return "";
		}
	}

	/**
	 * Inner class, so its file and line getters read the enclosing event's lgInfo.
	 */
	class MyLocationInfo extends LocationInfo
	{
		MyLocationInfo() {
			super(null /* throwable */, null /* fqnOfCallerClass */);
		}

		/**
		 * Caller's class name is not tracked.
		 */
		public String getClassName() {
			return "";
		}

		/**
		 * @return Caller's filename
		 */
		public String getFileName() {
			return lgInfo.fileName;
		}

		/**
		 * @return Caller's line number
		 */
		public String getLineNumber() {
			return String.valueOf(lgInfo.lineNumber);
		}

		/**
		 * Caller's method name is not tracked.
		 */
		public String getMethodName() {
			return "";
		}
	}

	private final static Level getLog4jLevel(LogLevel lvl)
	{
		// Maps the values 0 to 5 to log4j levels, e.g. 2 gives WARN and 5 gives the custom AUDIT
		// level.
		switch (lvl.value()) {
			case 3:
				return Level.ERROR;
			case 2:
				return Level.WARN;
			case 1:
				return Level.INFO;
			case 0:
				return Level.DEBUG;
			case 4:
				return Level.FATAL;
			case 5:
				return AuditLogLevel.AUDIT;
		}

		throw new InvalidParameterException("Unknown level " + lvl);
	}
}
