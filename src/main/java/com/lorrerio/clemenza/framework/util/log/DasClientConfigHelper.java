/*
 * Builds, on each call, a log4j XML configuration in a new DOM document. The document gets a
 * configuration root, four appenders and a root logger that lists them by name. Two file appenders
 * use project classes: one at 500KB with five backups, and one for stack traces at 10MB with ten.
 * Two console appenders split output by level, sending INFO and WARN to standard output and ERROR
 * and above to System.err. All elements come from inherited ConfigurationHelper factory methods,
 * and the single instance is created lazily through a holder class.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DasClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator
{
	/**
	 * Private, so other classes must go through getInstance.
	 */
	private DasClientConfigHelper()
	{
		
	}
	
	/**
	 * Holder idiom: the JVM initializes this nested class, and so creates the instance, once and
	 * only when getInstance first touches it.
	 */
	private static class DasClientConfigHelperHolder
	{
		public static final DasClientConfigHelper instance = new DasClientConfigHelper();
	}
	
	public static DasClientConfigHelper getInstance()
	{
		return DasClientConfigHelperHolder.instance;
	}
	
	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException 
	{
		Document configurationDoc = getNewDocument();

    	Element configEl = getConfigurationElement(null, false, configurationDoc);		
		// The root element is attached to the document first, and every child below is created
		// from the same configurationDoc so that it can be appended into this tree.
		configurationDoc.appendChild(configEl);
 
	    // ----------------- Appenders ----------------//

		// Local log file appender
		String localLogFile =  "LocalLogFile";		    
    	Map<String, String> localLogFileParams = new HashMap<String, String>(2);
    	localLogFileParams.put("MaxFileSize", "500KB");
    	localLogFileParams.put("MaxBackupIndex", "5");
    	
    	// In Java source \\t yields the two characters backslash and t, not a tab, so the string
    	// itself holds no tab characters.
    	String conversionPatternOrig = "\\t%d{yyyy-MM-dd HH:mm:ss,SSS}\\t%p\\t\\t\\t%t\\t\\t\\t%c\\t%F:%L\\t\\t%m%n";
    	// The appender receives the converted pattern rather than the original; the console
    	// pattern below goes through the same call.
    	String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		Element localLogFileAppender = getAppenderElement(localLogFile, "com.lorrerio.das.logging.LorrerioDASFileAppender", localLogFileParams, false, conversionPattern, null, configurationDoc);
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
    	// Threshold INFO drops DEBUG and below, and LevelMax WARN drops ERROR and FATAL, so only
    	// INFO and WARN reach standard output; an ERROR event, for example, is refused here and
    	// printed only by ErrorClientConsole.
    	levelRangeParams.put("LevelMax", "WARN");    		
    	infoClientConsoleAppender.appendChild(getFilterElement("org.apache.log4j.varia.LevelRangeFilter", levelRangeParams, configurationDoc));
    	    	
		configEl.appendChild(infoClientConsoleAppender);
		
		// ErrorClient Console
		String errorClientConsole = "ErrorClientConsole";
		Map<String, String> errorConsoleParams = new HashMap<String, String>(2);
    	errorConsoleParams.put("Threshold", "ERROR");
    	// Threshold ERROR with Target System.err sends ERROR and FATAL to the error stream,
    	// starting where the INFO/WARN range above stops, so no console event is printed twice.
    	errorConsoleParams.put("Target", "System.err");
    	
		Element errorClientConsoleAppender = getAppenderElement(errorClientConsole, "org.apache.log4j.ConsoleAppender", errorConsoleParams, false, consolePattern, null, configurationDoc);							
		configEl.appendChild(errorClientConsoleAppender);

		// Local Stack Trace log file appender
		String localStackTraceLogFile =  "LocalStackTraceLogFile";		    
    	Map<String, String> stackTraceParams = new HashMap<String, String>(3);
    	stackTraceParams.put("Threshold", "DEBUG");
    	stackTraceParams.put("MaxFileSize", "10MB");
    	stackTraceParams.put("MaxBackupIndex", "10");
    	
		// Unlike the other appenders, this one is built with true and an empty pattern, and its
		// DEBUG threshold lets every level through.
		Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile, "com.lorrerio.das.logging.LorrerioLocalStackTraceDASFileAppender", stackTraceParams, true, "", null, configurationDoc);
    	configEl.appendChild(localStackTraceLogFileAppender);		

		// ----------------- Root Logger ----------------//
		String[] appenders = new String[] {infoClientConsole, errorClientConsole, localLogFile, localStackTraceLogFile};
		Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
	    configEl.appendChild(rootLoggerElement);
	    
	    // Returns the root element rather than the Document; the document stays reachable through
	    // getOwnerDocument.
	    return configEl;
	}
}
