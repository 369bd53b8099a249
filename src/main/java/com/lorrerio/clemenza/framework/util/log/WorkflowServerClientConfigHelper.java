/*
 * Builds a new log4j XML configuration element for the workflow server. Its shape depends on the
 * cached SystemProperty IS_OLAP_INDEPENDENT, which is read once. When that value is "false",
 * ignoring case, an AsyncAppender named ASY feeding a remote appender is added and listed on both
 * the root logger and the reporting framework logger. Any other value leaves ASY out. The flag is
 * tested three times, and those branches must stay in step so that no logger names an appender
 * that was never created.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkflowServerClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {

	/**
	 * Private, so instances come only from getInstance.
	 */
	private WorkflowServerClientConfigHelper() {

	}
	
	/**
	 * The JVM initializes this holder once, on the first getInstance call.
	 */
	private static class WorkflowServerClientConfigHelperHolder {
		public static final WorkflowServerClientConfigHelper instance = new WorkflowServerClientConfigHelper();
	}

	public static WorkflowServerClientConfigHelper getInstance() {
		return WorkflowServerClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		//create new Document to embed all elements to configuration
		Document configurationDoc = getNewDocument();
		//create root element to configuration
		Element configEl = getConfigurationElement(null,false,configurationDoc);
		configurationDoc.appendChild(configEl);
		
		// Remote logging is only configured when IS_OLAP_INDEPENDENT is "false"
		String asy = "ASY";
		String isOlapIndependent = LorrerioPropertyLoader.getCachedProperty("SystemProperty",
				"IS_OLAP_INDEPENDENT");
		// equalsIgnoreCase returns false for a null argument, so an unset property counts as
		// independent and skips remote logging.
		if ("false".equalsIgnoreCase(isOlapIndependent)) {
			// create LorrerioPureClientRemoteLoggingAppender for the remote
			// logger with parameters
			String remoteCentralLogger = "RemoteCentralLogger";
			Map<String, String> paramMap = new HashMap<String, String>(2);
			paramMap.put("Threshold", "INFO");
			paramMap.put("ReconnectionDelay", "10");
			Element remoteCentralLoggerAppender = getAppenderElement(remoteCentralLogger,
					"com.lorrerio.services.logging.dist.LorrerioPureClientRemoteLoggingAppender", paramMap, null, 
					configurationDoc);
			configEl.appendChild(remoteCentralLoggerAppender);

			// Async appender
			// define async appender to remote logger appender
			String asyAppenderRef[] = null;
			asyAppenderRef = new String[1];
			asyAppenderRef[0] = remoteCentralLogger;
			// The parse only validates; the original string is what goes into the map. "50000" is
			// kept. A null value, " 50000" with a space, "50k" or "99999999999" (beyond int) all
			// make Integer.parseInt throw, so 100000 is used.
			String bufferSize = LorrerioPropertyLoader.getCachedProperty("SystemProperty",
					"LOG_BUFFER_SIZE");
			// fall back to the default buffer size when the property is not a number
			try{ 
			Integer.parseInt(bufferSize);
			}catch(NumberFormatException numFormatexe){
				bufferSize = "100000";
			}
			// parameter for ASY Appender
			Map<String, String> paramMap1 = new HashMap<String, String>(2);
			paramMap1.put("BufferSize", bufferSize);
			paramMap1.put("LocationInfo", "true");

			// ASY forwards its buffered events to RemoteCentralLogger, the only name in
			// asyAppenderRef.
			Element asyAppender = getAppenderElement(asy, "org.apache.log4j.AsyncAppender", paramMap1, asyAppenderRef, 
					configurationDoc);
			configEl.appendChild(asyAppender);
		}

		// Add file logger appender
		String localLogFile = "LocalLogFile";
		//parameter for LocalLogFile Appender
		Map<String,String> paramMap2 = new HashMap<String,String>(3);
		paramMap2.put("Threshold","DEBUG");
		paramMap2.put("MaxFileSize","10MB");
		paramMap2.put("MaxBackupIndex","10");
		
		// The (String) cast tells the compiler which getAppenderElement overload the null binds
		// to.
		Element localLogFileAppender = getAppenderElement(localLogFile, "com.lorrerio.services.logging.dist.LorrerioWorkflowFileAppender", paramMap2, 
				false, (String)null, null, configurationDoc);
		configEl.appendChild(localLogFileAppender);
		
		// Add console logger appender
		String infoClientConsole = "InfoClientConsole";
		//parameter for InfoClientConsole Appender
		Map<String,String> paramMap3 = new HashMap<String,String>(1);
		paramMap3.put("Threshold","INFO");
		// This overload takes no pattern, so the PatternLayout is attached below as a separate
		// layout element.
		Element infoClientConsoleAppender = getAppenderElement(infoClientConsole,"org.apache.log4j.ConsoleAppender", paramMap3, null, 
				configurationDoc);
		//add layout
		String conversionPatternOrig = "%m%n";
		String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		Map<String,String> paramMap4 = new HashMap<String,String>(1);
		paramMap4.put("ConversionPattern",conversionPattern);
		// paramMap4 also serves as the error console's layout, so a change to this pattern changes
		// both consoles.
		infoClientConsoleAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap4, configurationDoc));
		//apend filter to it
		Map<String,String> paramMap5 = new HashMap<String,String>(1);
		paramMap5.put("LevelMax","WARN");
		// Threshold INFO plus LevelMax WARN means this console shows INFO and WARN only. ERROR
		// events go to ErrorClientConsole alone.
		infoClientConsoleAppender.appendChild(getFilterElement("org.apache.log4j.varia.LevelRangeFilter", 
				paramMap5, configurationDoc) );
		configEl.appendChild(infoClientConsoleAppender);
		
		// Add console logger appender
		String errorClientConsole = "ErrorClientConsole";
		//parameter for ErrorClientConsole Appender
		Map<String,String> paramMap6 = new HashMap<String,String>(2);
		paramMap6.put("Threshold","ERROR");
		// ERROR events and above go to the standard error stream; the info console keeps
		// ConsoleAppender's default System.out.
		paramMap6.put("Target", "System.err");
		Element errorClientConsoleAppender = getAppenderElement(errorClientConsole,"org.apache.log4j.ConsoleAppender", paramMap6, null, 
				configurationDoc);
		//add layout
		errorClientConsoleAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap4, configurationDoc));
		configEl.appendChild(errorClientConsoleAppender);
		
		// Add stack trace file logger appender
		String localStackTraceLogFile = "LocalStackTraceLogFile";
		//parameter for LocalStackTraceLogFile Appender
		Map<String,String> paramMap7 = new HashMap<String,String>(3);
		paramMap7.put("Threshold","DEBUG");
		paramMap7.put("MaxFileSize","10MB");
		paramMap7.put("MaxBackupIndex","10");		
	
		Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile, "com.lorrerio.services.logging.dist.LorrerioLocalStackTraceWorkflowFileAppender", 
				paramMap7, true, "", null, configurationDoc);
		configEl.appendChild(localStackTraceLogFileAppender);
		
		// Add root logger element
		String appenders[] = null;
		// This repeats the earlier flag test, so ASY is listed only when it was created above.
		if ("false".equalsIgnoreCase(isOlapIndependent)) {
			appenders = new String[5];
			appenders[0] = asy;
			appenders[1] = localLogFile;
			appenders[2] = infoClientConsole;
			appenders[3] = errorClientConsole;
			appenders[4] = localStackTraceLogFile;
		} else {
			appenders = new String[4];
			appenders[0] = localLogFile;
			appenders[1] = infoClientConsole;
			appenders[2] = errorClientConsole;
			appenders[3] = localStackTraceLogFile;
		}
		
		//Add root logger element
		Element rootLoggerElement = getRootLoggerElement(null,appenders, configurationDoc);
		configEl.appendChild(rootLoggerElement);
		
		// Reporting framework appenders
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("Threshold", "DEBUG");
		paramMap.put("MaxFileSize", "10MB");
		paramMap.put("MaxBackupIndex", "10");
		String RTFDebugAppender = "RTFDebugAppender";
		Element reportingFrameworkDebugAppender = getAppenderElement(RTFDebugAppender, 
				"com.lorrerio.services.logging.dist.LorrerioReportingFrameworkFileAppender", 
				paramMap, true, (String) null, null, configurationDoc);
		configEl.appendChild(reportingFrameworkDebugAppender);
		paramMap.clear();
		
		paramMap.put("Threshold", "ERROR");
		paramMap.put("MaxFileSize", "10MB");
		paramMap.put("MaxBackupIndex", "10");
		String RTFErrorAppender = "RTFErrorAppender";
		Element reportingFrameworkErrorAppender = getAppenderElement(RTFErrorAppender,
				"com.lorrerio.services.logging.dist.LorrerioReportingFrameworkFileAppender", 
				paramMap, true, (String) null, null, configurationDoc);
		configEl.appendChild(reportingFrameworkErrorAppender);
		paramMap.clear();
		
		String RTFAuditAppender = "RTFAuditAppender";
		paramMap.put("Threshold", "INFO");
		paramMap.put("MaxFileSize", "10MB");
		paramMap.put("MaxBackupIndex", "10");
		// With thresholds DEBUG, ERROR and INFO, an ERROR event under the reporting framework
		// logger reaches all three appenders. An INFO event reaches the debug and audit appenders,
		// and a DEBUG event reaches only the debug appender.
		Element reportingFrameworkAuditAppender = getAppenderElement(RTFAuditAppender, 
				"com.lorrerio.services.logging.dist.LorrerioReportingFrameworkFileAppender", 
				paramMap, true, (String) null, null, configurationDoc);
		configEl.appendChild(reportingFrameworkAuditAppender);
		
		// The appenders variable is rebuilt for the reporting framework logger under the same ASY
		// condition as the root.
		if ("false".equalsIgnoreCase(isOlapIndependent)) {
			appenders = new String[4];
			appenders[0] = asy;
			appenders[1] = RTFDebugAppender;
			appenders[2] = RTFErrorAppender;
			appenders[3] = RTFAuditAppender;
		}else {
			appenders = new String[3];
			appenders[0] = RTFDebugAppender;
			appenders[1] = RTFErrorAppender;
			appenders[2] = RTFAuditAppender;
		}

		// Events logged under com.lorrerio.docserver.reportingframework, or any of its child
		// loggers, reach these appenders through log4j's logger hierarchy.
		Element reportingFrameworkLogger = getLoggerElement("com.lorrerio.docserver.reportingframework", 
				false, null, appenders, configurationDoc);
		configEl.appendChild(reportingFrameworkLogger);
		
		return configEl;
	}

}
