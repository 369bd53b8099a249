package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.UserException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;

/**
 * This is a customized version of File appender that logs stack trace to different file
 */
public class LorrerioLocalStackTraceAppender extends
    AbstractLorrerioRollingFileAppender {


    /**
     * Fixed file name; getFilePath appends it to the resolved log directory.
     */
    private static final String filename = "LorrerioLocalStackTrace.log";

    /**
     * The path is resolved once, in a static call, before the superclass is built, so the file
     * location cannot change without a new appender.
     */
    public LorrerioLocalStackTraceAppender() throws IOException {
        super(new LorrerioDefaultLogLayout(), getFilePath());
    }

    
    /**
     * @return the configured log location, or null if it cannot be read
     */
    private static String getLogLocation() {
        
        String path = null;
        
        try {
            // A container-specific LOG_LOCATION takes precedence; the system-wide property is read
            // only when no CONTAINER_NAME is cached.
            if (LorrerioPropertyLoader.getCachedProperty(
                "SystemProperty", "CONTAINER_NAME") != null) {
                path = PropertyReader.getPropertyValue(LorrerioPropertyLoader.getCachedProperty(
                    "SystemProperty", "CONTAINER_NAME"), "LOG_LOCATION");
            } else {
                path = LorrerioPropertyLoader.getCachedProperty(
                    "SystemProperty", "LOG_LOCATION");
            }
            
            // An empty value falls back to the global LOG_LOCATION under an empty container key; a
            // null value skips this and stays null.
            if ("".equals(path))
            {
                path = PropertyReader.getPropertyValue("", "LOG_LOCATION");
            }
        } catch (UserException e) {
            // On failure path stays null, so getFilePath falls back to the default location rather
            // than failing construction.
            LogLog.error("Cannot get LOG_LOCATION from Control Configuration", e);
        }

        return path;
    }

    /**
     * @return full path of the stack trace log file
     */
    private static String getFilePath() {

        // keep internal logging on while the path is resolved
        LogLog.setInternalDebugging(true);

        String path = null;

        path = getLogLocation();
        
        if (path != null)
        {
            path = getExpandedLogPath(path);
            File lorrerioDir = new File(path);
            // A missing or read-only directory is treated like an unset one: path becomes empty so
            // the default branch below replaces it.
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

        // Assumes a non-empty path; an empty default location would make charAt throw. For example
        // "/var/log" becomes "/var/log/" before the file name is added.
        if (!(path.charAt(path.length() - 1) + "").equals(File.separator)) {
            // path does not end with a file seperator, so add one
            path = path + "" + File.separator;
        }

        LogLog.setInternalDebugging(false);

        return path + filename;
    }
    
    /**
     * Caps the threshold at ERROR: a higher level such as FATAL is replaced by ERROR, so error
     * events are always written.
     */
    @Override
    public void setThreshold(Priority pri) {
        if(pri.toInt() > Priority.ERROR_INT)
        {
            LogLog.warn("LorrerioAppender:Setting pririty for remote appender above error level is not allowed, setting it to error level!");
            super.setThreshold(Level.ERROR);
        }
        else
        {
            super.setThreshold(pri);
        }
    }
}
