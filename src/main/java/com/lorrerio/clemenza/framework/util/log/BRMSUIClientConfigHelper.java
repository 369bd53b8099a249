/*
 * Builds a log4j XML configuration in a fresh DOM document that sends every event to a single
 * console appender. getInstance returns one shared instance created through a holder class.
 * getConfigXmlElement uses ConfigurationHelper's static builders and returns the configuration
 * element, already attached as the document's root.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BRMSUIClientConfigHelper extends ConfigurationHelper implements
		LogFileConfigurator {

	private BRMSUIClientConfigHelper(){	};
	
	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * runs the constructor exactly once, even under concurrent first calls.
	 */
	private static class BRMSClientConfigHelperHolder{
		public static final BRMSUIClientConfigHelper instance = new BRMSUIClientConfigHelper();
	}
	
	public static BRMSUIClientConfigHelper getInstance(){
		return BRMSClientConfigHelperHolder.instance;
	}
	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {
		Document configurationDoc = getNewDocument();
		// Threshold "all" lets events of every level through at repository level, and the debug
		// attribute is written as "false" whatever argument is passed.
		Element configEl =  getConfigurationElement("all", false, configurationDoc);
		configurationDoc.appendChild(configEl);

		final String console="CONSOLE";
		// This overload adds no LorrerioLogLayout, so the PatternLayout appended below is the only
		// layout on this appender.
		Element consoleAppender =getAppenderElement(console, "org.apache.log4j.ConsoleAppender", null, null, configurationDoc);
		final String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
		String conversionPattern=LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		Map<String,String> paramMap=new HashMap<String,String>(1);
		paramMap.put("ConversionPattern", conversionPattern);
		consoleAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap, configurationDoc));
		
		configEl.appendChild(consoleAppender);
		
		// A null level writes no level element, so the root level is left to log4j, and CONSOLE is
		// its only appender.
		Element rootLoggerElement = getRootLoggerElement(null, new String[] { console },
				configurationDoc);
		configEl.appendChild(rootLoggerElement);
				
		return configEl;
	}
	
	
}
