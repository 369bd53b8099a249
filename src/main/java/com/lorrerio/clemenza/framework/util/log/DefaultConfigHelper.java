/*
 * Builds a log4j XML configuration in a new DOM document with two appenders: a DEBUG-threshold
 * console appender and a rolling log file under the user's home directory. Both appenders share
 * one PatternLayout, and a root logger writes to both. Each appender element comes from an
 * inherited ConfigurationHelper method and then gets its layout appended as a child. The class is
 * a lazily created singleton reached through getInstance.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultConfigHelper extends ConfigurationHelper implements LogFileConfigurator
{
	private DefaultConfigHelper()
	{
		
	}
	
	/**
	 * The holder class delays creating the instance until getInstance first runs, and the JVM
	 * initializes it only once.
	 */
	private static class DefaultConfigHelperHolder
	{
		public static final DefaultConfigHelper instance = new DefaultConfigHelper();
	}
	
	public static DefaultConfigHelper getInstance()
	{
		return DefaultConfigHelperHolder.instance;
	}
	
	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException 
	{
		Document configurationDoc = getNewDocument();

    	Element configEl = getConfigurationElement(null, false, configurationDoc);		
		configurationDoc.appendChild(configEl);
 
	    // ----------------- Appenders ----------------//

		// Client Console
		String clientConsole = "ClientConsole";
		Map<String, String> consoleParams = new HashMap<String, String>(1);
    	consoleParams.put("Threshold", "DEBUG");
    	
		// This overload takes no pattern, so the layout is appended below as a separate child
		// element.
		Element consoleAppender = getAppenderElement(clientConsole, "org.apache.log4j.ConsoleAppender", consoleParams, null, configurationDoc);    	
		String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
		String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
	    // One parameter map serves both appenders' layouts, so both write the same pattern, and
	    // changing it here changes the file output too.
	    Map<String, String> patternLayoutParams = new HashMap<String, String>(1);
	    patternLayoutParams.put("ConversionPattern", conversionPattern);

		consoleAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", patternLayoutParams, configurationDoc));
		configEl.appendChild(consoleAppender);       		    

		// Local log file appender
		String localLogFile =  "LocalLogFile";		    
    	Map<String, String> localLogFileParams = new HashMap<String, String>(4);
    	localLogFileParams.put("Threshold", "DEBUG");
		// ${user.home} stays a literal placeholder in this string; log4j's XML configurator
		// substitutes system properties into param values when it reads them.
		localLogFileParams.put("file", "${user.home}/LorrerioTemp/VSDEFAULT/logs/LorrerioDefault.log");
		localLogFileParams.put("MaxFileSize", "10MB");
    	// With RollingFileAppender, a 10MB limit and ten backups keep at most eleven files, about
    	// 110MB, before the oldest is dropped.
    	localLogFileParams.put("MaxBackupIndex", "10");
		Element localLogFileAppender = getAppenderElement(localLogFile, "org.apache.log4j.RollingFileAppender", localLogFileParams, null, configurationDoc);

		localLogFileAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", patternLayoutParams, configurationDoc));
		configEl.appendChild(localLogFileAppender);

	    // ----------------- Root Logger ---------------//

	    String[] appenders = new String[]{clientConsole, localLogFile};
		Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
	    configEl.appendChild(rootLoggerElement);
	    
	    
	    return configEl;
	}
	
}
