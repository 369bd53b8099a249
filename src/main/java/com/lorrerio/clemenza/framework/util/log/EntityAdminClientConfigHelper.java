/*
 * Builds a log4j XML configuration with three appenders: a project file appender, an INFO console
 * appender with a project layout, and a stack-trace file appender. One shared array of the three
 * appender names feeds an audit category, the root logger and a non-additive INFO logger for the
 * SoftBlockFilter class. Every element is created against one new Document through inherited
 * ConfigurationHelper methods and appended to the returned configuration element. The instance is
 * a lazily created singleton.
 */
package com.lorrerio.clemenza.framework.util.log;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EntityAdminClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator
{
	private EntityAdminClientConfigHelper()
	{
		
	}
	
	/**
	 * The holder class is initialized by the JVM once, on first access from getInstance, which
	 * creates the instance.
	 */
	private static class EntityAdminClientConfigHelperHolder
	{
		public static final EntityAdminClientConfigHelper instance = new EntityAdminClientConfigHelper();
	}
	
	public static EntityAdminClientConfigHelper getInstance()
	{
		return EntityAdminClientConfigHelperHolder.instance;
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
    	
		// Built with false and a null pattern, and no layout is appended afterwards; compare the
		// stack-trace appender below, which is built with true and an empty pattern.
		Element localLogFileAppender = getAppenderElement(localLogFile, "com.lorrerio.docserver.admin.util.LorrerioEntityAdminAppender", localLogFileParams, false, null, null, configurationDoc);
		configEl.appendChild(localLogFileAppender);
		
		// Client System.out
		String clientConsole = "ClientConsole";
		Map<String, String> consoleParams = new HashMap<String, String>(1);
    	consoleParams.put("Threshold", "INFO");
    	
		Element clientConsoleAppender = getAppenderElement(clientConsole, "org.apache.log4j.ConsoleAppender", consoleParams, null, configurationDoc);
		// The layout element names a project layout class and is given no parameter map.
		clientConsoleAppender.appendChild(getLayoutElement("com.lorrerio.docserver.util.LorrerioDocServerLayout", null, configurationDoc));							
		configEl.appendChild(clientConsoleAppender);
		
		// Local Stack Trace log file appender
		String localStackTraceLogFile =  "LocalStackTraceLogFile";		    
    	Map<String, String> stackTraceParams = new HashMap<String, String>(3);
    	stackTraceParams.put("Threshold", "DEBUG");
    	stackTraceParams.put("MaxFileSize", "10MB");
    	stackTraceParams.put("MaxBackupIndex", "10");
    	
		Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile, "com.lorrerio.docserver.admin.util.LorrerioLocalStackTraceEntityAdminAppender", stackTraceParams, true, "", null, configurationDoc);
    	configEl.appendChild(localStackTraceLogFileAppender);		

	    // ----------------- Root Logger and Audit Category ----------------//
		String[] appenders = new String[] {localLogFile, clientConsole, localStackTraceLogFile};
		Element auditCategoryElement = getAuditCategoryElement(appenders, configurationDoc);
	    configEl.appendChild(auditCategoryElement);
	    Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
	    configEl.appendChild(rootLoggerElement);
	    
	    // Additivity false stops these events from also reaching the root logger, whose appenders
	    // are the same three, so each SoftBlockFilter event is written once per appender rather
	    // than twice.
	    Element softblockcategoryelement = getLoggerElement("com.lorrerio.clemenza.framework.util.web.filter.SoftBlockFilter", false/*additivity*/, "INFO" , appenders , configurationDoc);
	    
	    configEl.appendChild(softblockcategoryelement);
	    // ------------------------------------------------------------
	    
	    return configEl;
	}
}
