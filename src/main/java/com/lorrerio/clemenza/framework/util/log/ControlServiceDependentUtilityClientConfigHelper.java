/*
 * Builds a log4j XML configuration for the control-service-dependent utility with three root
 * appenders. Every event reaches a local file appender with a PatternLayout; INFO and WARN go to
 * standard output through a level-range filter; ERROR and above go to System.err. getInstance
 * returns a holder-created singleton, and each getConfigXmlElement call builds a new document.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ControlServiceDependentUtilityClientConfigHelper extends
		ConfigurationHelper implements LogFileConfigurator {

	private ControlServiceDependentUtilityClientConfigHelper() {
	};

	private static class ControlServiceDependentUtilityClientConfigHelperHolder {
		public static final ControlServiceDependentUtilityClientConfigHelper instance = new ControlServiceDependentUtilityClientConfigHelper();
	}

	public static ControlServiceDependentUtilityClientConfigHelper getInstance() {
		return ControlServiceDependentUtilityClientConfigHelperHolder.instance;
	}

	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {
		Document configurationDoc = getNewDocument();
		// Null threshold and debug false: no threshold attribute, and debug is written as "false"
		// whatever argument is passed.
		Element configEl = getConfigurationElement(null, false,
				configurationDoc);
		configurationDoc.appendChild(configEl);

		/**** Local log file appender defination starts here ****/
		final String localLogFile = "LocalLogFile";
		Map<String, String> paramMap1 = new HashMap<String, String>(3);
		paramMap1.put("Threshold", "DEBUG");
		paramMap1.put("MaxFileSize", "10MB");
		paramMap1.put("MaxBackupIndex", "10");
		// The five-argument overload adds no LorrerioLogLayout, so the PatternLayout appended
		// below is the file appender's only layout.
		Element localLogFileAppender = getAppenderElement(
				localLogFile,
				"com.lorrerio.services.logging.dist.ControlServiceDependentUtilityAppender",
				paramMap1, null, configurationDoc);

		final String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
		String conversionPattern = LogHelper
				.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		Map<String, String> paramMap2 = new HashMap<String, String>(1);
		paramMap2.put("ConversionPattern", conversionPattern);

		localLogFileAppender.appendChild(getLayoutElement(
				"org.apache.log4j.PatternLayout", paramMap2, configurationDoc));
		configEl.appendChild(localLogFileAppender);

		/**** Local log file appender defination ends here ****/

		/**** Info and warning messages will come to this client console ****/
		final String infoClientConsole = "InfoClientConsole";
		Map<String, String> infoParamMap1 = new HashMap<String, String>(1);
		infoParamMap1.put("Threshold", "INFO");

		final String infoConversionPatternOrig = "%m%n";
		String infoPattern = LogHelper.getConvertedPatternForTimeZone(
				infoConversionPatternOrig, "");
		// printTrace false with the converted "%m%n" pattern; the same infoPattern is reused for
		// the error console.
		Element infoClientConsoleAppender = getAppenderElement(
				infoClientConsole, "org.apache.log4j.ConsoleAppender",
				infoParamMap1, false, infoPattern, null, configurationDoc);

		Map<String, String> infoParamMap2 = new HashMap<String, String>(1);
		// With Threshold INFO and LevelMax WARN, DEBUG is cut by the threshold and ERROR is denied
		// by the filter, so this console shows only INFO and WARN.
		infoParamMap2.put("LevelMax", "WARN");

		/* A filter of INFO and WARN level for info client console */
		Element infoRangeFilter = getFilterElement(
				"org.apache.log4j.varia.LevelRangeFilter", infoParamMap2,
				configurationDoc);

		// The filter is appended after the layout that getAppenderElement already added, matching
		// log4j's DTD order of layout before filter.
		infoClientConsoleAppender.appendChild(infoRangeFilter);

		configEl.appendChild(infoClientConsoleAppender);
		/**** Info and warning messages filter defination ends here ****/

		/**** Error messages will come to this client console ****/
		final String errorClientConsole = "ErrorClientConsole";
		Map<String, String> errParamMap2 = new HashMap<String, String>(2);
		// Threshold ERROR alone restricts this console to ERROR and FATAL, so it needs no range
		// filter; Target System.err sends them to standard error instead of standard output.
		errParamMap2.put("Threshold", "ERROR");
		errParamMap2.put("Target", "System.err");
		Element errorClientConsoleAppender = getAppenderElement(
				errorClientConsole, "org.apache.log4j.ConsoleAppender",
				errParamMap2, false, infoPattern, null, configurationDoc);

		configEl.appendChild(errorClientConsoleAppender);

		/**** Error messages definition ends here ****/

		Element rootLoggerElement = getRootLoggerElement(
				null,
				new String[] { localLogFile, infoClientConsole,
						errorClientConsole }, configurationDoc);
		configEl.appendChild(rootLoggerElement);

		return configEl;
	}
}
