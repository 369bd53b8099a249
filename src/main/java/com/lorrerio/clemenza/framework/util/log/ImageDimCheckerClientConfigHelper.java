/*
 * Builds a console-only log4j XML configuration with two ConsoleAppenders that print bare
 * messages, both bound to the root logger. One takes INFO and WARN on standard output, and the
 * other takes ERROR and above on System.err. Elements are made through inherited
 * ConfigurationHelper methods in one new Document and gathered under the returned configuration
 * element. A single instance is created lazily on the first getInstance call.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImageDimCheckerClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator
{
	private ImageDimCheckerClientConfigHelper()
	{
		
	}
	
	/**
	 * The JVM initializes this holder once, on first access from getInstance, creating the only
	 * instance.
	 */
	private static class ImageDimCheckerClientConfigHelperHolder
	{
		public static final ImageDimCheckerClientConfigHelper instance = new ImageDimCheckerClientConfigHelper();
	}
	
	
	public static ImageDimCheckerClientConfigHelper getInstance()
	{
		return ImageDimCheckerClientConfigHelperHolder.instance;
	}
	
	
	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException 
	{
		Document configurationDoc = getNewDocument();

    	Element configEl = getConfigurationElement(null, false, configurationDoc);		
		configurationDoc.appendChild(configEl);
 
		
	   		    
		// InfoClient Console
		String infoClientConsole = "InfoClientConsole";
		Map<String, String> infoConsoleParams = new HashMap<String, String>(1);
    	infoConsoleParams.put("Threshold", "INFO");
    	
    	String conversionPatternOrig = "%m%n";
    	// Both console appenders reuse this same converted pattern.
    	String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		Element infoClientConsoleAppender = getAppenderElement(infoClientConsole, "org.apache.log4j.ConsoleAppender", infoConsoleParams, false, conversionPattern, null, configurationDoc);							

		// LevelRangeFilter limits this appender to Info and Warn
    	Map<String, String> levelRangeParams = new HashMap<String, String>(1);
    	// LevelMax WARN caps this appender and the INFO threshold sets its floor, so a WARN event
    	// prints here while an ERROR event is left to the error console.
    	levelRangeParams.put("LevelMax", "WARN");    		
    	infoClientConsoleAppender.appendChild(getFilterElement("org.apache.log4j.varia.LevelRangeFilter", levelRangeParams, configurationDoc));
    	    	
		configEl.appendChild(infoClientConsoleAppender);
		
		// ErrorClient Console, logging to System.err
		String errorClientConsole = "ErrorClientConsole";
		Map<String, String> errorConsoleParams = new HashMap<String, String>(2);
    	errorConsoleParams.put("Threshold", "ERROR");
    	// Target System.err moves this appender off standard output, and its ERROR threshold
    	// starts where the filter above stops, so each event prints on one stream only.
    	errorConsoleParams.put("Target", "System.err");    	
		Element errorClientConsoleAppender = getAppenderElement(errorClientConsole, "org.apache.log4j.ConsoleAppender", errorConsoleParams, false, conversionPattern, null, configurationDoc);

		configEl.appendChild(errorClientConsoleAppender);

	    // ----------------- Root Logger ----------------//
		String[] appenders = new String[] {infoClientConsole, errorClientConsole};
	    Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
	    configEl.appendChild(rootLoggerElement);
	    
	    return configEl;
	}
}
