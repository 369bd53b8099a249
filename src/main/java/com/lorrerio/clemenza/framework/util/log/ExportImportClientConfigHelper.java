/*
 * Builds a log4j XML configuration with a project file appender whose PatternLayout prints time,
 * file and line. Two console appenders split output by level: INFO and WARN go to standard output,
 * and ERROR and above to System.err. The root logger takes all three appenders by name. Elements
 * are made in one new Document through inherited ConfigurationHelper methods and returned under
 * the configuration element. The class is a lazily created singleton.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportImportClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator
{
	private ExportImportClientConfigHelper()
	{
		
	}
	
	/**
	 * Holder idiom: the instance is created only once, when getInstance first touches this nested
	 * class.
	 */
	private static class ExportImportClientConfigHelperHolder
	{
		public static final ExportImportClientConfigHelper instance = new ExportImportClientConfigHelper();
	}
	
	public static ExportImportClientConfigHelper getInstance()
	{
		return ExportImportClientConfigHelperHolder.instance;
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
    	Map<String, String> localLogFileParams = new HashMap<String, String>(3);
    	localLogFileParams.put("Threshold", "DEBUG");
    	localLogFileParams.put("MaxFileSize", "10MB");
    	localLogFileParams.put("MaxBackupIndex", "10");
    	
		// No pattern is passed to this overload; the PatternLayout built below supplies it.
		Element localLogFileAppender = getAppenderElement(localLogFile, "com.lorrerio.clemenza.utilities.exportimport.LorrerioPromotionFileAppender", localLogFileParams, null, configurationDoc);
    	// The pattern prints the time of day, the source file and line, then the message; it
    	// leaves out the date.
    	String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
    	String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
	    Map<String, String> patternLayoutParams = new HashMap<String, String>(1);
	    patternLayoutParams.put("ConversionPattern", conversionPattern);

		localLogFileAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", patternLayoutParams, configurationDoc));
		configEl.appendChild(localLogFileAppender);
		
		// InfoClient Console
		String infoClientConsole = "InfoClientConsole";
		Map<String, String> infoConsoleParams = new HashMap<String, String>(1);
    	infoConsoleParams.put("Threshold", "INFO");
    	
    	String consolePatternOrig = "%m%n";
    	String consolePattern = LogHelper.getConvertedPatternForTimeZone(consolePatternOrig, "");
		Element infoClientConsoleAppender = getAppenderElement(infoClientConsole, "org.apache.log4j.ConsoleAppender", infoConsoleParams, false, consolePattern, null, configurationDoc);							

		// LevelRangeFilter limits this appender to Info and Warn
    	Map<String, String> levelRangeParams = new HashMap<String, String>(1);
    	// Threshold INFO plus LevelMax WARN pass only INFO and WARN; an ERROR event is refused
    	// here and printed by ErrorClientConsole instead, so console events are not duplicated.
    	levelRangeParams.put("LevelMax", "WARN");    		
    	infoClientConsoleAppender.appendChild(getFilterElement("org.apache.log4j.varia.LevelRangeFilter", levelRangeParams, configurationDoc));
    	    	
		configEl.appendChild(infoClientConsoleAppender);
		
		// ErrorClient Console
		String errorClientConsole = "ErrorClientConsole";
		Map<String, String> errorConsoleParams = new HashMap<String, String>(2);
    	errorConsoleParams.put("Threshold", "ERROR");
    	errorConsoleParams.put("Target", "System.err");
    	
		// This appender reuses the console pattern, so both streams print bare messages.
		Element errorClientConsoleAppender = getAppenderElement(errorClientConsole, "org.apache.log4j.ConsoleAppender", errorConsoleParams, false, consolePattern, null, configurationDoc);							
		configEl.appendChild(errorClientConsoleAppender);

	    // ----------------- Root Logger ----------------//
		Element rootLoggerElement = getRootLoggerElement(null, new String[] {localLogFile, infoClientConsole, errorClientConsole}, configurationDoc);
	    configEl.appendChild(rootLoggerElement);
	    
	    return configEl;
	}
}
