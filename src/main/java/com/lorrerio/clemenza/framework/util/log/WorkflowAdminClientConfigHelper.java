/*
 * Builds a new log4j XML configuration element for the workflow admin client, with no remote
 * logging. It uses a file appender, a stack trace file appender and two console appenders split by
 * level, all attached to the root logger by name. getConfigXmlElement adds every appender before
 * the root logger element. The names in the root's appender list have to match the names used when
 * the appenders were created. One instance is shared through a lazily created holder class.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkflowAdminClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {

	/**
	 * Private, so instances come only from getInstance.
	 */
	private WorkflowAdminClientConfigHelper() {
	
	}
	
	/**
	 * The JVM initializes this holder once, on the first getInstance call.
	 */
	private static class WorkflowAdminClientConfigHelperHolder {
		public static final WorkflowAdminClientConfigHelper instance = new WorkflowAdminClientConfigHelper();
	}

	public static WorkflowAdminClientConfigHelper getInstance() {
		return  WorkflowAdminClientConfigHelperHolder.instance;
	}
	
	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		//create new Document to embed all elements to configuration
		Document configurationDoc = getNewDocument();
		
		//create root element to configuration
		Element configEl = getConfigurationElement(null,false,configurationDoc);
		configurationDoc.appendChild(configEl);
						
		// Add file logger appender
		String localLogFile = "LocalLogFile";
		//parameter for LocalLogFile Appender
		Map<String,String> paramMap2 = new HashMap<String,String>(3);
		// This file appender takes INFO and above, so DEBUG events reach only
		// LocalStackTraceLogFile, whose threshold is DEBUG.
		paramMap2.put("Threshold","INFO");
		paramMap2.put("MaxFileSize","10MB");
		paramMap2.put("MaxBackupIndex","10");
		
		String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
		String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		Element localLogFileAppender = getAppenderElement(localLogFile, "com.lorrerio.services.logging.dist.LorrerioWorkflowClientFileAppender", paramMap2, 
				false, conversionPattern, null, configurationDoc);
		configEl.appendChild(localLogFileAppender);
		
		// Add console logger appender
		String infoClientConsole = "InfoClientConsole";
		//parameter for InfoClientConsole Appender
		Map<String,String> paramMap3 = new HashMap<String,String>(1);
		paramMap3.put("Threshold","INFO");
		// Console output carries only the message and a line break, while the file pattern above
		// also has the time, the source file and the line.
		String conversionPatternOrig2 = "%m%n";
		String conversionPattern2 = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig2, "");
		Element infoClientConsoleAppender = getAppenderElement(infoClientConsole,"org.apache.log4j.ConsoleAppender", paramMap3, 
				false, conversionPattern2, null, configurationDoc);
		//apend filter to it
		Map<String,String> paramMap4 = new HashMap<String,String>(1);
		// This caps the info console at WARN. An INFO or WARN event prints here, and an ERROR
		// event does not; it appears only on ErrorClientConsole.
		paramMap4.put("LevelMax","WARN");
		infoClientConsoleAppender.appendChild(getFilterElement("org.apache.log4j.varia.LevelRangeFilter", 
				paramMap4, configurationDoc) );
		configEl.appendChild(infoClientConsoleAppender);
		
		// Add console logger appender
		String errorClientConsole = "ErrorClientConsole";
		//parameter for ErrorClientConsole Appender
		Map<String,String> paramMap5 = new HashMap<String,String>(2);
		paramMap5.put("Threshold","ERROR");
		// ERROR events and above go to the standard error stream, while the info console keeps
		// ConsoleAppender's default System.out.
		paramMap5.put("Target", "System.err");
		Element errorClientConsoleAppender = getAppenderElement(errorClientConsole,
							"org.apache.log4j.ConsoleAppender", paramMap5, false, conversionPattern2, null, configurationDoc);		
		configEl.appendChild(errorClientConsoleAppender);
		
		// Add stack trace file logger appender
		String localStackTraceLogFile = "LocalStackTraceLogFile";
		//parameter for LocalStackTraceLogFile Appender
		Map<String,String> paramMap6 = new HashMap<String,String>(3);
		paramMap6.put("Threshold","DEBUG");
		paramMap6.put("MaxFileSize","10MB");
		paramMap6.put("MaxBackupIndex","10");		
		
		Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile, "com.lorrerio.services.logging.dist.LorrerioLocalStackTraceWorkflowClientFileAppender", 
				paramMap6, true, "", null, configurationDoc);
		configEl.appendChild(localStackTraceLogFileAppender);
		
		//Add root logger element
		String appenders[] = new String[4];
		appenders[0] = localLogFile;
		appenders[1] = infoClientConsole;
		appenders[2] = errorClientConsole;
		appenders[3] = localStackTraceLogFile;

		// Add root logger element
		Element rootLoggerElement = getRootLoggerElement(null,appenders, configurationDoc);
		configEl.appendChild(rootLoggerElement);
		
		return configEl;
	}

}
