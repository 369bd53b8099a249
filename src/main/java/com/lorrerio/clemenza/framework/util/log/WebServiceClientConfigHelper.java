/*
 * Builds, on each call, a new log4j XML configuration element for web service clients, using the
 * DOM helpers inherited from ConfigurationHelper. getConfigXmlElement adds every appender first
 * and then the named logger and the root logger, the order that log4j's configuration DTD expects.
 * Appenders are tied to loggers, and to the AsyncAppender, only by their name strings, so renaming
 * an appender means renaming each reference too. Remote events pass through an AsyncAppender to
 * the remote appender, and local events go to two file appenders and to two console appenders
 * split by level.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebServiceClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {

	/**
	 * Private, so the shared instance from getInstance is the only one.
	 */
	private WebServiceClientConfigHelper() {

	}

	/**
	 * The JVM initializes this holder class, and so creates the instance, once, when getInstance
	 * first reads it.
	 */
	private static class WebServiceClientConfigHelperHolder {
		public static final WebServiceClientConfigHelper instance = new WebServiceClientConfigHelper();
	}

	public static WebServiceClientConfigHelper getInstance() {
		return WebServiceClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		// create new Document to embed all elements to configuration
		Document configurationDoc = getNewDocument();

		// create root element to configuration
		Element configEl = getConfigurationElement(null, false, configurationDoc);
		// Attaching the root element makes configurationDoc own the tree that the returned element
		// heads.
		configurationDoc.appendChild(configEl);

		// Add remote logger appender

		// create LorrerioRemoteLoggingAppender for the remote logger
		// with parameters
		String remoteCentralLogger = "RemoteCentralLogger";
		Map<String, String> paramMap = new HashMap<String, String>(2);
		paramMap.put("Threshold", "INFO");
		paramMap.put("ReconnectionDelay", "10");
		Element remoteCentralLoggerAppender = getAppenderElement(remoteCentralLogger,
				"com.lorrerio.services.logging.dist.LorrerioRemoteLoggingAppender", paramMap, null, configurationDoc);
		configEl.appendChild(remoteCentralLoggerAppender);

		// define async appender to remote logger appender
		String asy = "ASY";
		// parameter for ASY Appender
		Map<String, String> paramMap1 = new HashMap<String, String>(2);
		paramMap1.put("BufferSize", "100000");
		paramMap1.put("LocationInfo", "true");
		String[] asyAppenderRef = new String[1];
		asyAppenderRef[0] = remoteCentralLogger;
		// Named in asyAppenderRef, RemoteCentralLogger receives events that this AsyncAppender
		// buffers, up to 100000 of them. LocationInfo true keeps the caller's file and line, which
		// would otherwise be lost once events move to the appender's worker thread.
		Element asyAppender = getAppenderElement(asy, "org.apache.log4j.AsyncAppender", paramMap1, asyAppenderRef,
				configurationDoc);
		configEl.appendChild(asyAppender);

		// Add file logger appender
		String localLogFile = "LocalLogFile";
		// parameter for LocalLogFile Appender
		Map<String, String> paramMap2 = new HashMap<String, String>(3);
		paramMap2.put("Threshold", "DEBUG");
		paramMap2.put("MaxFileSize", "10MB");
		paramMap2.put("MaxBackupIndex", "10");

		// The (String) cast tells the compiler which getAppenderElement overload the null binds
		// to.
		Element localLogFileAppender = getAppenderElement(localLogFile,
				"com.lorrerio.webservices.logging.LorrerioWebservicesAppender", paramMap2, false, (String) null, null,
				configurationDoc);
		configEl.appendChild(localLogFileAppender);

		// Add stack trace file logger appender
		String localStackTraceLogFile = "LocalStackTraceLogFile";
		// parameter for LocalStackTraceLogFile Appender
		Map<String, String> paramMap6 = new HashMap<String, String>(3);
		paramMap6.put("Threshold", "DEBUG");
		paramMap6.put("MaxFileSize", "10MB");
		paramMap6.put("MaxBackupIndex", "10");

		Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile,
				"com.lorrerio.webservices.logging.LorrerioLocalStackTraceWebservicesAppender", paramMap6, true, "", null,
				configurationDoc);
		configEl.appendChild(localStackTraceLogFileAppender);

		// Add console logger appender
		String infoClientConsole = "InfoClientConsole";
		// parameter for InfoClientConsole Appender
		Map<String, String> paramMap3 = new HashMap<String, String>(1);
		paramMap3.put("Threshold", "INFO");
		String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
		String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		Element infoClientConsoleAppender = getAppenderElement(infoClientConsole,
				"org.apache.log4j.ConsoleAppender", paramMap3, false, conversionPattern, null, configurationDoc);
		// apend filter to it
		Map<String, String> paramMap4 = new HashMap<String, String>(1);
		paramMap4.put("LevelMax", "WARN");
		// Threshold INFO and this LevelRangeFilter capped at WARN mean this console prints INFO
		// and WARN events. An ERROR event is dropped here and printed only by ErrorClientConsole,
		// whose threshold is ERROR, so no event prints on both consoles.
		infoClientConsoleAppender.appendChild(
				getFilterElement("org.apache.log4j.varia.LevelRangeFilter", paramMap4, configurationDoc));
		configEl.appendChild(infoClientConsoleAppender);

		// Add console logger appender
		String errorClientConsole = "ErrorClientConsole";
		// parameter for ErrorClientConsole Appender
		Map<String, String> paramMap5 = new HashMap<String, String>(1);
		paramMap5.put("Threshold", "ERROR");
		// Uses the same converted pattern as InfoClientConsole, so both console outputs share one
		// format.
		Element errorClientConsoleAppender = getAppenderElement(errorClientConsole,
				"org.apache.log4j.ConsoleAppender", paramMap5, false, conversionPattern, null, configurationDoc);
		configEl.appendChild(errorClientConsoleAppender);

		String jdbcInsert = "JDBC_INSERT";
		// usage appender with the webservices log layout
		Element jdbcInsertAppender = getAppenderElement(jdbcInsert,
				"com.lorrerio.services.logging.dist.LorrerioWebservicesUsageAppender", null, null, configurationDoc);
		// JDBC_INSERT gets no parameters and an explicit layout element instead of a conversion
		// pattern.
		jdbcInsertAppender.appendChild(getLayoutElement("com.lorrerio.services.logging.dist.WebservicesLogLayout", null,
				configurationDoc));
		configEl.appendChild(jdbcInsertAppender);

		// Add logger element
		String logger2Name = "LOGWSUSAGE_INSERT";
		String logger2Appenders[] = new String[1];
		logger2Appenders[0] = jdbcInsert;
		Element logger2 = getLoggerElement(logger2Name, true, null, logger2Appenders, configurationDoc);
		// With additivity false, usage events logged to LOGWSUSAGE_INSERT stay out of the root
		// appenders and reach only JDBC_INSERT.
		logger2.setAttribute("additivity", "false");
		configEl.appendChild(logger2);

		// Add root logger element
		String appenders[] = new String[5];
		appenders[0] = asy;
		appenders[1] = localLogFile;
		appenders[2] = infoClientConsole;
		appenders[3] = errorClientConsole;
		appenders[4] = localStackTraceLogFile;

		// Add root logger element
		Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
		configEl.appendChild(rootLoggerElement);

		return configEl;
	}

}
