/*
 * Builds a log4j XML configuration with two appenders, both attached to the root logger. A project
 * file appender uses a timestamped PatternLayout, and an INFO console appender prints bare
 * messages. The elements are created in one new Document through inherited ConfigurationHelper
 * methods and collected under the returned configuration element. Access is through a lazily
 * created singleton.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExecuteSQLFileConfigHelper extends ConfigurationHelper implements LogFileConfigurator 
{
	private ExecuteSQLFileConfigHelper()
	{
		
	}
	
	/**
	 * The JVM runs this holder's initializer once, when getInstance first reads the field.
	 */
	private static class ExecuteSQLFileConfigHelperHolder
	{
		public static final ExecuteSQLFileConfigHelper instance = new ExecuteSQLFileConfigHelper();
	}
	
	public static ExecuteSQLFileConfigHelper getInstance()
	{
		return ExecuteSQLFileConfigHelperHolder.instance;
	}
	
	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException 
	{
		Document configurationDoc = getNewDocument();

    	Element configEl = getConfigurationElement(null, false, configurationDoc);		
		configurationDoc.appendChild(configEl);
 
	    // ----------------- Appenders ----------------//

		// Local log file appender
		String localLogFile =  "LocalLogFile";		    
    	Map<String, String> localLogFileParams = new HashMap<>(4);
    	localLogFileParams.put("Threshold", "DEBUG");
    	localLogFileParams.put("MaxFileSize", "500KB");
    	localLogFileParams.put("MaxBackupIndex", "5");
    	// Append false is passed alongside the size limits; for a class built on log4j's
    	// FileAppender, this truncates the file when it opens instead of adding to the previous
    	// run's output.
    	localLogFileParams.put("Append", "false");
    	
		// This overload takes no pattern, so the PatternLayout is appended below as a child
		// element.
		Element localLogFileAppender = getAppenderElement(localLogFile, "com.lorrerio.services.logging.dist.LorrerioExecSQLFileAppender", localLogFileParams, null, configurationDoc);
    	// The \\t in source is a backslash followed by t, not a tab character; the pattern puts
    	// the date and time before each message.
    	String conversionPatternOrig = "%d{yyyy-MM-dd HH:mm:ss,SSS}\\t%m%n";
    	String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
	    Map<String, String> patternLayoutParams = new HashMap<>(1);
	    patternLayoutParams.put("ConversionPattern", conversionPattern);

		localLogFileAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", patternLayoutParams, configurationDoc));
		configEl.appendChild(localLogFileAppender);
		
		// InfoClient Console
		String infoClientConsole = "InfoClientConsole";
		Map<String, String> infoConsoleParams = new HashMap<>(1);
    	infoConsoleParams.put("Threshold", "INFO");
    	
    	String consolePatternOrig = "%m%n";
    	String consolePattern = LogHelper.getConvertedPatternForTimeZone(consolePatternOrig, "");
		// Only a Threshold is set, so INFO and every higher level, ERROR included, reach this
		// console; this configuration has no separate error-stream appender.
		Element infoClientConsoleAppender = getAppenderElement(infoClientConsole, "org.apache.log4j.ConsoleAppender", infoConsoleParams, false, consolePattern, null, configurationDoc);							
		configEl.appendChild(infoClientConsoleAppender);

	    // ----------------- Root Logger ----------------//
	    String[] appenders = new String[]{localLogFile, infoClientConsole};
		Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
	    configEl.appendChild(rootLoggerElement);
	    
	    return configEl;
	}	
}
