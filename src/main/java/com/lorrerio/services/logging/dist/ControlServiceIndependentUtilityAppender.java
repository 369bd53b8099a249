package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.io.File;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
* This class is used to configure appender to write utility log file to default log location
*/
public class ControlServiceIndependentUtilityAppender extends RollingFileAppender
{

	/**
	 * Constructor.
	 * 
	 */
	public ControlServiceIndependentUtilityAppender()
	{
		super();
		String fileName = null;
		boolean exists = true;
		// The LOG_LOCATION system property is used only when it names an existing, writable path;
		// otherwise the default location is used.
		String logLocation = System.getProperty("LOG_LOCATION");
		if(logLocation!=null && !logLocation.equals(""))
		{
			File logFile = new File(logLocation);
			if(!logFile.exists() || !logFile.canWrite()) {
				exists = false;
			}
		} else {
			exists = false;
		}
		if(!exists) {			
			logLocation = LorrerioPropertyLoader.getLogFileLocation();
			System.out.println("Log Location configured in Control Configuration does not exist or not writable.\nLogging to default location "+logLocation);
		}
		// LOG_FILE_NAME falls back to the default file name when unset or empty.
		fileName = System.getProperty("LOG_FILE_NAME");
		if((fileName)==null||(fileName.equals("")))
			{
				fileName = LorrerioPropertyLoader.getFileName();
				System.out.println("Default log File Name : "+fileName);
		}
		logLocation=logLocation +File.separator +fileName;
		LogLog.debug("Log file is created at "+logLocation);
		setFile(logLocation);
		LogLog.setInternalDebugging(false);
	}
	
	/** 
	 * Sets the file where the log messages go.
	 * 
	 * @param file Name of the file where the log messages go
	 */
	public void setFile(String file)
	{
		super.setFile(file);
	}

}
