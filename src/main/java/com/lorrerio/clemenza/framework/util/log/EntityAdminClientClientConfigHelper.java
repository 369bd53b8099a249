/*
 * Builds a minimal log4j XML configuration with one INFO-threshold console appender and a root
 * logger that uses it. It also adds a named logger for the SoftBlockFilter class at INFO level,
 * sending to the same appender. The DOM elements come from inherited ConfigurationHelper methods
 * and hang off one configuration element, which is returned. A single instance is created lazily
 * through the holder class.
 */
package com.lorrerio.clemenza.framework.util.log;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EntityAdminClientClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator
{
	private EntityAdminClientClientConfigHelper()
	{
		
	}
	
	/**
	 * The JVM initializes this holder once, on the first getInstance call, which creates the
	 * single instance.
	 */
	private static class EntityAdminClientClientConfigHelperHolder
	{
		public static final EntityAdminClientClientConfigHelper instance = new EntityAdminClientClientConfigHelper();
	}
	
	public static EntityAdminClientClientConfigHelper getInstance()
	{
		return EntityAdminClientClientConfigHelperHolder.instance;
	}
	
	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException 
	{
		Document configurationDoc = getNewDocument();

    	Element configEl = getConfigurationElement(null, false, configurationDoc);		
		configurationDoc.appendChild(configEl);
 
	    // ----------------- Appenders ----------------//

		// Client System.out
		String clientConsole = "ClientConsole";
		Map<String, String> consoleParams = new HashMap<String, String>(1);
    	consoleParams.put("Threshold", "INFO");
    	
		// This overload takes no pattern, and no layout element is appended to this appender
		// afterwards.
		Element clientConsoleAppender = getAppenderElement(clientConsole, "org.apache.log4j.ConsoleAppender", consoleParams, null, configurationDoc);
							
		configEl.appendChild(clientConsoleAppender);

	    // ----------------- Root Logger ----------------//
	    String[] appenders = new String[]{clientConsole};
		Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
	    configEl.appendChild(rootLoggerElement);
	    
	    // Additivity false stops SoftBlockFilter events from also travelling up to the root
	    // logger, which uses the same ClientConsole appender, so each event prints once instead of
	    // twice.
	    Element softblockcategoryelement = getLoggerElement("com.lorrerio.clemenza.framework.util.web.filter.SoftBlockFilter", false/*additivity*/, "INFO" , appenders , configurationDoc);
	    
	    configEl.appendChild(softblockcategoryelement);
	    // ------------------------------------------------------------
	    
	    return configEl;
	}
}
