/*
 * Produces a fresh DOM configuration on each call, adding four appenders and then the loggers that
 * use them. The console, system-log and stack-trace appenders share one name array that feeds both
 * the audit category and the root logger. USER_LOG is referenced only by the LOGUSERS logger, so
 * only events routed through that logger reach the users file. The com.lorrerio logger gets a
 * debug level but no appender references of its own.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration for the central-logger server: a console appender, system, stack-trace and
 * user-log files, and the com.lorrerio and LOGUSERS loggers.
 */
public class LoggerServerConfigHelper extends ConfigurationHelper implements LogFileConfigurator {
	
	//Lazy loaded thread-safe singleton
	private LoggerServerConfigHelper(){}
	
	/**
	 * Same holder idiom as LoggerClientConfigHelper: the instance is created when getInstance
	 * first touches this class.
	 */
	private static class LoggerServerConfigHelperHolder {
		public static final LoggerServerConfigHelper instance = new LoggerServerConfigHelper();
	}

	public static LoggerServerConfigHelper getInstance(){
		return LoggerServerConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		//Lets retrieve a new document and add the configuration element to it.
		Document configurationDoc = getNewDocument();
		Element configEl = getConfigurationElement(null, false, configurationDoc);
		configurationDoc.appendChild(configEl);

		//SERVER_CONSOLE
		String appenderName = "SERVER_CONSOLE";
		Map<String, String> params = new HashMap<String, String>(1);
		params.put(Log4jConfigurationContants.name_Threshold,Log4jConfigurationContants.value_Debug);
		Element serverConsoleAppender = getAppenderElement(appenderName,Log4jConfigurationContants.class_ConsoleAppender,
				params,true,null,null,configurationDoc);
		configEl.appendChild(serverConsoleAppender);

		//SERVER_ADMIN_LOG
		appenderName = "SERVER_ADMIN_LOG";
		params = new HashMap<String, String>(4);
		// By log4j's level order DEBUG < INFO < WARN < ERROR, an INFO threshold leaves DEBUG
		// events out of this file, while the console above takes them; this appender also keeps 20
		// backups instead of value_maxBackupIndex.
		params.put(Log4jConfigurationContants.name_Threshold,Log4jConfigurationContants.value_Info);
		params.put(Log4jConfigurationContants.name_FileName,Log4jConfigurationContants.value_LorrerioSystemLog);
		params.put(Log4jConfigurationContants.name_MaxFileSize,Log4jConfigurationContants.value_maxFileSize);
		params.put(Log4jConfigurationContants.name_MaxBackupIndex,"20");

		Element serverAdminLogAppender = getAppenderElement(appenderName,Log4jConfigurationContants.class_LorrerioFileAppender,
				params,false,Log4jConfigurationContants.value_Central,null,configurationDoc);
		configEl.appendChild(serverAdminLogAppender);

		//SERVER_TRACE
		appenderName = "SERVER_TRACE";
		params = new HashMap<String, String>(4);
		// With an ERROR threshold, a WARN event falls below it and is not written to the
		// stack-trace file, while an ERROR event is.
		params.put(Log4jConfigurationContants.name_Threshold,Log4jConfigurationContants.value_Error);
		params.put(Log4jConfigurationContants.name_FileName,Log4jConfigurationContants.value_LorrerioDebugStackTraceLog);
		params.put(Log4jConfigurationContants.name_MaxFileSize,Log4jConfigurationContants.value_maxFileSize);
		params.put(Log4jConfigurationContants.name_MaxBackupIndex,String.valueOf(Log4jConfigurationContants.value_maxBackupIndex));

		Element serverTraceAppender = getAppenderElement(appenderName,Log4jConfigurationContants.class_LorrerioFileAppender,
				params,true,null,null,configurationDoc);
		configEl.appendChild(serverTraceAppender);

		//USER_LOG
		appenderName = "USER_LOG";
		params = new HashMap<String, String>(2);
		params.put(Log4jConfigurationContants.name_FileName,Log4jConfigurationContants.value_LorrerioSystemUsersLog);
		// SimpleDateFormat pattern made of a month abbreviation and a four-digit year, so the
		// finest unit it tells apart is a month; unlike the other file appenders, this one sets no
		// Threshold.
		params.put(Log4jConfigurationContants.name_DatePattern,".MMM-yyyy");

		Element userLogAppender = getAppenderElement(appenderName,Log4jConfigurationContants.class_LorrerioFileAppender,
				params,null,configurationDoc);

		//Let's add the appender's Layout
		String conversionPatternOrig = "Context:%X{ContextId}\\t%X{UserSessionId}\\t%d{yyyy-MM-dd HH:mm:ss,SSS}\\t%m%n";
		// The layout receives the pattern returned by LogHelper, called with an empty second
		// argument, not the original string.
		String conversionPatternWithTZ = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		
		params = new HashMap<String, String>(1);
		params.put(Log4jConfigurationContants.name_ConversionPattern,conversionPatternWithTZ);
		// The layout is attached to userLogAppender before that appender is added to configEl, so
		// it ends up as a child inside the appender element.
		userLogAppender.appendChild(
				getLayoutElement(Log4jConfigurationContants.class_PatternLayout,params,configurationDoc));
		configEl.appendChild(userLogAppender);

		String loggerName = "com.lorrerio";
		// Lower-case level string; log4j's level parsing ignores case, so this means the same as
		// value_Debug.
		String level = "debug";
		// Additivity is on, so com.lorrerio events at debug and above also reach the root logger's
		// appenders.
		Element logger = getLoggerElement(loggerName,true,level,null,configurationDoc);
		configEl.appendChild(logger);

		loggerName = "LOGUSERS";
		String[] loggerAppenderNames = {"USER_LOG"};
		// LOGUSERS gets no level, only the USER_LOG reference, and the same true flag as
		// com.lorrerio.
		logger = getLoggerElement(loggerName,true,null,loggerAppenderNames,configurationDoc);
		configEl.appendChild(logger);

		//Let's include Audit category
		String[] appenderNames = {"SERVER_CONSOLE", "SERVER_ADMIN_LOG", "SERVER_TRACE"};
		Element auditCategoryElement = getAuditCategoryElement(appenderNames, configurationDoc);
		configEl.appendChild(auditCategoryElement);

		//Root Logger
		Element rootLoggerElement = getRootLoggerElement(null,appenderNames,configurationDoc);
		configEl.appendChild(rootLoggerElement);

		return configEl;
	}
}
