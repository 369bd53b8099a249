package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.UserException;

import java.io.File;

import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;

public class LorrerioReportingFrameworkFileAppender extends
		AbstractLorrerioRollingFileAppender {


	private String filename;

	
	@Override
	public void setThreshold(Priority pri) {
		// The file name is derived from the threshold, e.g. INFO gives
		// LorrerioReportingFramework_INFO.log, so each threshold change moves the output file.
		filename = "LorrerioReportingFramework_" + pri.toString() + ".log";
		// setFile runs before setThreshold because the file name depends on the new level.
		super.setFile(getFilePath());
		super.setThreshold(pri);
	}
	
    private String getFilePath() {

        // keep internal logging on while the path is resolved
        LogLog.setInternalDebugging(true);

        String path = null;


        try {
            // Unlike the stack trace appender, this always reads the container-scoped value, even
            // when CONTAINER_NAME is not cached.
            path = PropertyReader.getPropertyValue(LorrerioPropertyLoader.getCachedProperty(
                "SystemProperty", "CONTAINER_NAME"), "LOG_LOCATION");
            if ("".equals(path))
                path = PropertyReader.getPropertyValue("", "LOG_LOCATION");
        } catch (UserException e) {
            LogLog.error("Cannot get LOG_LOCATION from Control Configuration", e);
        }

        if (path != null)
        {
            path = getExpandedLogPath(path);
            File lorrerioDir = new File(path);
            if (!lorrerioDir.exists() || !lorrerioDir.canWrite())
            {
                System.out
                    .println("Log Location configured in Control Configuration does not exist or is not writable.\nLogging to default location "
                        + LorrerioPropertyLoader.getLogFileLocation());
                path = "";
            }
        }
        
        if (path == null || path.equals(""))
        {
            // Neigher container level, nor global level
            // path is availabe. So use default path.
            
            path = LorrerioPropertyLoader.getLogFileLocation();
        }

        // Adds a trailing separator when missing; an empty default location would make charAt
        // throw.
        if (!(path.charAt(path.length() - 1) + "").equals(File.separator)) {
            // path does not end with a file seperator, so add one
            path = path + "" + File.separator;
        }

        LogLog.setInternalDebugging(false);

        return path + filename;
   }
}
