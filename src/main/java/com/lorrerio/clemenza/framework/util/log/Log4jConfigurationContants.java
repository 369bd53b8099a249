/*
 * Holds the constants that configuration builders use to spell out a log4j XML configuration: the
 * namespace, fully qualified class names of appenders, layouts, filters, levels and renderers,
 * param names, level names, log file names, size and backup defaults, and property keys. As
 * interface fields they are implicitly public, static and final, and every one is a compile-time
 * constant. A caller therefore inlines the value and sees a change only after that caller is
 * recompiled.
 */
package com.lorrerio.clemenza.framework.util.log;

public interface Log4jConfigurationContants {
	
	/**
	 * Namespace URI for the log4j XML configuration root element; it is an identifier to be
	 * matched, not an address that gets fetched.
	 */
	String xmlns = "http://jakarta.apache.org/log4j/";
	
	/**
	 * Built-in log4j classes from the org.apache.log4j packages; these are plain strings, so
	 * nothing here checks at compile time that the classes are on the classpath.
	 */
	String class_ConsoleAppender = "org.apache.log4j.ConsoleAppender";
	String class_PatternLayout = "org.apache.log4j.PatternLayout";
	String class_EnhancedPatternLayout = "org.apache.log4j.EnhancedPatternLayout";
	String class_AsyncAppender = "org.apache.log4j.AsyncAppender";
	String class_LevelRangeFilter = "org.apache.log4j.varia.LevelRangeFilter";
	String class_RollingFileAppender = "org.apache.log4j.RollingFileAppender";
	
	/**
	 * Project-specific layouts and appenders; moving or renaming one of these classes causes no
	 * compile error here, so the matching string must be edited by hand.
	 */
	String class_LorrerioLogLayout = "com.lorrerio.services.logging.dist.LorrerioLogLayout";
	
	/**
	 * Class of the custom level that goes with value_Audit; it sits in this same package.
	 */
	String class_AuditLogLevel = "com.lorrerio.clemenza.framework.util.log.AuditLogLevel";
	
	String class_LorrerioFileAppender = "com.lorrerio.services.logging.dist.LorrerioFileAppender";
	String class_LorrerioWebFileAppender = "com.lorrerio.clemenza.services.logging.LorrerioWebFileAppender";
	String class_LorrerioRollingAppender = "com.lorrerio.clemenza.services.logging.LorrerioRollingAppender";
	String class_LorrerioRemoteLoggingAppender = "com.lorrerio.services.logging.dist.LorrerioRemoteLoggingAppender";
	String class_LorrerioUOSFileAppender = "com.lorrerio.clemenza.services.logging.LorrerioUOSFileAppender";
	
	String class_LorrerioAppender = "com.lorrerio.services.logging.dist.LorrerioAppender";
	String class_LorrerioWebAppender = "com.lorrerio.clemenza.web.util.LorrerioWebAppender";
	String class_LorrerioUIAppender = "com.lorrerio.clemenza.ui.util.LorrerioUIAppender";
	
	String class_LorrerioAdminServerRemoteLoggingAppender = "com.lorrerio.shared.support.LorrerioAdminServerRemoteLoggingAppender";
	String class_LorrerioAdminServerAppender = "com.lorrerio.shared.support.LorrerioAdminServerAppender";
	String class_LorrerioAdminUILayout = "com.lorrerio.shared.util.LorrerioAdminUILayout";
	String class_LorrerioPureClientRemoteLoggingAppender = "com.lorrerio.services.logging.dist.LorrerioPureClientRemoteLoggingAppender";
	
	String class_LorrerioSNMPServerAppender = "com.lorrerio.shared.support.LorrerioSNMPServerAppender";
	
	String class_LorrerioDASFileAppender = "com.lorrerio.das.logging.LorrerioDASFileAppender";
	
	//Webservices
	String class_LorrerioWebservicesAppender = "com.lorrerio.webservices.logging.LorrerioWebservicesAppender";
	String class_LorrerioWebservicesUsageAppender = "com.lorrerio.services.logging.dist.LorrerioWebservicesUsageAppender";
	String class_WebservicesLogLayout = "com.lorrerio.services.logging.dist.WebservicesLogLayout";
	
	String class_LorrerioPromotionFileAppender = "com.lorrerio.clemenza.utilities.exportimport.LorrerioPromotionFileAppender";
	
	
	//Workflow
	String class_LorrerioWorkflowClientFileAppender = "com.lorrerio.services.logging.dist.LorrerioWorkflowClientFileAppender";
	String class_LorrerioWorkflowFileAppender = "com.lorrerio.services.logging.dist.LorrerioWorkflowFileAppender";
	
	// Document server
	String class_LorrerioDocServerLayout = "com.lorrerio.docserver.util.LorrerioDocServerLayout";
	String class_LorrerioEntityAdminAppender = "com.lorrerio.docserver.admin.util.LorrerioEntityAdminAppender";
	
	
	//Exec sql migration tool
	String class_LorrerioExecSQLFileAppender ="com.lorrerio.services.logging.dist.LorrerioExecSQLFileAppender";
	
	//Control Service Independent Utilities
	String class_ControlServiceIndependentUtilityAppender = "com.lorrerio.services.logging.dist.ControlServiceIndependentUtilityAppender";
	
	//Control Service Dependent Utilities
	String class_ControlServiceDependentUtilityAppender = "com.lorrerio.services.logging.dist.ControlServiceDependentUtilityAppender";
		
	
	//BRMS
	String class_LorrerioBRMSAppender = "com.lorrerio.framework.util.LorrerioBRMSAppender";
	
	//Local stack trace appenders
	String class_LorrerioLocalStackTraceAppender = "com.lorrerio.services.logging.dist.LorrerioLocalStackTraceAppender";
	String class_LorrerioWebLocalStackTraceAppender = "com.lorrerio.clemenza.services.logging.LorrerioWebLocalStackTraceAppender";
	String class_LorrerioLocalStackTraceWebservicesAppender = "com.lorrerio.webservices.logging.LorrerioLocalStackTraceWebservicesAppender";
	String class_LorrerioLocalStackTraceUOSFileAppender = "com.lorrerio.clemenza.services.logging.LorrerioLocalStackTraceUOSFileAppender";
	String class_LorrerioLocalStackTraceWebFileAppender = "com.lorrerio.clemenza.services.logging.LorrerioLocalStackTraceWebFileAppender";
	String class_LorrerioLocalStackTraceEntityAdminAppender = "com.lorrerio.docserver.admin.util.LorrerioLocalStackTraceEntityAdminAppender";
	String class_LorrerioLocalStackTraceWorkflowClientFileAppender = "com.lorrerio.services.logging.dist.LorrerioLocalStackTraceWorkflowClientFileAppender";
	String class_LorrerioLocalStackTraceWorkflowFileAppender = "com.lorrerio.services.logging.dist.LorrerioLocalStackTraceWorkflowFileAppender";
	String class_LorrerioLocalStackTraceAdminServerAppender = "com.lorrerio.shared.support.LorrerioLocalStackTraceAdminServerAppender";
	String class_LorrerioLocalStackTraceSNMPServerAppender = "com.lorrerio.shared.support.LorrerioLocalStackTraceSNMPServerAppender";
	String class_LorrerioLocalStackTraceDASFileAppender = "com.lorrerio.das.logging.LorrerioLocalStackTraceDASFileAppender";
	
	
	/**
	 * From here to name_Append the values are param names; log4j matches each against a setter of
	 * the configured class, so MaxFileSize reaches setMaxFileSize and the spelling must match
	 * exactly.
	 */
	String name_PrintTrace = "printTrace";
	
	String name_ConversionPattern = "ConversionPattern";
	
	/**
	 * Logger category name used as a package prefix; under log4j's dotted hierarchy, loggers below
	 * it inherit what is configured for this category.
	 */
	String name_Category = "com.lorrerio.clemenza.framework.util";
	//Category for soft block filter logging
	String softBlockFilter_Category = "com.lorrerio.clemenza.framework.util.web.filter.SoftBlockFilter";
	
	String name_Threshold = "Threshold";
	
	String name_FileName = "FileName";
	String name_MaxFileSize = "MaxFileSize";
	String name_MaxBackupIndex = "MaxBackupIndex";
	String name_DatePattern = "DatePattern";
	
	String name_ReconnectionDelay = "ReconnectionDelay";
	
	String name_BufferSize = "BufferSize";
	
	String name_LocationInfo = "LocationInfo";
	
	String name_LevelMax = "LevelMax";
	
	String name_Target = "Target";
	
	/**
	 * Starts lower-case, unlike the other names, and is a separate key from name_FileName.
	 */
	String name_File = "file";
	
	String name_Append = "Append";
	
	
	/**
	 * Level names in log4j's upper-case form; AUDIT is not one of log4j's built-in levels.
	 */
	String value_Audit = "AUDIT";
	String value_Debug = "DEBUG";
	String value_Info = "INFO";
	String value_Warn = "WARN";
	String value_Error = "ERROR";
	/**
	 * LoggerServerConfigHelper passes this to getAppenderElement for its SERVER_ADMIN_LOG
	 * appender.
	 */
	String value_Central = "central";
	/**
	 * A value for a ConsoleAppender Target param, which log4j accepts as System.out or System.err.
	 */
	String value_SystemErr = "System.err";
	
	
	/**
	 * The ${user.home} placeholder is stored literally in this string, braces included, so it
	 * becomes a real path only where the consumer substitutes system properties.
	 */
	String value_LorrerioDefaultLog = "${user.home}/LorrerioTemp/VSDEFAULT/logs/LorrerioDefault.log";
	/**
	 * Bare file names with no directory part; where each file ends up depends on the appender that
	 * receives it.
	 */
	String value_LorrerioSystemLog = "LorrerioSystem.log";
	String value_LorrerioDebugStackTraceLog = "LorrerioDebugStackTrace.log";
	String value_LorrerioSystemUsersLog = "LorrerioSystemUsers.log";
	String value_LorrerioUsersLog = "LorrerioUsers.log";
	String value_LorrerioUtilityTab = "LorrerioUtility.tab";
	/**
	 * Size in log4j's number-plus-unit form; LoggerServerConfigHelper passes it as MaxFileSize,
	 * while LoggerClientConfigHelper writes its own 1MB instead.
	 */
	String value_maxFileSize = "10MB";
	/**
	 * The only int among the values, so callers convert it with String.valueOf before putting it
	 * into a String param map; 10 becomes the text 10.
	 */
	int value_maxBackupIndex = 10;
	
	/**
	 * Keys for property lookups, not the values themselves.
	 */
	String property_LogLevel = "LOG_LEVEL";
	String property_LogFileMaxSize = "LogFileMaxSize";
	String property_LogFileMaxBackupIndex = "LogFileMaxBackupIndex";
	
	//reporting
	String class_LorrerioReportingFrameworkFileAppender = "com.lorrerio.services.logging.dist.LorrerioReportingFrameworkFileAppender";
	
	/**
	 * Throwable renderer class, in the same package as the audit level class.
	 */
	String class_LorrerioThrowableRenderer = "com.lorrerio.clemenza.framework.util.log.LorrerioThrowableRenderer";
}
