package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.logging.BasicLogInfo;
import com.lorrerio.logging.JavaMessage;
import com.lorrerio.logging.LogLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Level;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * For converting the log4j {@link org.apache.log4j.spi.LoggingEvent LoggingEvent}
 * to corba logging objects and {@link com.lorrerio.logging.LogLevel}
 * 
 */
public class CORBAObjectConverter 
{

	/**
	 * Creates the BasicLogInfo object from LoggingEvent
	 * @param event
	 */
	public static BasicLogInfo getBasicLogInfo(LoggingEvent event)
	{
		long timestamp = event.timeStamp;
		String categoryName = event.getLoggerName();
		String threadId = event.getThreadName();
		Object contextIdObj = event.getMDC("ContextId");
		String contextId = ""; 
		if(contextIdObj!=null)
			contextId = contextIdObj.toString();
		String modelName = "";
		if(event.getMDC("ModelName")!=null)
			modelName = (String)event.getMDC("ModelName");
		String serviceName = "";
		if(event.getMDC("ServiceName")!=null)
			serviceName = (String)event.getMDC("ServiceName");
		int lineNumber = 0;
		String fileName = "";
		LocationInfo info = event.getLocationInformation();
		if(info!=null)
		{
			try
			{
				// log4j reports "?" when the line is unknown; that fails parsing and leaves the
				// line number at 0.
				lineNumber = Integer.parseInt(info.getLineNumber());
			}
			catch(NumberFormatException ex)
			{
				LogLog.error("Got incorrect line number");
			}
			fileName = info.getFileName();
		}
		Level level = event.getLevel();
		// A null level, or any level not listed below, maps to VIS_INFO.
		LogLevel logLevel = LogLevel.VIS_INFO;
		if(level!=null)
		{
			int intLevel = level.toInt();
			switch(intLevel)
			{
				case Level.DEBUG_INT:
					logLevel = LogLevel.VIS_DEBUG;
					break;
				case Level.INFO_INT:
					logLevel = LogLevel.VIS_INFO;
					break;
				case Level.WARN_INT:
					logLevel = LogLevel.VIS_WARN;
					break;
				case Level.ERROR_INT:
					logLevel = LogLevel.VIS_ERR;
					break;
				case Level.FATAL_INT:
					// FATAL is split by its syslog value: 1 maps to VIS_AUDIT, any other value to
					// VIS_FATAL.
					int i = level.getSyslogEquivalent();
					// Fatal levels with syslog equivalent 1 are audit messages
					if(i==1) {
						logLevel = LogLevel.VIS_AUDIT;
					} else {
						logLevel = LogLevel.VIS_FATAL;
					}
					break;
				default:
					LogLog.error("Got invalid level");
			}
		}
		Object sessionIdObj = event.getMDC("UserSessionId");
		String userSessionId = ""; 
		if(sessionIdObj!=null)
			userSessionId = sessionIdObj.toString();
		return new BasicLogInfo(timestamp,categoryName,threadId,
				contextId,modelName,serviceName,lineNumber,fileName,logLevel,userSessionId);
	}
	
	/**
	 * Gets the corba object JavaMessage from LoggingEvent
	 * @param logInfo
	 * @param event
	 * @return the message built from the event
	 */
	public static JavaMessage getJavaMessage(BasicLogInfo logInfo,LoggingEvent event)
	{
		int msgId = 0;
		try
		{
			// A MessageId that is not an Integer fails the cast and leaves the id at 0.
			if(event.getMDC("MessageId")!=null && !"".equals(event.getMDC("MessageId")))
				msgId = (Integer)event.getMDC("MessageId");
		}
		catch(ClassCastException ex)
		{
			LogLog.error("Got invalid message id");
		}
		String strMessage = "";
		if(event.getMessage()!=null)
			strMessage = event.getMessage().toString();
		JavaMessage message = new JavaMessage(msgId,strMessage,logInfo);
		return message;
	}
	
	/**
	 * Gets the Container name for logging.
	 * If the container is replicable then container name will have host address appended
	 * with its name
	 * 
	 *@return container name
	 */
	public static String getContainerNameForLogging()
	{
		String containerName = "";
		String isReplicable = null;
		String componentInUse = ConfigDefaults.COMPONENT_IN_USE;
		// Only these components read IS_CONTAINER_REPLICABLE; all others use the plain container
		// name.
		if("UOS".equalsIgnoreCase(componentInUse) || "COLOCATED".equalsIgnoreCase(componentInUse)
				|| "PRESENTATION".equalsIgnoreCase(componentInUse) || "WEBSERVICE".equalsIgnoreCase(componentInUse)
				|| "ADMIN_SERVER".equalsIgnoreCase(componentInUse))
		{
			isReplicable = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IS_CONTAINER_REPLICABLE");
		}
		if(isReplicable!=null && "true".equalsIgnoreCase(isReplicable.trim()))
		{
			try
			{
				containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME")
					+"-"+InetAddress.getLocalHost().getHostAddress();
			}
			catch(UnknownHostException ex)
			{
				// On failure the name stays empty rather than falling back to the plain container
				// name.
				LogLog.warn("Could not get host address. Container name will not get printed in remote log file");
			}
		}
		else
		{
			containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
		}
		return containerName;
	}
}
