package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the BRMS client's log4j configuration in the same shape as the admin server, but without
 * the stack-trace file.
 */
public class BRMSClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {
    
    private BRMSClientConfigHelper() {

    }

    private static class BRMSClientConfigHelperHolder {

        public static final BRMSClientConfigHelper instance = new BRMSClientConfigHelper();
    }

    public static BRMSClientConfigHelper getInstance() {
        return BRMSClientConfigHelperHolder.instance;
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
        Element remoteCentralLoggerAppender = getAppenderElement(remoteCentralLogger, class_LorrerioRemoteLoggingAppender, paramMap1 , null ,configurationDoc);
        configEl.appendChild(remoteCentralLoggerAppender);
        
        String asy = "ASY";
        Map<String,String> paramMap2 = new HashMap<String,String>(2);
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
        // A null conversion pattern is passed, leaving the layout to getAppenderElement or the
        // appender class.
        Element localLogFileAppender = getAppenderElement(localLogFile, "com.lorrerio.framework.util.LorrerioBRMSAppender", paramMap3, false ,null  ,null ,configurationDoc);
        configEl.appendChild(localLogFileAppender);
        
        String clientConsole = "ClientConsole";
        Map<String,String> paramMap4 = new HashMap<String,String>(1);
        paramMap4.put("Threshold", "INFO");
        Element clientConsoleAppender = getAppenderElement(clientConsole, "org.apache.log4j.ConsoleAppender", paramMap4 , null ,configurationDoc);
        String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
        String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig,"");
        Map<String,String> paramMap5 = new HashMap<String,String>(1);
        paramMap5.put("ConversionPattern", conversionPattern);
        clientConsoleAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap5, configurationDoc));
        configEl.appendChild(clientConsoleAppender);
        
        String[] categoryAppenders = new String[2];
        categoryAppenders[0] = localLogFile;
        categoryAppenders[1] = clientConsole;
        Element auditCategoryElement = getAuditCategoryElement(categoryAppenders, configurationDoc);
        configEl.appendChild(auditCategoryElement);
        
        String[] rootAppenders = new String[3];
        rootAppenders[0] = asy;
        rootAppenders[1] = localLogFile;
        rootAppenders[2] = clientConsole;
        Element rootLoggerElement = getRootLoggerElement(null, rootAppenders, configurationDoc);
        configEl.appendChild(rootLoggerElement);
        
        return configEl;
    }
}
