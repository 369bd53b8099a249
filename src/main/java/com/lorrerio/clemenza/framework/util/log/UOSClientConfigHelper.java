/*
 * Builds a log4j XML configuration as a DOM tree with six appenders: a remote appender reached
 * only through an async buffer, a local file, two consoles split by level and a stack-trace file.
 * The audit category takes the async buffer, the local file and both consoles. The root logger,
 * with its level passed as null, takes those four plus the stack-trace file. The class is a lazily
 * created singleton. Each getConfigXmlElement call starts a new Document and ignores the debug
 * flag.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UOSClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {
	private UOSClientConfigHelper() {
	}

	/**
	 * The holder is initialised once, on first access from getInstance, so all callers share one
	 * instance.
	 */
	private static class UOSClientConfigHelperHolder {
		public static final UOSClientConfigHelper instance = new UOSClientConfigHelper();
	}

	public static UOSClientConfigHelper getInstance() {
		return UOSClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		Document configurationDoc = getNewDocument();

		Element configEl = getConfigurationElement(null, false, configurationDoc);
		configurationDoc.appendChild(configEl);

		String remoteCentralLogger = "RemoteCentralLogger";
		Map<String, String> paramMap1 = new HashMap<>(2);
		paramMap1.put("Threshold", "INFO");
		paramMap1.put("ReconnectionDelay", "10");
		// Threshold is INFO and reconnection delay is 10. This appender is not named in either
		// appender list, so it receives events only through ASY.
		Element remoteCentralLoggerAppender = getAppenderElement(remoteCentralLogger,
				"com.lorrerio.services.logging.dist.LorrerioRemoteLoggingAppender", paramMap1, null,
				configurationDoc);
		configEl.appendChild(remoteCentralLoggerAppender);

		String asy = "ASY";
		// ASY buffers up to 100000 events for the remote appender. LocationInfo=true records the
		// caller location before queueing.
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
				"com.lorrerio.clemenza.services.logging.LorrerioUOSFileAppender", paramMap3, false, null, null,
				configurationDoc);
		configEl.appendChild(localLogFileAppender);

        // Threshold INFO plus LevelMax WARN limit this console to INFO and WARN. With
        // ErrorClientConsole taking ERROR and up, a WARN prints once to stdout and an ERROR once
        // to stderr.
        String infoClientConsole = "InfoClientConsole";
        Map<String, String> paramMap4 = new HashMap<>(1);
        paramMap4.put("Threshold", "INFO");
        String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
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

        // Uses the same DEBUG threshold, 10MB size and 10 backups as LocalLogFile, but a distinct
        // class built with the true flag and an empty pattern.
        String localStackTraceLogFile = "LocalStackTraceLogFile";
        Map<String, String> paramMap7 = new HashMap<>(3);
        paramMap7.put("Threshold", "DEBUG");
        paramMap7.put("MaxFileSize", "10MB");
        paramMap7.put("MaxBackupIndex", "10");
        Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile,
                "com.lorrerio.clemenza.services.logging.LorrerioLocalStackTraceUOSFileAppender", paramMap7, true, "",
                null, configurationDoc);
        configEl.appendChild(localStackTraceLogFileAppender);

        String[] appenders = new String[4];
        appenders[0] = asy;
        appenders[1] = localLogFile;
        appenders[2] = infoClientConsole;
        appenders[3] = errorClientConsole;
        Element auditCategoryElement = getAuditCategoryElement(appenders, configurationDoc);
        configEl.appendChild(auditCategoryElement);

        // The root list repeats the audit list and adds LocalStackTraceLogFile last.
        String[] rootAppenders = new String[5];
        rootAppenders[0] = asy;
        rootAppenders[1] = localLogFile;
        rootAppenders[2] = infoClientConsole;
        rootAppenders[3] = errorClientConsole;
        rootAppenders[4] = localStackTraceLogFile;
        Element rootLoggerElement = getRootLoggerElement(null, rootAppenders, configurationDoc);
        configEl.appendChild(rootLoggerElement);

        return configEl;
	}
}
