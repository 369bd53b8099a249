/*
 * Builds a log4j XML configuration as a DOM tree with seven appenders: a remote appender reached
 * only through an async buffer, a local file, two consoles split by level, a user-activity file
 * and a stack-trace file. The audit category takes four of them and the root logger, at debug
 * level, takes five. The com.lorrerio logger sets only a level, and the LOGUSERS logger adds the
 * user file. The class is a lazily created singleton. Each getConfigXmlElement call starts a new
 * Document and ignores the debug flag.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PSClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {
	private PSClientConfigHelper() {
	}

	private static class PSClientConfigHelperHolder {
		public static final PSClientConfigHelper instance = new PSClientConfigHelper();
	}

	public static PSClientConfigHelper getInstance() {
		return PSClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		Document configurationDoc = getNewDocument();

		Element configEl = getConfigurationElement(null, false, configurationDoc);
		configurationDoc.appendChild(configEl);

		// Only INFO and higher pass this appender's threshold. It is not named in the root or
		// audit lists, so events reach it only through ASY.
		String remoteCentralLogger = "RemoteCentralLogger";
		Map<String, String> paramMap1 = new HashMap<>(2);
		paramMap1.put("Threshold", "INFO");
		paramMap1.put("ReconnectionDelay", "30");
		Element remoteCentralLoggerAppender = getAppenderElement(remoteCentralLogger,
				"com.lorrerio.clemenza.web.util.LorrerioWebAppender", paramMap1, null, configurationDoc);
		configEl.appendChild(remoteCentralLoggerAppender);

		// ASY queues up to 100000 events for the remote appender, which keeps remote delivery off
		// the logging thread. LocationInfo=true captures the caller location before the event is
		// queued.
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
				"com.lorrerio.clemenza.services.logging.LorrerioWebFileAppender", paramMap3, false, null, null,
				configurationDoc);
		configEl.appendChild(localLogFileAppender);

        // The INFO threshold and the LevelRangeFilter with LevelMax WARN together pass only INFO
        // and WARN to standard output, while ErrorClientConsole takes ERROR and up on System.err.
        // So a WARN event goes to stdout only, an ERROR to stderr only, and a DEBUG to neither
        // console.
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

		String userLog = "USER_LOG";
		Map<String, String> paramMap7 = new HashMap<>(2);
		paramMap7.put("FileName", "LorrerioUsers.log");
		paramMap7.put("DatePattern", ".MMM-yyyy");
		Element userLogAppender = getAppenderElement(userLog,
				"com.lorrerio.clemenza.services.logging.LorrerioRollingAppender", paramMap7, null, configurationDoc);

        // %X{ContextId} and %X{UserSessionId} read those keys from the logging thread's MDC and
        // print nothing when they are unset. This pattern also goes through LogHelper before use.
        String conversionPatternOrig2 = "Context:%X{ContextId}\\t%X{UserSessionId}\\t%d{yyyy-MM-dd HH:mm:ss,SSS}\\t%m%n";
        String conversionPattern2 = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig2, "");
        Map<String, String> paramMap8 = new HashMap<>(1);
        paramMap8.put("ConversionPattern", conversionPattern2);
		userLogAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap8, configurationDoc));

		configEl.appendChild(userLogAppender);

        String logger1Name = "com.lorrerio";
        String levelValue = "debug";
        // Everything under com.lorrerio logs at debug level; appenders come from the root through
        // additivity.
        Element logger1 = getLoggerElement(logger1Name, true, levelValue, null, configurationDoc);
        configEl.appendChild(logger1);

		// LOGUSERS sends to USER_LOG and, being additive, also to the root appenders, so user
		// events also appear in the local file and on the consoles.
		String logger2Name = "LOGUSERS";
		String[] logger2Appenders = new String[1];
		logger2Appenders[0] = userLog;
		Element logger2 = getLoggerElement(logger2Name, true, null, logger2Appenders, configurationDoc);
		configEl.appendChild(logger2);

		// Uses the same threshold and size settings as LocalLogFile, but a different appender
		// class built with the true flag and an empty pattern.
		String localStackTraceLogFile = "LocalStackTraceLogFile";
		Map<String, String> paramMap9 = new HashMap<>(3);
		paramMap9.put("Threshold", "DEBUG");
		paramMap9.put("MaxFileSize", "10MB");
		paramMap9.put("MaxBackupIndex", "10");
		Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile,
				"com.lorrerio.clemenza.services.logging.LorrerioLocalStackTraceWebFileAppender", paramMap9, true, "",
                null, configurationDoc);
		configEl.appendChild(localStackTraceLogFileAppender);

        // Unlike the root list below, the audit category leaves out LocalStackTraceLogFile.
        String[] appenders = new String[4];
        appenders[0] = asy;
        appenders[1] = localLogFile;
        appenders[2] = infoClientConsole;
        appenders[3] = errorClientConsole;
        Element auditCategoryElement = getAuditCategoryElement(appenders, configurationDoc);
        configEl.appendChild(auditCategoryElement);

        String[] rootAppenders = new String[5];
        rootAppenders[0] = asy;
        rootAppenders[1] = localLogFile;
        rootAppenders[2] = infoClientConsole;
        rootAppenders[3] = errorClientConsole;
        rootAppenders[4] = localStackTraceLogFile;
        // The root level is debug, and the com.lorrerio logger is also at debug, so DEBUG events
        // reach these five appenders, and each then applies its own threshold.
        Element rootLoggerElement = getRootLoggerElement("debug", rootAppenders, configurationDoc);
        configEl.appendChild(rootLoggerElement);

		return configEl;
	}
}
