/*
 * Builds a log4j XML configuration as a DOM tree: a console appender with a pattern layout, the UI
 * appender, and an async appender that buffers events for the UI appender. The audit category and
 * the root logger both go to the async and console appenders. The class is a lazily created
 * singleton. Each getConfigXmlElement call starts a new Document, and the debug flag is not read.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the UI client configuration, which sends events to the console and, through a small async
 * buffer, to LorrerioUIAppender.
 */
public class LorrerioUIClientConfigHelper extends ConfigurationHelper implements LogFileConfigurator {
	private LorrerioUIClientConfigHelper() {
	}

	/**
	 * The holder class is initialised only on the first getInstance call, and class initialisation
	 * runs once, so every caller shares one instance.
	 */
	private static class LorrerioUIClientConfigHelperHolder {
		public static final LorrerioUIClientConfigHelper instance = new LorrerioUIClientConfigHelper();
	}

	public static LorrerioUIClientConfigHelper getInstance() {
		return LorrerioUIClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {

		Document configurationDoc = getNewDocument();

        Element configEl = getConfigurationElement("all", false, configurationDoc);
		configurationDoc.appendChild(configEl);

		String console = "CONSOLE";
		Element consoleAppender = getAppenderElement(console, "org.apache.log4j.ConsoleAppender",
				null, null, configurationDoc);

        String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
        // %d{HH:mm:ss,SSS}, %F:%L and %m print the time to the millisecond, the source file and
        // line, and the message. The pattern is passed through LogHelper with an empty second
        // argument, and its result is the one used.
        String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig,"");
        Map<String, String> paramMap1 = new HashMap<>(1);
        paramMap1.put("ConversionPattern", conversionPattern);
		consoleAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap1,
				configurationDoc));
		configEl.appendChild(consoleAppender);

        String lorrerioUI = "LorrerioUIAppender";
        Element lorrerioUIAppender = getAppenderElement(lorrerioUI,
                "com.lorrerio.clemenza.ui.util.LorrerioUIAppender", null, null, configurationDoc);
        configEl.appendChild(lorrerioUIAppender);

        // ASY holds up to 1000 events for LorrerioUIAppender. LocationInfo=true makes log4j
        // capture the caller location before queueing, because it cannot be found later on the
        // dispatch thread.
        String asy = "ASY";
        Map<String, String> paramMap2 = new HashMap<>(2);
        paramMap2.put("BufferSize", "1000");
        paramMap2.put("LocationInfo", "true");
        String[] asyAppenderRef = new String[1];
        asyAppenderRef[0] = lorrerioUI;
		Element asyAppender = getAppenderElement(asy, "org.apache.log4j.AsyncAppender", paramMap2, asyAppenderRef,
				configurationDoc);
		configEl.appendChild(asyAppender);

        // The audit category and the root logger share this array, so its names must match the
        // appender names given above.
        String[] appenders = new String[2];
        appenders[0] = asy;
        appenders[1] = console;
        Element auditCategoryElement = getAuditCategoryElement(appenders, configurationDoc);
        configEl.appendChild(auditCategoryElement);

		Element rootLoggerElement = getRootLoggerElement(null, appenders, configurationDoc);
		configEl.appendChild(rootLoggerElement);

		return configEl;
	}
}
