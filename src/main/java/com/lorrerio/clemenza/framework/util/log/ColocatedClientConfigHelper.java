/*
 * Builds the colocated client's log4j XML configuration. Root events go to an async wrapper around
 * a remote central appender, to a rolling local file, to a console and to a stack-trace file. A
 * LOGUSERS logger also feeds a monthly user log, and an audit category routes audit events. Each
 * name constant serves both as an appender's name and as the value of appender-ref elements, so
 * renaming one requires changing every reference in step. getInstance returns a holder-created
 * singleton.
 */
package com.lorrerio.clemenza.framework.util.log;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ColocatedClientConfigHelper extends ConfigurationHelper implements
		LogFileConfigurator {

	private ColocatedClientConfigHelper(){	};
	
	private static class ColocatedClientConfigHelperHolder{
		public static final ColocatedClientConfigHelper instance = new ColocatedClientConfigHelper();
	}
	
	public static ColocatedClientConfigHelper getInstance(){
		return ColocatedClientConfigHelperHolder.instance;
	}
	@Override
	public Element getConfigXmlElement(boolean debug) throws ParserConfigurationException {
		Document configurationDoc = getNewDocument();
		// A null threshold omits the threshold attribute, so no repository-wide filter is set
		// here.
		Element configEl =  getConfigurationElement(null, false, configurationDoc);
		configurationDoc.appendChild(configEl);

		final String remoteCentralLogger = "RemoteCentralLogger";
		Map<String,String> paramMap1=new HashMap<String,String>(2);
		paramMap1.put("Threshold", "INFO");/* Log level for central log file*/
		paramMap1.put("ReconnectionDelay", "10");
		// The five-argument overload adds no layout, so the remote appender is written with
		// parameters only.
		Element remoteCentralLoggerAppender =getAppenderElement(remoteCentralLogger, 
				"com.lorrerio.services.logging.dist.LorrerioRemoteLoggingAppender", paramMap1, null, configurationDoc);
		configEl.appendChild(remoteCentralLoggerAppender);

		final String asy = "ASY";
		Map<String,String> paramMap2=new HashMap<String,String>(2);
		paramMap2.put("BufferSize", "100000");
		paramMap2.put("LocationInfo", "true");
		// ASY forwards to RemoteCentralLogger through its appender-ref, buffering up to 100000
		// events; LocationInfo true makes the async appender capture caller location before
		// handing events on.
		Element asyAppender = getAppenderElement(asy, "org.apache.log4j.AsyncAppender", paramMap2, new String[] { remoteCentralLogger }, configurationDoc);
		configEl.appendChild(asyAppender);
		
		final String localLogFile="LocalLogFile";
		Map<String,String> paramMap3=new HashMap<String,String>(3);
		paramMap3.put("Threshold", "DEBUG");
		paramMap3.put("MaxFileSize", "10MB");
		paramMap3.put("MaxBackupIndex", "10");
		// With no conversion pattern passed, LorrerioLogLayout gets only printTrace=true and falls
		// back to its own default pattern.
		Element localLogFileAppender=getAppenderElement(localLogFile,"com.lorrerio.clemenza.services.logging.LorrerioWebFileAppender", paramMap3, true, null, null, configurationDoc);
		configEl.appendChild(localLogFileAppender);
		
		final String clientConsole="ClientConsole";
		Map<String,String> paramMap4=new HashMap<String,String>(1);
		paramMap4.put("Threshold", "DEBUG");
		final String conversionPatternOrig = "%d{HH:mm:ss,SSS}\\t%F:%L\\t%m%n";
		String conversionPattern=LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig, "");
		// The time-zone-adjusted pattern goes into LorrerioLogLayout here, not into a separate
		// PatternLayout.
		Element clientConsoleAppender=getAppenderElement(clientConsole,"org.apache.log4j.ConsoleAppender", paramMap4, true, conversionPattern, null, configurationDoc);
		configEl.appendChild(clientConsoleAppender);
		
		final String userLog="USER_LOG";
		
		Map<String,String> paramMap5=new HashMap<String,String>(2);
		paramMap5.put("FileName", "LorrerioUsers.log");
		paramMap5.put("DatePattern", ".MMM-yyyy");
		// The five-argument overload adds no LorrerioLogLayout, so the PatternLayout appended
		// below is this appender's only layout.
		Element userLogAppender=getAppenderElement(userLog, "com.lorrerio.clemenza.services.logging.LorrerioRollingAppender", paramMap5, null, configurationDoc);
		// %X{ContextId} and %X{UserSessionId} read those keys from the log4j MDC at the moment
		// each event is logged.
		final String conversionPatternOrig2 = "Context:%X{ContextId}\\t%X{UserSessionId}\\t%d{yyyy-MM-dd HH:mm:ss,SSS}\\t%m%n";
		String conversionPattern2=LogHelper.getConvertedPatternForTimeZone(conversionPatternOrig2, "");
		Map<String,String> paramMap6=new HashMap<String,String>(1);
		paramMap6.put("ConversionPattern", conversionPattern2);
		userLogAppender.appendChild(getLayoutElement("org.apache.log4j.PatternLayout", paramMap6, configurationDoc));
		configEl.appendChild(userLogAppender);

		final String logger1Name = "com.lorrerio";
		final String levelValue = "debug";
		// Setting "com.lorrerio" to debug with additivity on lets its events also reach the root
		// appenders.
		Element logger1 = getLoggerElement(logger1Name, true, levelValue, null, configurationDoc);
		configEl.appendChild(logger1);
		
		final String logger2Name = "LOGUSERS";
		// A null level writes no level element, so LOGUSERS inherits its level; additivity true
		// also sends its events on to the root appenders besides USER_LOG.
		Element logger2 = getLoggerElement(logger2Name, true, null, new String[] { userLog }, configurationDoc);
		configEl.appendChild(logger2);
		
		//Lorrerio local stack trace file definition
		final String localStackTraceLogFile = "LocalStackTraceLogFile";
		Map<String,String> paramMap8=new HashMap<String,String>(3);
		paramMap8.put("Threshold", "DEBUG");
		paramMap8.put("MaxFileSize", "10MB");
		paramMap8.put("MaxBackupIndex", "10");
		// Because the pattern is "" rather than null, a ConversionPattern param is written for
		// this layout, whereas LocalLogFile gets none.
		Element localStackTraceLogFileAppender = getAppenderElement(
				localStackTraceLogFile,
				"com.lorrerio.clemenza.services.logging.LorrerioLocalStackTraceWebFileAppender",
				paramMap8, true,  "" ,  null,
				configurationDoc);
		configEl.appendChild(localStackTraceLogFileAppender);
		
		// The audit category names ASY, LocalLogFile and ClientConsole but not
		// LocalStackTraceLogFile, so audit events skip the stack-trace file unless they also reach
		// root.
		configEl.appendChild(getAuditCategoryElement(new String[] { asy , localLogFile , clientConsole}, configurationDoc));
	
		// RemoteCentralLogger is reached only through ASY, not listed on root directly, so each
		// event is sent to it once; USER_LOG is fed only by LOGUSERS.
		Element rootLoggerElement = getRootLoggerElement("debug", new String[] { asy, localLogFile , clientConsole, localStackTraceLogFile },
				configurationDoc);
		configEl.appendChild(rootLoggerElement);
				
		return configEl;
	}
	
	
}
