/*
 * Builds a log4j XML configuration for the admin UI client that sends every logger to a single
 * console appender, and returns its root element. The configuration element gets "all" as its
 * first argument, and the instance is a lazily created singleton.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdminUIClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {
    
    private AdminUIClientConfigHelper() {

    }

    private static class AdminUIClientConfigHelperHolder {

        public static final AdminUIClientConfigHelper instance = new AdminUIClientConfigHelper();
    }

    public static AdminUIClientConfigHelper getInstance() {
        return AdminUIClientConfigHelperHolder.instance;
    }
    
    @Override
    public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {
        
        Document configurationDoc = getNewDocument();
        Element configEl = getConfigurationElement("all",false, configurationDoc);
        configurationDoc.appendChild(configEl);        
                
        String console = "CONSOLE";
        // No threshold parameters are passed, so the console appender applies no level filter of
        // its own.
        Element consoleAppender = getAppenderElement(console, "org.apache.log4j.ConsoleAppender", null , null ,configurationDoc);
        // Each line shows the time with milliseconds, source file and line, then the message; the
        // pattern goes through LogHelper's time-zone conversion first and is applied with the
        // plain PatternLayout.
        String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
        String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig,"");
        Map<String,String> paramMap1 = new HashMap<String,String>(1);
        paramMap1.put("ConversionPattern", conversionPattern);
        consoleAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap1, configurationDoc));
        configEl.appendChild(consoleAppender);
        
        String[] appenders = new String[1];
        appenders[0] = console;
        Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
        configEl.appendChild(rootLoggerElement);
        
        return configEl;
    }
}
