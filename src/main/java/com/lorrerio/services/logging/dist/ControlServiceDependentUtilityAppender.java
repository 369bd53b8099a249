package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.UserException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.helpers.LogLog;

/**
* This class is used to configure appender to write utility log file to default log location
*/
public class ControlServiceDependentUtilityAppender extends AbstractLorrerioRollingFileAppender
{
	/**
	 * Fixed when the class loads, from the component in use, e.g. "UOS.log".
	 */
	private static final String logFileName = ConfigDefaults.COMPONENT_IN_USE+".log";
 
	/**
	 * Builds the log file path: the LOG_LOCATION read from control, expanded, or the default
	 * location when that is missing or not a writable directory, followed by the component file
	 * name.
	 */
	private static String getFilePath()
	{
		// Internal debugging stays on so LogLog messages show during setup; it is turned off
		// before returning.
		LogLog.setInternalDebugging(true);
		String filePath = null;
		try
		{
			// read the property value from control service and set the path of the file
			filePath = PropertyReader.getPropertyValue("", "LOG_LOCATION");
		}
		catch (UserException userEx)
		{
			LogLog.error("Exception occurred while fetching LOG_LOCATION from Control Service.");
			userEx.printStackTrace();
		}
		File lorrerioDir = null;
		if(filePath != null && !filePath.equals(""))
		{
			filePath = getExpandedLogPath(filePath);
			lorrerioDir = new File(filePath);
		}
		if(filePath == null || lorrerioDir == null || !lorrerioDir.exists() || !lorrerioDir.canWrite())
		{
			//Set the path of the default file location of control configuration
			String defaultLogFileLocation = LorrerioPropertyLoader.getLogFileLocation();;
			System.out.println("LOG_LOCATION specified in Control Configuration does not exist or it is not writable.\nLogging to default location: "+defaultLogFileLocation);
			filePath = defaultLogFileLocation;
		}
		// Ensures exactly one separator sits between the directory and the file name.
		if(!filePath.endsWith(File.separator))
		{
			filePath = filePath + File.separator;
		}
		filePath = filePath + logFileName;
		
		LogLog.setInternalDebugging(false);
		return filePath;
	}
	
	/**
	 * Constructor.
	 * 
	 */
	public ControlServiceDependentUtilityAppender() throws IOException
	{
		super(new LorrerioDefaultLogLayout(),getFilePath());
	}
}
