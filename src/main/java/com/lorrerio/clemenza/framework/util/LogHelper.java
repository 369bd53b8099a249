/*
 * Builds and serves a private log4j hierarchy for the framework. It picks an XML configuration
 * element by ConfigDefaults.COMPONENT_IN_USE, then sets appender thresholds, rolling-file limits
 * and the JVM default time zone from control-configuration properties. Callers get loggers from
 * that hierarchy and log through the static helpers, which format numbered messages and tag each
 * event with a MessageId MDC value. The setMDC overloads put context keys into log4j's per-thread
 * MDC and push the same values onto a thread-local stack; each setMDC must be paired with
 * unsetMDC, which restores the enclosing frame. shutdown() clears the hierarchy field, so it must
 * be the last call.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.container.Container;
import com.lorrerio.clemenza.framework.util.log.AuditLogLevel;
import com.lorrerio.clemenza.framework.util.log.Log4jConfigurationProvider;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.common.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.logging.BasicLogInfo;
import com.lorrerio.logging.JavaMessage;
import com.lorrerio.services.logging.dist.AbstractLorrerioRollingFileAppender;
import com.lorrerio.services.logging.dist.LogFileUpdator;
import com.lorrerio.services.logging.dist.LorrerioRemoteLoggingAppender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootCategory;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Element;

public class LogHelper
{
	/**
	 * MDC key names that layouts read back through %X{...}; verifyMDC treats a missing or blank
	 * value under CONTANER_NAME_KEY as an error.
	 */
	public static final String CONTANER_NAME_KEY = "ContainerName";
	public static final String SERVICE_NAME_KEY = "ServiceName";
	public static final String MODEL_ID_KEY = "ModelName";
	public static final String CONTEXT_ID_KEY = "ContextId";
	public static final String MSG_ID_KEY = "MessageId";
	public static final String USER_SESSION_ID = "UserSessionId";
	
	/**
	 * Stays null until the static block or init() runs; getPrintStream only takes its pattern to
	 * build a fresh matcher per call, so this shared matcher's own state is never changed.
	 */
	private static Matcher tabMatcher;
	/**
	 * Used by debug to split a multi-line message into one event per line.
	 */
	private static Pattern nlPattern = Pattern.compile("\n");
	
	/**
	 * Passed to Logger.log as the caller's class name, so log4j location info starts from the
	 * frame that called into this class rather than from inside it.
	 */
	public static final String FCQN = LogHelper.class.getName();
	
	/**
	 * A separate repository rooted at DEBUG, not log4j's default one; only loggers taken through
	 * getLogger here see this configuration and its appenders.
	 */
	private static Hierarchy lorrerioHierarchy = new Hierarchy(new RootCategory(Level.DEBUG));
	private static final String PATH_SEP = System.getProperty("file.separator");
	private static String DEFAULT_FILE_LOC="/setup/log/";
	
	/**
	 * Name of the remote appender looked up inside the ASY appender, not on the root logger.
	 */
	private static final String LORRERIO_REMOTE_APPENDER = "RemoteCentralLogger";
	/**
	 * Name under which the root logger is expected to hold an AsyncAppender; propagateLogEvent and
	 * the logJava* methods cast it to that type.
	 */
	private static final String LORRERIO_ASYNCH_APPENDER = "ASY";

	/**
	 * Last level applied by updateLogLevel(Level); it starts at DEBUG, matching the hierarchy's
	 * root level.
	 */
	private static Level fileAppenderLogLevel = Level.DEBUG;
	
	/**
	 * Forces the first updateLogLevel(Level) call to apply even when its level equals the DEBUG
	 * default above.
	 */
	private static boolean isFirstTime = true;

	/**
	 * Guards init() so that configuration done by the static block is not repeated.
	 */
	private static boolean isInitialized=false;
	/**
	 * Per-thread stack of saved MDC frames: five values from the full setMDC, two from the
	 * context-only setMDC; unsetMDC pops them to restore outer context.
	 */
	private static ThreadLocal<Stack<Object[]>> activeThread = new ThreadLocal<Stack<Object[]>>();
	private static Logger lg;
	/**
	 * Set at most once by setCustomLoggingHandle; the audit methods drop their messages while it
	 * is null.
	 */
	private static CustomLoggingHandler logHandler;

	/**
	 * Runs at class load only when COMPONENT_IN_USE is already set; otherwise init() must be
	 * called before logging. Startup placeholder MDC values come first, so events raised while
	 * appenders are configured already carry container and service fields.
	 */
	static
	{
		if ( ConfigDefaults.COMPONENT_IN_USE != null)
		{
			LogLog.debug("Initializing logging framework");			
			setMDCBeforeConfiguration();
			configureLog4jWithoutConfigXml();
			LogLog.setInternalDebugging( true );
			lg = getLogger( FCQN );
			lg.debug("Configuring log4j is complete!");
			Pattern p = Pattern.compile( "\t" );
			tabMatcher = p.matcher( "" );
			isInitialized = true;	
		}
	}
	
	/**
	 * Repeats the static-block sequence for callers whose component name was set after class load;
	 * it does nothing once either path has finished.
	 */
	public static void init()
	{
		if( ! isInitialized )
		{
			LogLog.debug("Initializing logging framework using init()");
			setMDCBeforeConfiguration();
			configureLog4jWithoutConfigXml();
			LogLog.setInternalDebugging( true );
			lg = getLogger( FCQN );
			lg.debug("Configuring log4j is complete!");
			Pattern p = Pattern.compile( "\t" );
			tabMatcher = p.matcher( "" );
			isInitialized = true;	
		}
	}
	
	/**
	 * Loads the XML element for the component in use, or for "DEFAULT" when the name is null or
	 * empty; a ParserConfigurationException becomes a RuntimeException, which fails class
	 * initialization. Level, file-size and time-zone updates run after doConfigure because they
	 * iterate the appenders it creates.
	 */
	private static void configureLog4jWithoutConfigXml() 
	{
		LogLog.debug(getConcatedString(FCQN,":Configuring log4j.."));
		Element configurationElement = null;
		String containerInUse = ConfigDefaults.COMPONENT_IN_USE;
		
		try 
		{
			if(null != containerInUse && !"".equalsIgnoreCase(containerInUse))
			{
				configurationElement = Log4jConfigurationProvider.getConfigXmlElement(containerInUse);			
			}
			else
			{
				LogLog.debug("Loading default configuration for logger..");
				configurationElement = Log4jConfigurationProvider.getConfigXmlElement("DEFAULT");
			}
		} catch (ParserConfigurationException ex) {
			throw new RuntimeException("Exception occured while configuring logger.");
		}
		
		DOMConfigurator domConfig = new DOMConfigurator();
		domConfig.doConfigure(configurationElement, lorrerioHierarchy);
		
		updateLogLevel(getPropertyForComponentInUse("LOG_LEVEL"));
		updateLogFileAppenderProperties();
		configureTimeZone();
	}
	
	/**
	 * The time zone is set only for components outside this list, only when the control service is
	 * available, and only when TimeZoneValidator says validation is required.
	 */
	private static void configureTimeZone() 
	{
		String componentInUse = ConfigDefaults.COMPONENT_IN_USE;
		
		if(!"LORRERIO_UI".equalsIgnoreCase(componentInUse) 
			&& !"ADMIN_UI".equalsIgnoreCase(componentInUse)
			&& !"RuleServiceUI".equalsIgnoreCase(componentInUse)
			&& !"WB_MIGRATION_3900".equalsIgnoreCase(componentInUse)
			&& !"DEFAULT".equalsIgnoreCase(componentInUse)
			&& !"EXECUTE_SQL_FILE".equalsIgnoreCase(componentInUse)
			&& !"TIMEZONE_VALIDATOR".equalsIgnoreCase(componentInUse)
			&& !"REST_TEST_CLIENT".equalsIgnoreCase(componentInUse)
			&& !"RMI_TEST_CLIENT".equalsIgnoreCase(componentInUse)
			&& !"RuleService".equalsIgnoreCase(componentInUse)
			&& !"UOS_RMI_CLIENT".equalsIgnoreCase(componentInUse)
			&& !"ADDLANGUAGE".equalsIgnoreCase(componentInUse)
			&& !"IMPORTEXPORTSTRINGS".equalsIgnoreCase(componentInUse)
			&& !"CONTROL_SERVICE_INDEPENDENT_UTILITY".equalsIgnoreCase(componentInUse)
			&& !"COMPARISION_UTILITY_OF_TWO_XML".equalsIgnoreCase(componentInUse)
			&& !"DSDAS_MIGRATION_UTILITY".equalsIgnoreCase(componentInUse)
			&& !"WORKFLOW_ADMIN".equalsIgnoreCase(componentInUse)
			&& !"PRESENTATION".equalsIgnoreCase(componentInUse)
			&& ConfigDefaults.isControlServiceAvailable)
		{
			if(TimeZoneValidator.getIsTimeZoneValidationRequired())
			{
				// For a component that passes the filter but is not in
				// getPropertyForComponentInUse's list, this value is "", so setTZ throws and
				// startup stops.
				String TZ = getPropertyForComponentInUse("SERVER_TIMEZONE");			
				setTZ(TZ);
			}
		}
	}
	
	/**
	 * Missing, empty or invalid zone IDs throw a RuntimeException; a valid one replaces the
	 * JVM-wide default time zone, which affects date handling on every thread.
	 */
	public static void setTZ(String TZ)
	{
		if(TZ != null && TZ.length() > 0)
		{	
			if(TimeZoneValidator.validateTimezone(TZ))
			{
				TimeZone serverTimeZone = TimeZone.getTimeZone(TZ);	
				if(serverTimeZone!=null){
					TimeZone.setDefault(serverTimeZone);
				}	
			}
			else
			{
				throw new RuntimeException("Service cannot start as value for property SERVER_TIMEZONE is not present or is invalid");
			}
		}
		else
		{	
			throw new RuntimeException("Service cannot start as value for property SERVER_TIMEZONE is not present or is invalid");	
		}
	}
	
	/**
	 * Reads size and backup-count limits from configuration. A missing or non-numeric backup count
	 * (for example "") throws NumberFormatException, becomes -1, and is then replaced by 10 in the
	 * three-argument overload. Nothing happens when the root logger has no RollingFileAppender.
	 */
	private static void updateLogFileAppenderProperties()
	{
		ArrayList<RollingFileAppender> fileAppenderList = getRollingFileAppenders();
		if(null != fileAppenderList && !fileAppenderList.isEmpty())
		{
			String maxFileSize = getPropertyForComponentInUse("LogFileMaxSize");
			int maxBackupIndex;

			try
			{
				maxBackupIndex = Integer.parseInt(getPropertyForComponentInUse("LogFileMaxBackupIndex"));
			}
			catch(NumberFormatException ex)
			{
				maxBackupIndex = -1;
			}

			updateLogFileAppenderProperties(maxFileSize, maxBackupIndex, fileAppenderList);		
		}
	}
	
	/**
	 * Runtime entry point that applies new limits to the root logger's rolling file appenders,
	 * with the same defaults as the three-argument overload.
	 */
	public static void updateLogFileAppenderProperties(String maxFileSize, int maxBackupIndex)
	{
		ArrayList<RollingFileAppender> fileAppenderList = getRollingFileAppenders();
		if(null != fileAppenderList && !fileAppenderList.isEmpty())
		{
			updateLogFileAppenderProperties(maxFileSize, maxBackupIndex, fileAppenderList);		
		}
	}
	
	/**
	 * A null or empty size becomes "10MB" and a backup count of zero or less becomes 10, so (null,
	 * 0) ends up as "10MB" with 10 backups. The size string is parsed by log4j's setMaxFileSize.
	 */
	public static void updateLogFileAppenderProperties(String maxFileSize, int maxBackupIndex, ArrayList<RollingFileAppender> fileAppenderList)
	{
		if(null == maxFileSize || "".equalsIgnoreCase(maxFileSize))
		{
			maxFileSize = "10MB";
			LogLog.warn("Setting LogFileMaxSize to default value " + maxFileSize);
		}
		else
			LogLog.debug("Setting LogFileMaxSize to given value " + maxFileSize);

		if(maxBackupIndex <= 0)
		{
			maxBackupIndex = 10;
			LogLog.warn("Setting LogFileMaxBackupIndex to default value " + maxBackupIndex);
		}
		else
			LogLog.debug("Setting LogFileMaxBackupIndex to given value " + maxBackupIndex);
		
		if(null != fileAppenderList && !fileAppenderList.isEmpty())
		{
			for(RollingFileAppender fileAppender : fileAppenderList)
			{
				fileAppender.setMaxFileSize(maxFileSize);
				fileAppender.setMaxBackupIndex(maxBackupIndex);
			}
		}		
	}
	
	/**
	 * Collects only appenders attached directly to the root logger, including subclasses of
	 * RollingFileAppender; unlike updateLogLevel, it does not look inside an AsyncAppender.
	 */
	private static ArrayList<RollingFileAppender> getRollingFileAppenders()
	{
		ArrayList<RollingFileAppender> fileAppenderList = new ArrayList<RollingFileAppender>();
		AppenderSkeleton appender;
		Enumeration<AppenderSkeleton> enumerator = 
			(Enumeration<AppenderSkeleton>) lorrerioHierarchy.getRootLogger().getAllAppenders();
		
		while (enumerator.hasMoreElements()) 
		{
			appender = (AppenderSkeleton)enumerator.nextElement();
			if( appender instanceof RollingFileAppender )
			{
				fileAppenderList.add((RollingFileAppender)appender);
			}
		}
		
		return fileAppenderList;		
	}
	
	/**
	 * Returns "" when the control service is unavailable or the component is not listed.
	 * ENTITY_ADMIN_CLIENT answers SERVER_TIMEZONE with the JVM's current default zone ID. Listed
	 * server components read the value scoped to the cached CONTAINER_NAME, so LOG_LEVEL for UOS
	 * in container C1 is read as ("C1", "LOG_LEVEL"). SERVER_TIMEZONE is always read with an empty
	 * container name. A UserException is logged and yields "".
	 */
	private static String getPropertyForComponentInUse(String propertyName)
	{
		String propertyValue = "";

		if(!ConfigDefaults.isControlServiceAvailable)
			return propertyValue;
		
		String componentInUse = ConfigDefaults.COMPONENT_IN_USE;
		if("ENTITY_ADMIN_CLIENT".equalsIgnoreCase(componentInUse))
		{
			if("SERVER_TIMEZONE".equals(propertyName))
				return TimeZone.getDefault().getID();
			else
				return "";
		}
		else if("UOS".equalsIgnoreCase(componentInUse)
			|| "COLOCATED".equalsIgnoreCase(componentInUse)
			|| "DAS".equalsIgnoreCase(componentInUse)
			|| "CENTRAL_LOGGER".equalsIgnoreCase(componentInUse)
			|| "ADMIN_SERVER".equalsIgnoreCase(componentInUse)  
			|| "SNMP".equalsIgnoreCase(componentInUse)
			|| "WORKFLOW_ENTITY_SERVER".equalsIgnoreCase(componentInUse)
			|| "ENTITY_ADMIN".equalsIgnoreCase(componentInUse)
			|| "WEBSERVICE".equalsIgnoreCase(componentInUse) 
			|| "EXPORT_IMPORT_DELETE".equalsIgnoreCase(componentInUse) 
			|| "LorrerioCustomDimensionImagesUtility".equalsIgnoreCase(componentInUse)
			|| "DEFAULT".equalsIgnoreCase(componentInUse)
			|| "IMG_DIM_CHECKER".equalsIgnoreCase(componentInUse))
		{
			String containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
			if(null == containerName)
				containerName = "";			
			try
			{
				if("SERVER_TIMEZONE".equals(propertyName))
					containerName = "";
				propertyValue = PropertyReader.getPropertyValue(containerName, propertyName); 
			}
			catch(UserException ex)
			{
				LogLog.warn("Exception occurred while fetching " + propertyName + " from Control Configuration.");
			}		
		}
		return propertyValue;
	}
	
	/**
	 * Maps the numeric codes "0" to "4" onto DEBUG, INFO, WARN, ERROR and FATAL; any other string,
	 * including "" and null, leaves thresholds unchanged.
	 */
	public static void updateLogLevel(String logLevel)
	{
		if("0".equalsIgnoreCase(logLevel))
			updateLogLevel(Level.DEBUG);
		else if("1".equalsIgnoreCase(logLevel))
			updateLogLevel(Level.INFO);
		else if("2".equalsIgnoreCase(logLevel))
			updateLogLevel(Level.WARN);
		else if("3".equalsIgnoreCase(logLevel))
			updateLogLevel(Level.ERROR);
		else if("4".equalsIgnoreCase(logLevel))
			updateLogLevel(Level.FATAL);
	}
	
	/**
	 * Same code-to-level mapping as the String overload; values outside 0 to 4 are ignored.
	 */
	public static void updateLogLevel(short logLevel)
	{
		switch(logLevel)
		{
			case 0: updateLogLevel(Level.DEBUG);
									break;
			case 1: updateLogLevel(Level.INFO);
									break;
			case 2: updateLogLevel(Level.WARN);
									break;
			case 3: updateLogLevel(Level.ERROR);
									break;
			case 4: updateLogLevel(Level.FATAL);
									break;
		}
	}
	
	/**
	 * Applies only for a non-null level that differs by reference from the last one applied, or on
	 * the very first call. Rolling file appenders get the level as is. The remote appender never
	 * goes below INFO, so DEBUG becomes INFO there. An AsyncAppender is switched to non-blocking
	 * and its direct children get the same treatment. Other appender types are left alone.
	 */
	public static void updateLogLevel(Level logLevel)
	{
		if(null != logLevel && getFileAppenderLogLevel() != logLevel
			|| null != logLevel && isFirstTime)
		{	
			isFirstTime = false;
			fileAppenderLogLevel = logLevel;
			AppenderSkeleton appender;
			Enumeration<AppenderSkeleton> enumerator = 
				(Enumeration<AppenderSkeleton>)lorrerioHierarchy.getRootLogger().getAllAppenders();

			while (enumerator.hasMoreElements()) 
			{
				appender = (AppenderSkeleton)enumerator.nextElement();
				if(appender instanceof RollingFileAppender)
					appender.setThreshold(logLevel);
				else if(appender instanceof LorrerioRemoteLoggingAppender)
				{
					Level logLvl = logLevel;
					if(logLevel == Level.DEBUG){
						LogLog.warn("Since LOG_LEVEL in Control service is DEBUG, setting INFO Threshold for Remote Logging");
						logLvl = Level.INFO;
					}
					appender.setThreshold(logLvl);
				}
				else if(appender instanceof AsyncAppender)
				{	
					AsyncAppender asyncAppender;
					asyncAppender = (AsyncAppender)appender;
						
					Enumeration<AppenderSkeleton> asyncAppender1 = 
						(Enumeration<AppenderSkeleton>)asyncAppender.getAllAppenders();
					asyncAppender.setBlocking(false);
					
					while (asyncAppender1.hasMoreElements()) 
					{
						appender = (AppenderSkeleton)asyncAppender1.nextElement();
						
						if(appender instanceof RollingFileAppender)
							appender.setThreshold(logLevel);
						else if(appender instanceof LorrerioRemoteLoggingAppender)
						{
							Level logLvl = logLevel;
							if(logLevel == Level.DEBUG){
								LogLog.warn("Since LOG_LEVEL in Control service is DEBUG, setting INFO Threshold for Remote Logging");
								logLvl = Level.INFO;
							}
							appender.setThreshold(logLvl);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the root logger's own AbstractLorrerioRollingFileAppender instances in enumeration
	 * order, or an empty list when there are none.
	 */
	public static ArrayList<AbstractLorrerioRollingFileAppender> getAbstractLorrerioRollingFileAppender()
	{
		int i = 0;
		ArrayList<AbstractLorrerioRollingFileAppender> fileAppender = new ArrayList<AbstractLorrerioRollingFileAppender>();
		
		AppenderSkeleton appender;
		Enumeration<AppenderSkeleton> enumerator = 
			(Enumeration<AppenderSkeleton>)lorrerioHierarchy.getRootLogger().getAllAppenders();
		
		while (enumerator.hasMoreElements()) 
		{
			appender = (AppenderSkeleton)enumerator.nextElement();
			if(appender instanceof AbstractLorrerioRollingFileAppender)
			{	
				fileAppender.add ((AbstractLorrerioRollingFileAppender)appender);
				i++;
			}
		}
		return fileAppender;
	}
	
	/**
	 * Looks only at appenders attached to the "LOGUSERS" logger itself, not those inherited from
	 * root, and returns the first DailyRollingFileAppender found, or null.
	 */
	public static DailyRollingFileAppender getDailyRollingFileAppender()
	{
		DailyRollingFileAppender fileAppender = null;
		
		AppenderSkeleton appender;
		Enumeration<AppenderSkeleton> enumerator = 
			(Enumeration<AppenderSkeleton>)(lorrerioHierarchy.getLogger("LOGUSERS").getAllAppenders());
		
		while (enumerator.hasMoreElements()) 
		{
			appender = (AppenderSkeleton)enumerator.nextElement();
			if(appender instanceof DailyRollingFileAppender)
			{	
				fileAppender = (DailyRollingFileAppender)appender;
				break;
			}
		}
		return fileAppender;
	}
	
	public static Level getFileAppenderLogLevel()
	{
		return fileAppenderLogLevel;
	}	

	/**
	 * Only the first call made while the field is null takes effect; a null argument leaves it
	 * open for a later call.
	 */
	public static void setCustomLoggingHandle(CustomLoggingHandler handle)
	{
		if(logHandler==null)
		logHandler = handle;
	}
	
	/**
	 * Checks the level before concatenating, so disabled debug costs no string building. A message
	 * containing "\n" becomes one event per line: "a\nb" logs "a" then "b", and since split drops
	 * trailing empty strings, "a\n" logs only "a".
	 */
	public static void debug( String callerUtilityFCQN, Logger lg, Object ... strs)
	{
		if( lg.isDebugEnabled() )
		{
			String msg = getPrintStream( strs );
			if( msg.indexOf("\n") > -1)
			{
				String [] messages = nlPattern.split(msg);
				for( String subMsg : messages )
					lg.log( callerUtilityFCQN, Level.DEBUG, subMsg, null );
			}
			else			
				lg.log( callerUtilityFCQN, Level.DEBUG, msg, null );
		}
	}
	/**
	 * Logs the exception to the logger, along with the entire stack trace only <B>if</B> the logger is the level 
	 * of debug. Because of this, multiple stack trace will not appear in production environment.  
	 * Utilities are free to use this method as long as the purpose is to trace some bug or expose some known
	 * exceptions!!
	 * 
	 * @param lg	Logger to use for logging.
     * @param exc	the exception/throwable object to debug.	
	 */
	public static void printDebugTrace( Logger lg, Throwable exc )
	{
		// This WARN line appears whenever the logger allows WARN; the stack trace on the next line
		// appears only when DEBUG is enabled.
		lg.log( FCQN, Level.WARN, exc.toString(), null );
		lg.debug( null, exc );
	}
	
	/**
	 * Formats the message for msgId only when the level is enabled, then logs it with msgId in the
	 * MessageId MDC key.
	 */
	public static void log( String FCQN , Logger lg, Level level, int msgId, Object ... params )
	{
		//Check to make sure if the message is loggable
		if( lg.isEnabledFor( level ) )
		{
			String msg = MessageFormatHelper.createFormatedMessage( msgId, params );
			logMessageWithId(FCQN, lg, level, msgId,  msg) ;
		}
	}
	
	/**
	 * Logs the given message and user specific details into the audit log database table of the framework
	 * DO NOT MODIFY THE LOGGING LOGIC IN THIS LOG METHOD
	 * @param FCQN             Fully qualified class name of the calling class
	 * @param lg               The logger to which the message needs to be logged
	 * @param level            The corresponding level of the logged message, should be a well defined audit level in framework.
	 * @param userName         The user name
	 * @param roleName         The role name
	 * @param msgId            The message identifier
	 * @param params           The list of parameters to the message
	 */
	public static void logAuditRecord( String FCQN , Logger lg, Level level, 
									   String userName , String roleName , int msgId, Object ... params )
	{
		//Check to make sure if the message is loggable
		if( lg.isEnabledFor( level ) )
		{
			// The message for id 24000064, filled with userName, is placed in front of the message
			// for msgId; the MessageId MDC key still carries msgId.
			StringBuffer bufferedStr = new StringBuffer( MessageFormatHelper.createFormatedMessage( 24000064, new Object[] { userName } ) );
			bufferedStr.append( MessageFormatHelper.createFormatedMessage( msgId, params ) );
			  
			String msg = bufferedStr.toString();
			logMessageWithId( FCQN, lg, level, msgId, msg ) ;
		}
	}
	
	/**
	 * Calls append directly on the ASY appender, which skips the logger level check and the
	 * threshold and filter checks that doAppend performs; ASY must be present on the root logger.
	 */
	public static final void propagateLogEvent( LoggingEvent event )
	{
		AsyncAppender appender =
			(AsyncAppender)lorrerioHierarchy.getRootLogger().getAppender( LORRERIO_ASYNCH_APPENDER );
		appender.append( event );
	}
	
	/**
	 * MessageId is present in the MDC only for this one event, so later events on the thread don't
	 * carry a stale id; any MessageId set earlier by a caller is removed as well.
	 */
	private static final void logMessageWithId(String FCQN, Logger lg, Level level, int msgId, String msg)
	{
		MDC.put(MSG_ID_KEY, msgId);
		lg.log( FCQN, level, msg, null );
		MDC.remove(MSG_ID_KEY);
	}
	
	/**
	 * Logs the nested message built from the given id messages under the primary message id.
	 * A pattern to log all fields should be like

	%d{yyyy-MM-dd HH:mm:ss,SSS}|%m|%p|%t|%X{ContainerName, ServiceName, ModelName}|%X{ContextId}|%X{MessageId}%n

	 * @param callerFCQN
	 * @param lg
	 * @param level
	 * @param primaryId
	 * @param messages
	 */
	public static void logNestedMessage( String callerFCQN ,Logger lg,Level level, 
										 int primaryId, IdMessage ... messages )
	{
		// Builds one message from all the IdMessages and logs it under primaryId.
		if( lg.isEnabledFor( level ) )
		{
			String msg = MessageFormatHelper.createNestedMessageforLogging( messages );
			logMessageWithId(FCQN, lg, level, primaryId, msg);		
		}
	}
	
	private static String getConcatedString(Object ... msgs)
	{
		return MessageFormatHelper.getConcatedString(msgs);
	}
	
	private static void configureLog4j()
	  throws FactoryConfigurationError
	{
		LogLog.debug(getConcatedString(FCQN,":Configuring client log4j "));
		URL url = LogHelper.class.getResource("/log/ClientConfig.xml");
		String decodedUrl = "";
		if(url != null)
		{
			LogLog.debug("Loading configuration directly from the classpath.");
			
			try 
			{
				decodedUrl = URLDecoder.decode(url.getPath(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(!url.getProtocol().equals("file"))
			{
				LogLog.warn(getConcatedString("The file 'ClientConfig.xml' is not on local file system. Changes in the file will not be changed at runtime!"));
				DOMConfigurator domConfig = new DOMConfigurator();
				domConfig.doConfigure(url, lorrerioHierarchy);
			}
			else
			{
				LogFileUpdator.configureAndWatch(decodedUrl, 5000, lorrerioHierarchy);
			}
			return;
		}
		
		DEFAULT_FILE_LOC = DEFAULT_FILE_LOC + LorrerioPropertyLoader.getLog4jClientConfigFile();		
		
		String setupPath = getConfigPath();
		if(setupPath != null)
		{
			LogLog.debug("Loading configuration from configpath.");
			String file = setupPath + "/log/ClientConfig.xml";
			url = LogHelper.class.getResource(DEFAULT_FILE_LOC);
			
			try
			{
				File configFile = new File(file);
				if(!configFile.exists())
				{
					LogLog.warn("No logs found at location '" + configFile + "', " +
							"Copying default log files from " + url + ".");
					LogLog.warn("Any changes made to this file will be reloaded dynamically.");
					try
					{
						configFile.getParentFile().mkdirs();
						configFile.createNewFile();
						copyFile(LogHelper.class.getResourceAsStream(DEFAULT_FILE_LOC), file);
					}
					catch(IOException ex)
					{
						LogLog.error("Could not copy default log files to " + file, ex);
					}
				
				}
				
				if(configFile.exists())
				{
					LogFileUpdator.configureAndWatch(file, 5000, lorrerioHierarchy);
					return;
				}
				else
					LogLog.error("Unable to create files at config path.");
			}
			catch(SecurityException ex)
			{
				LogLog.error("SecurityException while accessing log config file: " + file);
				LogLog.error("Check if file is present and security permissions are present to access it.");
			}
		}
		
		LogLog.warn("No Config Path could be used. Using default log config directly from the classpath.");
		
		url = LogHelper.class.getResource(DEFAULT_FILE_LOC);
		
		if(url != null)
		{
			try 
			{
				decodedUrl = URLDecoder.decode(url.getPath(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(!url.getProtocol().equals("file"))
			{
				LogLog.warn(getConcatedString("The file 'ClientConfig.xml' is not on local file system. Changes in the file will not be changed at runtime!"));
				DOMConfigurator domConfig = new DOMConfigurator();
				domConfig.doConfigure(url, lorrerioHierarchy);
			}
			else
			{
				LogFileUpdator.configureAndWatch(decodedUrl, 5000, lorrerioHierarchy);
			}
			return;
		}
		else
		{
			LogLog.error(getConcatedString(FCQN,":Could not find file for log4j configuration "));
		}
	}
	
	private static void copyFile(InputStream source, String destLoc) throws IOException
	{
		final int BYTE_BUF = 1024;

	    InputStream in = null;
	    OutputStream out = null;

	    try 
	    {
	      in = source;
	      out = new FileOutputStream(new File(destLoc));

	      byte[] buf = new byte[BYTE_BUF];
	      int len;
	      
	      while ( ( len = in.read(buf) ) > 0 ) 
	        out.write(buf, 0, len);
	     
	    } 
	    finally 
	    {
	      if ( in != null ) in.close();
	      if ( out != null ) out.close();
	    }
	}
	
	
	private static String getConfigPath()
	{
		final String DEFAULT_CONFIG_PATH = System.getProperty("user.home") + PATH_SEP + 
			"LorrerioTemp" + PATH_SEP + "LoggerConfig";
		String defFilePath = DEFAULT_CONFIG_PATH + 
			PATH_SEP + LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
		
		String configFileName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONFIGPATH");
		//check if the config path property exists
		if( configFileName == null || configFileName.length() == 0)
		{
			//not exists, so make it this as the default directory
			LogLog.debug("Config Path was not set. Using default config path: " + defFilePath);
			configFileName = defFilePath;
		}
		
		File configDir = new File(configFileName);
		boolean dirCreated = false;
		if(!configDir.exists())
		{
			LogLog.debug("CONFIGPATH: '" + configFileName + "', does not exist, creating it.");
			try
			{
				dirCreated = configDir.mkdirs();
			}
			catch(SecurityException ex)
			{
				if(defFilePath.equals(configFileName))
				{
					LogLog.warn("Could not create dir at '" + configFileName + "'.");
					return null;
				}
			}		
		}
		if(!dirCreated && !configDir.exists())
		{
			LogLog.warn("Could not create dir at '" + configFileName + "'.");
			//fall back to the default place
			configFileName = defFilePath;
			LogLog.warn("Using default CONFIG path: " + defFilePath);
			configDir = new File(configFileName);
			try
			{
				dirCreated = configDir.mkdirs();
			}
			catch(SecurityException ex)
			{
				LogLog.warn("Could not create dir at '" + configFileName + "'.");
				return null;					
			}
			
			if(!dirCreated && !configDir.exists())
			{
				LogLog.warn("Could not create dir at '" + configFileName + "'.");
				return null;
			}	
			else
			{
				return configFileName;
			}
		}
		else		
		{
			return configFileName;
		}
		
	}
	
	private static String getPrintStream( Object [] strs )
	{
		
		String message = MessageFormatHelper.getConcatedString( strs );
		// Checks index > 0, so a tab at position 0 alone is not replaced; otherwise every tab
		// becomes four spaces. Each call uses its own matcher made from the shared pattern.
		if( message.indexOf( "\t" ) > 0 )
		{
			message = tabMatcher.pattern().matcher( message ).replaceAll( "    " );
		}
		return message;
	}	

	/**
	 * The container key first gets locationId. For replicable containers of the listed components
	 * it is overwritten with locationId, a hyphen and the local host address; on
	 * UnknownHostException the plain locationId stays. The pushed frame keeps the unsuffixed
	 * locationId, so a restore recomputes the suffix.
	 */
	public static final void setMDC (	Object locationId, Object serviceName, 
										Object modelId, Object globalContextId, 
										Object userSessionId	 )
	{
		MDC.put( SERVICE_NAME_KEY, serviceName );
		MDC.put( MODEL_ID_KEY, modelId );
		MDC.put( CONTEXT_ID_KEY, globalContextId );
		MDC.put( USER_SESSION_ID, userSessionId );
		
		MDC.put( CONTANER_NAME_KEY, locationId );
		
		String componentInUse = ConfigDefaults.COMPONENT_IN_USE;
		/* START - For replicable containers of these components set <location_id>-<ip_address> for log purpose. */
		if("UOS".equalsIgnoreCase(componentInUse)
			|| "COLOCATED".equalsIgnoreCase(componentInUse)
			|| "PRESENTATION".equalsIgnoreCase(componentInUse)
			|| "WEBSERVICE".equalsIgnoreCase(componentInUse)
			|| "ADMIN_SERVER".equalsIgnoreCase(componentInUse))
		{
			String isReplicable = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IS_CONTAINER_REPLICABLE");
			if(isReplicable != null && "true".equalsIgnoreCase(isReplicable.trim()))		
			{
				try 
				{
					MDC.put( CONTANER_NAME_KEY, locationId + "-" + InetAddress.getLocalHost().getHostAddress());
				} 
				catch (UnknownHostException ex) 
				{
					ex.printStackTrace();
				}
			}
		}
		/* END - For replicable containers of these components set <location_id>-<ip_address> for log purpose. */
		
		final Object [] mdcObjArray = new Object[5];
		mdcObjArray[0] = locationId;
		mdcObjArray[1] = serviceName;
		mdcObjArray[2] = modelId;
		mdcObjArray[3] = globalContextId;
		mdcObjArray[4] = userSessionId;
		
		// Each thread gets its own stack the first time it sets MDC context.
		Stack<Object[]> mdcStack = activeThread.get();
		if( mdcStack == null )
		{
			mdcStack = new Stack<Object[]>();
			activeThread.set( mdcStack );
		}
		mdcStack.push( mdcObjArray );
	}
	
	/**
	 * Does nothing when getGc() is null, and then no frame is pushed, so a paired unsetMDC would
	 * pop an outer frame. The session id takes the form user@role, for example "u1@r1".
	 */
	public static void setMDC(String containerName, String serviceName, String modelName, UserConnectionInfo userConnectionInfo) 
	{
		if(userConnectionInfo.getGc() != null)
		{
			LogHelper.setMDC(containerName, 
				serviceName,
				modelName, 
				userConnectionInfo.getGc().getSessionKey(),
				userConnectionInfo.getUserName()+"@"+userConnectionInfo.getRoleName());
		}
	}
	
	/**
	 * Changes only the context and session keys, leaving container, service and model as the
	 * enclosing setMDC left them.
	 */
	public static void setMDC(UserConnectionInfo userConnectionInfo) 
	{
		if(userConnectionInfo.getGc() != null)
		{
			Integer globalContextId = userConnectionInfo.getGc().getSessionKey();
			String userSessionId = userConnectionInfo.getUserName()+"@"+userConnectionInfo.getRoleName();
			setMDC(globalContextId, userSessionId);
		}
	}
	
	/**
	 * Pushes a two-value frame. unsetMDC uses this length to tell it from a full frame and
	 * overlays it on the nearest full frame below it.
	 */
	public static final void setMDC ( Object globalContextId, Object userSessionId )
	{
		MDC.put( CONTEXT_ID_KEY, globalContextId );
		MDC.put( USER_SESSION_ID, userSessionId );
		final Object [] mdcObjArray = new Object[2];
		mdcObjArray[0] = globalContextId;
		mdcObjArray[1] = userSessionId;
		Stack<Object[]> mdcStack = activeThread.get();
		if( mdcStack == null )
		{
			mdcStack = new Stack<Object[]>();
			activeThread.set( mdcStack );
		}
		mdcStack.push( mdcObjArray );
	}
	
	/**
	 * This method sets the MDC with Context Id being the Global Context Id and user 
	 * session id being the user session id.
	 * 
	 * The container name is taken from the cached CONTAINER_NAME system property, and the
	 * service name & model name are derived from the component in use.
	 * 
	 * @param globalContextId Global Context Id
	 * @param userSessionId User session id
	 */
	public static void setComponentMDC( Object globalContextId, Object userSessionId )
	{
		String serviceName, modelName;
		String componentInUse = ConfigDefaults.COMPONENT_IN_USE;
		
		if("WEBSERVICE".equalsIgnoreCase(componentInUse))
		{
			serviceName = "WEBSERVICES";
			modelName = "WEBSERVICE_MODEL";
		}
		else if("WORKFLOW_ENTITY_SERVER".equalsIgnoreCase(componentInUse))
		{
			serviceName = "WorkflowEntity";
			modelName = "WORKFLOW_MODEL";
		}
		else if("ENTITY_ADMIN".equalsIgnoreCase(componentInUse))
		{
			serviceName = "EntityAdmin";
			modelName = "ENTITY_ADMIN_MODEL";
		}
		else if("UOS".equalsIgnoreCase(componentInUse) 
			|| "COLOCATED".equalsIgnoreCase(componentInUse))
		{
			serviceName = "WorkspaceService";
			modelName = "WorkspaceModel";
		}
		else
		{
			serviceName = componentInUse;
			modelName = componentInUse;
		}
		
		String containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
		setMDC(containerName, serviceName, modelName, globalContextId, userSessionId);
	}
	
	/**
	 * Writes the keys without pushing a frame, so an unsetMDC after it pops whatever frame was
	 * already on the stack. The parameter order puts userSessionId before contextId.
	 */
	public static final void setDefaultMDC ( String containerName, String serviceName, String modelId, String userSessionId, String contextId )
	{
		MDC.put( SERVICE_NAME_KEY, serviceName );
		MDC.put( MODEL_ID_KEY, modelId );
		MDC.put( USER_SESSION_ID, userSessionId );
		MDC.put( CONTEXT_ID_KEY, contextId );
		MDC.put( CONTANER_NAME_KEY, containerName );
	}
	
	/**
	 * With suffix "X" and location "L1" this sets service X_DEF_SERV, model X_DEF_MODEL, context
	 * "L1:X_DEF_CNTX" and session X_DEF_USR_SESSION, and pushes that frame.
	 */
	public static final void setDefaultMDC ( String suffix )
	{
		String locationId = Container.getContainerLocationId();
		setMDC(Container.getContainerLocationId(), suffix + "_DEF_SERV", 
			 suffix + "_DEF_MODEL", locationId + ":" + suffix + "_DEF_CNTX",
			  suffix +"_DEF_USR_SESSION" );
		  
	}
	
	/**
	 * Same default service and model names, but with caller-supplied context and session values.
	 */
	public static final void setDefaultMDC ( String suffix, Object globalContextId, Object userSessionId )
	{
		String locationId = Container.getContainerLocationId();
		setMDC( Container.getContainerLocationId(), suffix + "_DEF_SERV", 
			 suffix + "_DEF_MODEL", globalContextId, userSessionId );
	}
	
	/**
	 * Clears all keys, including the audit-only ones, then drops the current frame. If an outer
	 * frame remains, it is popped and re-applied through setMDC, which pushes it back. Example:
	 * with stack [F5, F2a, F2b], F2b is dropped. F2a is popped, F5 is re-applied and its pushed
	 * copy popped, then F2a is re-applied. The stack ends as [F5, F2a], with context and session
	 * keys from F2a and the rest from F5. EventType, RoleName and LoginTime are never restored.
	 */
	public static final void unsetMDC()
	{
		MDC.remove( CONTEXT_ID_KEY );
		MDC.remove( CONTANER_NAME_KEY );
		MDC.remove( MODEL_ID_KEY );
		MDC.remove( SERVICE_NAME_KEY );
		MDC.remove( USER_SESSION_ID );
		MDC.remove( "RoleName" );
		MDC.remove( "EventType" );
		MDC.remove( "LoginTime" );
		Stack<Object[]> mdcStack = activeThread.get();
		if(mdcStack != null)
		{
			if(mdcStack.isEmpty())
				activeThread.remove();
			else
			{
				mdcStack.pop();
				if(mdcStack.isEmpty())
					activeThread.remove();
				else
				{
					Object [] mdcObjArray = mdcStack.pop();
					if(mdcObjArray.length == 5)
						setMDC( mdcObjArray[0], mdcObjArray [1], mdcObjArray[2], mdcObjArray[3], mdcObjArray[4] );
					else if(mdcObjArray.length == 2)
					{
						// Searches downward for the nearest full frame; the pop removes the copy
						// that setMDC just pushed, not the frame at index i.
						for(int i = mdcStack.size() - 1; i >= 0; i--)
						{
							Object [] outer = mdcStack.get(i);
							if(outer.length == 5)
							{
								setMDC( outer[0], outer[1], outer[2], outer[3], outer[4] );
								mdcStack.pop();
								break;
							}
						}
						setMDC( mdcObjArray[0], mdcObjArray[1]);
					}
				}
			}
		}
	}
	
	/**
	 * Checks the MDC snapshot carried by the event instead of the current thread's MDC.
	 */
	public static final void verifyMDC( LoggingEvent event )
	{
		Object contName = event.getMDC( CONTANER_NAME_KEY );
		verifyMDC(contName);
	}
	
	public static final void verifyMDC()
	{
		Object contName = MDC.get( CONTANER_NAME_KEY );
		verifyMDC(contName);
	}
		
	/**
	 * A null or blank container name is logged at debug and printed to stderr, then thrown as a
	 * RuntimeException.
	 */
	private static void verifyMDC( Object contName)
	{
		if(contName == null || "".equals(contName.toString().trim()))
		{
			debug( getLogger( FCQN ), "Unable to find MDC" );
			RuntimeException ex = new RuntimeException("Unable to find MDC");
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Converts the common exception type to the framework's Java exception and logs it as a WARN
	 * line plus a debug-only stack trace.
	 */
	public static void printDebugTrace( Logger lg, com.lorrerio.common.exceptions.UserException exc )
	{
		UserException ue = 
			ExceptionConversionHelper.convertToJavaException( exc );
		printDebugTrace( lg, ue );
	}
	
	public static void printDebugTrace( Logger lg, ResourceNotAvailableException exc )
	{
		com.lorrerio.framework.exceptions.ResourceNotAvailableException re = 
			ExceptionConversionHelper.convertToJavaException( exc );
		printDebugTrace( lg, re );
	}
	
	public static void printDebugTrace( Logger lg, BadInputParamException exc )
	{
		com.lorrerio.framework.exceptions.BadInputParamException be = 
			ExceptionConversionHelper.convertToJavaException( exc );
		printDebugTrace( lg, be );
	}
	
	/**
	 * Converts the common exception type to the framework's Java exception and logs it at ERROR
	 * with its stack trace.
	 */
	public static void printErrorTrace( Logger lg, com.lorrerio.common.exceptions.UserException exc )
	{
		UserException ue = 
			ExceptionConversionHelper.convertToJavaException( exc );
		printErrorTrace( lg, ue );
	}
	
	public static void printErrorTrace( Logger lg, ResourceNotAvailableException exc )
	{
		com.lorrerio.framework.exceptions.ResourceNotAvailableException re = 
			ExceptionConversionHelper.convertToJavaException( exc );
		printErrorTrace( lg, re );
	}
	
	public static void printErrorTrace( Logger lg, BadInputParamException exc )
	{
		com.lorrerio.framework.exceptions.BadInputParamException be = 
			ExceptionConversionHelper.convertToJavaException( exc );
		printErrorTrace( lg, be );
	}
	
	
	////////////////////////////////////////
	//							
	//   Regular getters/setters
	//
	///////////////////////////////////////
	
	public static Logger getLogger( Class c )
	{
		// Loggers come from the private hierarchy, which returns the same instance for the same
		// name.
		return lorrerioHierarchy.getLogger( c.getName() );
	}
	
	public static Logger getLogger( String category )
	{
		return lorrerioHierarchy.getLogger( category );
	}
	
	/**
	 * Looks only at appenders attached directly to the root logger; returns null when the name is
	 * not found.
	 */
	public static Appender getAppender( String appenderName )
	{
		return lorrerioHierarchy.getRootLogger().getAppender( appenderName );
	}
	
	/////////////////////////////////////////////
	//
	//       Simplified public methods
	//
	/////////////////////////////////////////////
	
	public static void debug( Logger lg, Object ... strs)
	{
		// Uses this class's FCQN as the caller, so location info points at the code that called
		// this method.
		LogHelper.debug( FCQN, lg, strs );
	}
	
	public static void info( Logger lg, int msgId, Object ... params )
	{
		log( FCQN, lg, Level.INFO, msgId, params );
	}
	
	public static void warn( Logger lg, int msgId, Object ... params )
	{
		log( FCQN, lg, Level.WARN, msgId, params );
	}
	
	public static void error( Logger lg, int msgId, Object ... params )
	{
		log( FCQN, lg, Level.ERROR, msgId, params );
	}
	
	/**
	 * Logs at the custom AUDIT level only when a handler is registered and reports audit logging
	 * on. With no handler a warning goes to log4j's internal log; with the handler turned off the
	 * message is dropped silently.
	 */
	public static void audit( Logger lg, int msgId, Object ... params )
	{
		if(logHandler!=null)
		{
			if(logHandler.getAuditLogStatus())
				log( FCQN, lg, AuditLogLevel.AUDIT, msgId, params );
		}
		else
		{
			LogLog.warn("CustomLoggingHandler is not initialized. So cannot log Audit level messages");
		}
	}
	
	/**
	 * Same gating as the other audit overload, but the message is prefixed with the user name
	 * through logAuditRecord.
	 */
	public static void audit( Logger lg, String userName, String roleName,
							  int msgId, Object ... params )
	{
		if(logHandler!=null)
		{
			if(logHandler.getAuditLogStatus())
				logAuditRecord( FCQN, lg, AuditLogLevel.AUDIT, userName, roleName, msgId, params );
		}
		else
		{
			LogLog.warn("CustomLoggingHandler is not initialized. So cannot log Audit level messages");
		}
	}
	
	/**
	 * Logs the exception to the logger, along with the entire stack trace. 
	 * 
	 * @param lg	Logger to use for logging.
     * @param exc	the exception/throwable object to debug.	
	 */
	public static void printErrorTrace( Logger lg, Throwable exc )
	{
		// The ERROR line with exc.toString() comes first, followed by a second ERROR event that
		// carries the full stack trace.
		lg.log( FCQN, Level.ERROR, exc.toString(), null );
		lg.error( null, exc );
	}
	
	/**
	 * Function to check whether a particular logger is loggable for an
	 * particular level.
	 * 
	 * @param lg logger to use
	 * @param level   Level at which it will be logged.
	 * @return true if the logger is enabled for the level
	 */
	public static boolean isLevelEnabled(Logger lg, Level level)
	{
		return lg.isEnabledFor(level);
	}
	
	/////////////////////////////////////////////
	//
	//   Audit logging specific MDC methods
	//
	/////////////////////////////////////////////
	
	public static void setMDC( Object locationId, Object serviceName,
			   Object modelId, Object globalContextId, 
			   Object userSessionId, int eventType )
	{
		// These audit overloads add EventType, RoleName and LoginTime to the MDC but not to the
		// pushed frame, so unsetMDC clears them and never restores them for an outer frame.
		setMDC( locationId, serviceName, modelId, globalContextId, userSessionId );
		MDC.put( "EventType", eventType );
	}
	
	public static void setMDC( Object locationId, Object serviceName,
							   Object modelId, Object globalContextId, 
							   Object userSessionId, int eventType, String roleName )
	{
		setMDC( locationId, serviceName, modelId, globalContextId, userSessionId, eventType );
		MDC.put( "RoleName", roleName );
	}
	
	public static void setMDC( Object locationId, Object serviceName,
							   Object modelId, Object globalContextId, 
							   Object userSessionId, int eventType, String roleName,
							   Timestamp loginTime )
	{
		setMDC( locationId, serviceName, modelId, globalContextId, userSessionId, eventType, roleName );
		MDC.put( "LoginTime", loginTime );
	}
	/**
	 * Private constructor: the class is used only through its static members.
	 */
	private LogHelper()
	{
		
	}
	
	/**
	 * A second call is detected by the null field and only warns. Any file watcher started by
	 * configureAndWatch is stopped before the hierarchy closes its appenders. Afterwards every
	 * method that uses the hierarchy field fails, so this must be the last logging call.
	 */
	public static void shutdown()
	{
		if( lorrerioHierarchy == null )
		{
			LogLog.warn("The Shutdown method was called twice on the LogHelper.");
			return;
		}
		
		//Stop the log file update mechanism if it was started.
		if(LogFileUpdator.isInitialized())
			LogFileUpdator.stopUpdating();
		
		lorrerioHierarchy.shutdown();
		lorrerioHierarchy = null;
	}
	
	/**
	 * 
	 * @param message <code>JavaMessage</code> The message to route to the remote logger.
	 * @param containerName <code>String</code> the container name.
	 */
	public static void logJavaMessageToLogger( JavaMessage message, String containerName )
	{
		//If The Central Logging Appender is connected. 
		LogLog.debug("Routing Web server message via UOS");
		final AsyncAppender appender =
			(AsyncAppender)lorrerioHierarchy.getRootLogger().getAppender( LORRERIO_ASYNCH_APPENDER );
		if( appender != null )
		{
			LorrerioRemoteLoggingAppender lorrerioAppender =
				(LorrerioRemoteLoggingAppender)appender.getAppender(LORRERIO_REMOTE_APPENDER);
			lorrerioAppender.logJavaMessage(message, containerName);
		}
	}
	
	/**
	 * 
	 * @param logInfo <code>BasicLogInfo</code> The standard log information.
	 * @param clasName <code>String</code> the calling class name.
	 * @param data <code>ExceptionData</code> The corresponding exception data.
	 * @param containerName <code>String</code> the container name.
	 */
	public static void logJavaExceptionToLogger( 	BasicLogInfo logInfo, String clasName, 
										 			ExceptionData data, String containerName )
	{
		//If The Central Logging Appender is connected. 
		LogLog.debug("Routing Web server message via UOS");
		final AsyncAppender appender =
			(AsyncAppender)lorrerioHierarchy.getRootLogger().getAppender( LORRERIO_ASYNCH_APPENDER );
		if( appender != null )
		{
			LorrerioRemoteLoggingAppender lorrerioAppender =
				(LorrerioRemoteLoggingAppender)appender.getAppender(LORRERIO_REMOTE_APPENDER);
			lorrerioAppender.logJavaException(logInfo, clasName, data, containerName);
		}
	}
	
	/**
	 * Resolved by Class.getResource: a path without a leading "/" is relative to this class's
	 * package, and null is returned when the resource is not found.
	 */
	public static URL getImageSrc(String imagepath)
	{
		URL image = LogHelper.class.getResource(imagepath);
		return image;
	}
	
	/**
	 * Placeholder values so layouts using %X have something to print before any real context
	 * exists; they are put straight into the MDC and not pushed as a frame.
	 */
	public static final void setMDCBeforeConfiguration()
	{
		MDC.put( SERVICE_NAME_KEY, "STARTUP_DEF_SERV" );
		MDC.put( MODEL_ID_KEY, "STARTUP_DEF_MODEL" );
		MDC.put( CONTEXT_ID_KEY, "STARTUP_DEF_CNTX" );
		MDC.put( USER_SESSION_ID, "STARTUP_DEF_USR_SESSION" );
		MDC.put( CONTANER_NAME_KEY, "STARTUP_DEF" );
	}
	/**
	 * True only when a handler is registered and it reports audit logging on; a missing handler
	 * also writes a warning to log4j's internal log.
	 */
	public static boolean getAuditLogStatus()
	{
		if(logHandler!=null)
		{
			if(logHandler.getAuditLogStatus())
				return true;
		}
		else
		{
			LogLog.warn("CustomLoggingHandler is not initialized");
		}
		return false;
	}
	
	
	/**
	 * This method returns a new pattern where there will be timezone corresponding to 'GMT
	 * 
	 * 
	 * @param pattern Existing pattern to check
	 * @param timezone the timezone name
	 * @return the converted pattern
	 */
	public static String getConvertedPatternForTimeZone(String pattern, String timezone)
	{		
		if(pattern.indexOf("GMT") > 0)
			return pattern;
		final String newPattern = pattern.replaceAll("\\%d\\{([^\\{\\}]*)\\}([ ]*[^\\{]*)", "%d{$1 'GMT'Z}  $2");
		return newPattern;		
	}
}
