/*
 * Builds a log4j XML configuration for the control-service-independent utility with two root
 * appenders. Every event reaches a local file appender with a PatternLayout, and INFO and WARN
 * also go to a console through a level-range filter. ERROR events are written only to the file,
 * since no error console is defined. getInstance returns a holder-created singleton.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ControlServiceIndependentUtilityClientConfigHelper extends ConfigurationHelper
        implements LogFileConfigurator {

	private ControlServiceIndependentUtilityClientConfigHelper() {
	};

	private static class ControlServiceIndependentUtilityClientConfigHelperHolder {
		public static final ControlServiceIndependentUtilityClientConfigHelper instance = new ControlServiceIndependentUtilityClientConfigHelper();
	}

	public static ControlServiceIndependentUtilityClientConfigHelper getInstance() {
		return ControlServiceIndependentUtilityClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {
		Document configurationDoc = getNewDocument();
		// No threshold attribute is written, and debug is always "false" regardless of the
		// argument.
		Element configEl = getConfigurationElement(null, false, configurationDoc);
		configurationDoc.appendChild(configEl);

		/**** Local log file appender defination starts here ****/
		final String localLogFile = "LocalLogFile";
		Map<String, String> paramMap1 = new HashMap<String, String>(3);
		paramMap1.put("Threshold", "DEBUG");
		paramMap1.put("MaxFileSize", "10MB");
		paramMap1.put("MaxBackupIndex", "10");
		// The five-argument overload adds no layout, so the PatternLayout appended below is the
		// only one on the local file appender.
		Element localLogFileAppender = getAppenderElement(localLogFile,
				"com.lorrerio.services.logging.dist.ControlServiceIndependentUtilityAppender", paramMap1, null,
				configurationDoc);

		final String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
		String conversionPattern = LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		Map<String, String> paramMap2 = new HashMap<String, String>(1);
		paramMap2.put("ConversionPattern", conversionPattern);

		localLogFileAppender
				.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap2, configurationDoc));
		configEl.appendChild(localLogFileAppender);

		/**** Local log file appender defination ends here ****/

		/**** Info and warning messages will come to this client console ****/
		final String infoClientConsole = "InfoClientConsole";
		Map<String, String> infoParamMap1 = new HashMap<String, String>(1);
		infoParamMap1.put("Threshold", "INFO");

		final String infoConversionPatternOrig = "%m%n";
		String infoPattern = LogHelper.getConvertedPatternForTimeZone(infoConversionPatternOrig, "");
		// printTrace false with the converted "%m%n" pattern, so console output carries no
		// timestamp or source location.
		Element infoClientConsoleAppender = getAppenderElement(infoClientConsole, "org.apache.log4j.ConsoleAppender",
				infoParamMap1, false, infoPattern, null, configurationDoc);

		Map<String, String> infoParamMap2 = new HashMap<String, String>(1);
		// Threshold INFO drops DEBUG, and LevelMax WARN makes the filter deny ERROR, so only INFO
		// and WARN reach this console.
		infoParamMap2.put("LevelMax", "WARN");

		/* A filter of INFO and WARN level for info client console */
		Element infoRangeFilter = getFilterElement("org.apache.log4j.varia.LevelRangeFilter", infoParamMap2,
				configurationDoc);

		infoClientConsoleAppender.appendChild(infoRangeFilter);

		configEl.appendChild(infoClientConsoleAppender);
		/**** Info and warning messages filter defination ends here ****/

		Element rootLoggerElement = getRootLoggerElement(null, new String[] { localLogFile, infoClientConsole },
				configurationDoc);
		configEl.appendChild(rootLoggerElement);

		return configEl;
	}
}
