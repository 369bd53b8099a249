/*
 * Builds a log4j XML configuration for the admin server in a fresh DOM document and returns its
 * root element. Remote logging goes through an AsyncAppender, ASY, that buffers events for the
 * RemoteCentralLogger appender. Local output goes to a rolling log file, a stack-trace file and
 * the console. The audit category and the SoftBlockFilter logger write to the local file and the
 * console, while the root logger uses all four top-level appenders. Each element comes from the
 * inherited ConfigurationHelper builders, and one instance is shared through a lazy holder.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminServerConfigHelper extends ConfigurationHelper implements LogFileConfigurator {
    
    private AdminServerConfigHelper() {

    }

    private static class AdminServerConfigHelperHolder {

        public static final AdminServerConfigHelper instance = new AdminServerConfigHelper();
    }

    public static AdminServerConfigHelper getInstance() {
        return AdminServerConfigHelperHolder.instance;
    }
    
    @Override
    public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {
        
        Document configurationDoc = getNewDocument();        
        Element configEl = getConfigurationElement(null,false, configurationDoc);
        configurationDoc.appendChild(configEl);
        
        String remoteCentralLogger = "RemoteCentralLogger";
        Map<String,String> paramMap1 = new HashMap<String,String>(2);
        paramMap1.put("Threshold", "INFO");
        paramMap1.put("ReconnectionDelay", "10");
        // The remote appender passes INFO and above and gets a ReconnectionDelay of 10 as a
        // parameter.
        Element remoteCentralLoggerAppender = getAppenderElement(remoteCentralLogger, "com.lorrerio.shared.support.LorrerioAdminServerRemoteLoggingAppender", paramMap1 , null ,configurationDoc);
        configEl.appendChild(remoteCentralLoggerAppender);
        
        String asy = "ASY";
        Map<String,String> paramMap2 = new HashMap<String,String>(2);
        // ASY holds up to 100000 buffered events; LocationInfo true makes log4j capture file and
        // line before an event leaves the calling thread, which cannot be recovered afterwards.
        paramMap2.put("BufferSize", "100000");
        paramMap2.put("LocationInfo", "true");
        String[] asyAppenderRef = new String[1];
        asyAppenderRef[0] = remoteCentralLogger;
        Element asyAppender = getAppenderElement(asy, "org.apache.log4j.AsyncAppender", paramMap2, asyAppenderRef, configurationDoc);
        configEl.appendChild(asyAppender);
        
        String localLogFile = "LocalLogFile";
        Map<String,String> paramMap3 = new HashMap<String,String>(3);
        paramMap3.put("Threshold", "DEBUG");
        paramMap3.put("MaxFileSize", "10MB");
        paramMap3.put("MaxBackupIndex", "10");
        // Tab-separated fields: session id, timestamp, level, context, container, thread, service,
        // model, logger, file:line, message id and message; the X{} fields are read from MDC keys.
        String conversionPatternOrig_local = "%X{UserSessionId}\t%d{yyyy-MM-dd HH:mm:ss,SSS}\t%p\t%X{ContextId}\t%X{ContainerName}\t%t\t%X{ServiceName}\t%X{ModelName}\t%c\t%F:%L\t%X{MessageId}\t%m%n";
        
        // The pattern goes through LogHelper's time-zone conversion, with an empty second
        // argument, before it is used.
        String conversionPattern_local = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig_local,"");
        Element localLogFileAppender = getAppenderElement(localLogFile, "com.lorrerio.shared.support.LorrerioAdminServerAppender", paramMap3, false ,conversionPattern_local  ,null ,configurationDoc);
        configEl.appendChild(localLogFileAppender);
        
        String clientConsole = "ClientConsole";
        Map<String,String> paramMap4 = new HashMap<String,String>(1);
        paramMap4.put("Threshold", "INFO");
        Element clientConsoleAppender = getAppenderElement(clientConsole, "org.apache.log4j.ConsoleAppender", paramMap4 , null ,configurationDoc);
        String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
        String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig,"");
        Map<String,String> paramMap5 = new HashMap<String,String>(1);
        paramMap5.put("ConversionPattern", conversionPattern);
        clientConsoleAppender.appendChild(getLayoutElement("org.apache.log4j.EnhancedPatternLayout", paramMap5, configurationDoc));
        configEl.appendChild(clientConsoleAppender);
        
        String localStackTraceLogFile = "LocalStackTraceLogFile";
        Map<String,String> paramMap6 = new HashMap<String,String>(3);
        paramMap6.put("Threshold", "DEBUG");
        paramMap6.put("MaxFileSize", "10MB");
        paramMap6.put("MaxBackupIndex", "10");
        // The stack-trace appender gets an empty conversion pattern and the opposite boolean flag
        // from the local log file.
        Element localStackTraceLogFileAppender = getAppenderElement(localStackTraceLogFile, "com.lorrerio.shared.support.LorrerioLocalStackTraceAdminServerAppender", paramMap6, true, "" ,null ,configurationDoc);
        configEl.appendChild(localStackTraceLogFileAppender);
        
        
        // The same two appender names serve both the audit category and the SoftBlockFilter
        // logger.
        String[] categoryAppenders = new String[2];
        categoryAppenders[0] = localLogFile;
        categoryAppenders[1] = clientConsole;
        Element auditCategoryElement = getAuditCategoryElement(categoryAppenders, configurationDoc);
        configEl.appendChild(auditCategoryElement);
        
        Element softblockcategoryelement = getLoggerElement("com.lorrerio.clemenza.framework.util.web.filter.SoftBlockFilter", false, "INFO", categoryAppenders, configurationDoc);
        configEl.appendChild(softblockcategoryelement);
        
        // The root logger does not list RemoteCentralLogger directly; it reaches the remote side
        // only through ASY.
        String[] rootAppenders = new String[4];
        rootAppenders[0] = asy;
        rootAppenders[1] = localLogFile;
        rootAppenders[2] = clientConsole;
        rootAppenders[3] = localStackTraceLogFile;
        Element rootLoggerElement = getRootLoggerElement(null, rootAppenders, configurationDoc);
        configEl.appendChild(rootLoggerElement);
        
        return configEl;
    }
}
