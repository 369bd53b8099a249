package com.lorrerio.services.logging.dist;

import com.lorrerio.Framework.Control.ContainerLogInfo;
import com.lorrerio.Framework.Control.LOGTYPE;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;

/**
* This class provides interface to log files
*/
public class LorrerioFileAppender extends AbstractLorrerioRollingFileAppender
{
    public static final String getFilePath()
    {
		LogLog.setInternalDebugging(true);
		String path = null;
		 try
		 {
			 path = PropertyReader.getPropertyValue(LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME"), "LOG_LOCATION");
			 // The container-specific LOG_LOCATION takes priority; an empty value falls back to
			 // the global one.
			 if(path.equals(""))
				 path = PropertyReader.getPropertyValue("", "LOG_LOCATION");
		 }
		 catch(Exception e)
		 {
			LogLog.error("Exception occurred while fetching LOG_LOCATION from Control Configuration.");
		 }

		 if(path!=null && !path.equals(""))
		 {
			 path = getExpandedLogPath(path);
			 File lorrerioDir = new File(path);
			if(!lorrerioDir.exists() || !lorrerioDir.canWrite()) {
				System.out.println("Log Location configured in Control Configuration does not exist or not writable.\nLogging to default location "+LorrerioPropertyLoader.getLogFileLocation());
				path = "";
			}
		 }
		 if(path==null || path.equals(""))
		 {
			 //Set the path of the default file location of control configuration
			path = LorrerioPropertyLoader.getLogFileLocation();
		 }
		 // An empty default location would make this throw StringIndexOutOfBoundsException.
		 String pathLastCh = path.charAt(path.length()-1)+"";
		 if(!pathLastCh.equals(File.separator+""))
			 path = path + File.separator+"";
		 String containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
		 String fileName = "Lorrerio" + containerName+".log";
		 // Has a side effect: each call sends the log layout to the control service.
		 sendCentralLoggerLogInformation(containerName,path,fileName);
		 LogLog.setInternalDebugging(false);
		 return path;
   }
    
    /**
	 * Creates the information necessary for central logger to copy logs to local file.
	 * This information includes path of the log file, the local log files, tag of log types
	 * for central logger and log file name.
	 *  
	 * @param path 
	 * @param fileName
	 */
	private static void sendCentralLoggerLogInformation(String containerName, String path, String fileName)
	{
		try
		{
			path = removeFileSeperatorAtEnd(path);
			ContainerLogInfo logInfo = new ContainerLogInfo(containerName,
					new LOGTYPE[]{LOGTYPE.LocalLogs, LOGTYPE.CentralLogs, LOGTYPE.ExceptionTrace, LOGTYPE.SessionInfo},
					new String[] {path,path,path,path},
					new String[] {fileName,"LorrerioSystem.log",
						"LorrerioDebugStackTrace.log","LorrerioUsers.log"});
			ContainerHelper.getControlService().SetLogInformation(logInfo);
		}
		catch (Throwable ct) 
		{
			LogLog.error("Cannot send log information to Control Service");
			ct.printStackTrace();
		}
	}
	
	/**
	 * Removes the file seperator from last of the directory path
	 * 
	 * @param path
	 * @return path without file seperator
	 */
	private static String removeFileSeperatorAtEnd(String path)
	{
		if(path!=null)
		{
			String lastChar = path.charAt(path.length()-1)+"";
			if(File.separator.equals(lastChar))
			{
				// A path made only of a separator becomes an empty string.
				if(path.length() >= 2)
					path = path.substring(0, path.length()-1);
				else
					path = "";
			}
		}
		return path;
	}
	/**
	 * The constructor for the LorrerioFileAppender Class
	 */
	public LorrerioFileAppender() throws IOException
	{
		
		// getFilePath returns the directory ending in a separator, so the name is appended
		// straight after it, e.g. ".../LorrerioC1.log".
		super(new LorrerioLogLayout(),getFilePath()+"Lorrerio" + LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME")+".log");
		
	}


	@Override
	/**
	 * 
	 * Overriding the setThreshold so that the threshold cannot be set above the error level
	 * 
	 */
	public void setThreshold(Priority threshold) {
		if(threshold.toInt() > Level.ERROR_INT) {
			LogLog.warn( "LorrerioAppender:Setting pririty for remote appender above error level is not allowed, setting it to error level!");
			super.setThreshold(Level.ERROR);
		} else {
			super.setThreshold(threshold);
		}
	}
	/**
	 * Sets file name
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName)
	{
     // The directory is recomputed on every call, which also resends the log information to the
     // control service.
     super.setFile(getFilePath()+fileName+"");
	}
	
	 /**
   * This method is overridden so that users cannot specify location of log files.
   * Use setFileName instead.
   *  
   */
  public void setFile(String name) {
  	// Ignores the argument on purpose; the file path is set only through the constructor or
  	// setFileName.
  	LogLog.debug("ERROR: LorrerioFileAppender.java: User cannot specify file path. User can specify only file name. Default file path for log files is"+LorrerioPropertyLoader.getLogFileLocation());
  }  
}
