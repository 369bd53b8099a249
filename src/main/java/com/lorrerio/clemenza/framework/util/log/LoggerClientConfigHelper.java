/*
 * Builds the configuration for a component that logs through a remote appender and a local 1MB
 * file appender at once. Each call creates a fresh DOM document and makes the configuration
 * element its root. It adds the two appenders first, then the audit category and the root logger,
 * which both refer to those appenders by name.
 */
package com.lorrerio.clemenza.framework.util.log;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoggerClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {

	//Lazy loaded thread-safe singleton
	private LoggerClientConfigHelper(){}
	
	/**
	 * Holder idiom: the JVM initializes this nested class, and so creates the single instance, on
	 * the first getInstance call, and it serializes class initialization across threads.
	 */
	private static class LoggerClientConfigHelperHolder {
		public static final LoggerClientConfigHelper instance = new LoggerClientConfigHelper();
	}

	public static LoggerClientConfigHelper getInstance(){
		return LoggerClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		//Lets retrieve a new document and add the configuration element to it.
		Document configurationDoc = getNewDocument();
		Element configEl = getConfigurationElement(null, false, configurationDoc);
		// Appended before any children are added so that configEl becomes the document element; a
		// Document accepts only one, so a second appendChild would fail.
		configurationDoc.appendChild(configEl);

		//RemoteCentralLogger
		String appenderName = "RemoteCentralLogger";
		Map<String, String> params = new HashMap<String, String>(2);
		params.put(Log4jConfigurationContants.name_Threshold,Log4jConfigurationContants.value_Debug);
		params.put(Log4jConfigurationContants.name_ReconnectionDelay,"10");
		Element remoteCentralLoggerAppender = getAppenderElement(appenderName,Log4jConfigurationContants.class_LorrerioAppender,
				params,null,configurationDoc);
		configEl.appendChild(remoteCentralLoggerAppender);

		//LocalLogFile
		appenderName = "LocalLogFile";
		params = new HashMap<String, String>(3);
		params.put(Log4jConfigurationContants.name_Threshold,Log4jConfigurationContants.value_Debug);
		params.put(Log4jConfigurationContants.name_MaxFileSize,"1MB");
		params.put(Log4jConfigurationContants.name_MaxBackupIndex,String.valueOf(Log4jConfigurationContants.value_maxBackupIndex));

		Element localLogFileAppender = getAppenderElement(appenderName,Log4jConfigurationContants.class_LorrerioFileAppender,
				params,false,null,null,configurationDoc);
		configEl.appendChild(localLogFileAppender);

		//Let's include Audit category
		String[] appenderNames = {"RemoteCentralLogger", "LocalLogFile"};
		Element auditCategoryElement = getAuditCategoryElement(appenderNames, configurationDoc);
		configEl.appendChild(auditCategoryElement);

		//Root Logger
		Element rootLoggerElement = getRootLoggerElement(null,appenderNames,configurationDoc);
		configEl.appendChild(rootLoggerElement);
	
		return configEl;
	}

}
