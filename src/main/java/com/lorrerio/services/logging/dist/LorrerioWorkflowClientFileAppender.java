package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.helpers.LogLog;

/**
 * Rolling file appender for the workflow client log, written as LorrerioWorkflowAdmin.log under the
 * configured or default log directory.
 */
public class LorrerioWorkflowClientFileAppender extends AbstractLorrerioRollingFileAppender
{
    private static final String filename = "LorrerioWorkflowAdmin.log";

    public LorrerioWorkflowClientFileAppender() throws IOException
    {
        super(new LorrerioDefaultLogLayout(), getFilePath());
    }

    public LorrerioWorkflowClientFileAppender(LorrerioDefaultLogLayout loglayout, String path) throws IOException
    {
        super(loglayout, path);
    }

    protected static String getFilePath()
    {
        // Internal log4j debugging is on only while the path is resolved, so the lookup's own
        // diagnostics are visible; it is switched off again before returning.
        LogLog.setInternalDebugging(true);
        String path = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "LOG_LOCATION");

        if (path != null)
        {
            path = AbstractLorrerioRollingFileAppender.getExpandedLogPath(path);

            File lorrerioDir = new File(path);
            // An existing directory that is not writable is treated like a missing one, and the
            // path is blanked so the default location below takes over.
            if (!lorrerioDir.exists() || !lorrerioDir.canWrite())
            {
                System.out.println
                        (
                                "The configured log location does not exist or not writable.\n" +
                                "Logging to default location " + LorrerioPropertyLoader.getLogFileLocation()
                        );

                path = "";
            }
        }

        if ((path == null) || (path.equals("")))
        {
            path = LorrerioPropertyLoader.getLogFileLocation();
        }

        // Ensures exactly one trailing separator before the file name, e.g. "/var/logs" becomes
        // "/var/logs/LorrerioWorkflowAdmin.log". This throws if the resolved path is empty.
        if (!("" + path.charAt(path.length() - 1)).equals(File.separator))
        {
            path += File.separator;
        }

        LogLog.setInternalDebugging(false);

        return (path + filename);
    }

}
