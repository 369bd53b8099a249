/*
 * Builds a log4j XML configuration as a DOM tree that sends events to a remote appender through an
 * async buffer, to a local appender, to two consoles split by level and to a stack-trace appender.
 * The audit category's own list leaves out the async buffer. The root logger, whose level is
 * passed as null, takes all five. The class is a lazily created singleton. Each
 * getConfigXmlElement call starts a new Document and ignores the debug flag.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SNMPClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {
	private SNMPClientConfigHelper() {
	}

	private static class SNMPClientConfigHelperHolder {
		public static final SNMPClientConfigHelper instance = new SNMPClientConfigHelper();
	}

	public static SNMPClientConfigHelper getInstance() {
		return SNMPClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		Document configurationDoc = getNewDocument();

		Element configEl = getConfigurationElement(null, false, configurationDoc);
		configurationDoc.appendChild(configEl);

		// This appender passes only INFO and up. It is reached only through ASY, because neither
		// the audit list nor the root list names it.
		String remoteCentralLogger = "RemoteCentralLogger";
		Map<String, String> paramMap1 = new HashMap<>(2);
		paramMap1.put("Threshold", "INFO");
		paramMap1.put("ReconnectionDelay", "10");
		Element remoteCentralLoggerAppender = getAppenderElement(remoteCentralLogger,
				"com.lorrerio.services.logging.dist.LorrerioPureClientRemoteLoggingAppender", paramMap1, null,
				configurationDoc);
		configEl.appendChild(remoteCentralLoggerAppender);

		// Up to 100000 events are queued before the remote appender. LocationInfo=true captures
		// the caller location while the logging thread is still known.
		String asy = "ASY";
		Map<String, String> paramMap2 = new HashMap<>(2);
		paramMap2.put("BufferSize", "100000");
		paramMap2.put("LocationInfo", "true");
		String[] asyAppenderRef = new String[1];
		asyAppenderRef[0] = remoteCentralLogger;
		Element asyAppender = getAppenderElement(asy, "org.apache.log4j.AsyncAppender", paramMap2, asyAppenderRef,
				configurationDoc);
		configEl.appendChild(asyAppender);

		String localLogFile = "LocalLogFile";
		Map<String, String> paramMap3 = new HashMap<>(3);
		paramMap3.put("Threshold", "DEBUG");
		paramMap3.put("MaxFileSize", "10MB");
		paramMap3.put("MaxBackupIndex", "10");
		Element localLogFileAppender = getAppenderElement(localLogFile,
				"com.lorrerio.shared.support.LorrerioSNMPServerAppender", paramMap3, false, null, null,
				configurationDoc);
		configEl.appendChild(localLogFileAppender);

        // With the INFO threshold and LevelMax WARN, this console prints only INFO and WARN to
        // stdout. ERROR and up go to ErrorClientConsole on System.err, so no event appears on
        // both.
        String infoClientConsole = "InfoClientConsole";
        Map<String, String> paramMap4 = new HashMap<>(1);
        paramMap4.put("Threshold", "INFO");
        String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
        // The console pattern goes through LogHelper and is reused by ErrorClientConsole.
        String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig,"");
        Element infoClientConsoleAppender = getAppenderElement(infoClientConsole,
                "org.apache.log4j.ConsoleAppender", paramMap4, false,conversionPattern, null, configurationDoc);
        Map<String, String> paramMap5 = new HashMap<>(1);
        paramMap5.put("LevelMax", "WARN");
        infoClientConsoleAppender.appendChild(
                getFilterElement("org.apache.log4j.varia.LevelRangeFilter", paramMap5, configurationDoc));
        configEl.appendChild(infoClientConsoleAppender);

        String errorClientConsole = "ErrorClientConsole";
        Map<String, String> paramMap6 = new HashMap<>(2);
        paramMap6.put("Threshold", "ERROR");
        paramMap6.put("Target", "System.err");
        Element errorClientConsoleAppender = getAppenderElement(errorClientConsole,
                "org.apache.log4j.ConsoleAppender", paramMap6, false, conversionPattern, null, configurationDoc);
        configEl.appendChild(errorClientConsoleAppender);

        String localStackTraceLogFile = "LocalStackTraceLogFile";
        Map<String, String> paramMap7 = new HashMap<>(3);
        paramMap7.put("Threshold", "DEBUG");
        paramMap7.put("MaxFileSize", "10MB");
        paramMap7.put("MaxBackupIndex", "10");
        // Uses the same threshold and size settings as LocalLogFile, but a different appender
        // class built with the true flag and an empty pattern.
        Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile,
                "com.lorrerio.shared.support.LorrerioLocalStackTraceSNMPServerAppender", paramMap7, true, "",
                null, configurationDoc);
        configEl.appendChild(localStackTraceLogFileAppender);

		// The audit list has three names rather than the root's five: it skips ASY and
		// LocalStackTraceLogFile.
		String[] auditAppenders = new String[3];
		auditAppenders[0] = localLogFile;
		auditAppenders[1] = infoClientConsole;
		auditAppenders[2] = errorClientConsole;
		Element auditCategoryElement = getAuditCategoryElement(auditAppenders, configurationDoc);
		configEl.appendChild(auditCategoryElement);

        String[] appenders = new String[5];
        appenders[0] = asy;
        appenders[1] = localLogFile;
        appenders[2] = infoClientConsole;
        appenders[3] = errorClientConsole;
        appenders[4] = localStackTraceLogFile;
        Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
        configEl.appendChild(rootLoggerElement);

		return configEl;
	}
}
