/*
 * Builds the rolling file appender for a container's workflow log: the no-argument constructor
 * resolves the file through getFilePath before the base class gets it with a default layout.
 * getFilePath reads LOG_LOCATION from the control configuration for the CONTAINER_NAME container,
 * falls back to the default log location when that value is missing, empty or unusable, appends
 * "Lorrerio<container>.log", and reports the result to the control service.
 */
package com.lorrerio.services.logging.dist;

import com.lorrerio.Framework.Control.ContainerLogInfo;
import com.lorrerio.Framework.Control.LOGTYPE;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.UserException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.helpers.LogLog;

/**
 * Rolling file appender for a container's workflow log, named "Lorrerio" plus the CONTAINER_NAME
 * property plus ".log".
 */
public class LorrerioWorkflowFileAppender extends AbstractLorrerioRollingFileAppender
{
    public LorrerioWorkflowFileAppender() throws IOException
    {
        super(new LorrerioDefaultLogLayout(), getFilePath());
    }

    /**
     * Takes the path as given, so no lookup, fallback or control-service report happens on this
     * route.
     */
    public LorrerioWorkflowFileAppender(LorrerioDefaultLogLayout loglayout, String path) throws IOException
    {
        super(loglayout, path);
    }

    protected static String getFilePath()
    {
        // Kept on while the path is resolved so the LogLog output below is printed; switched off
        // again just before returning.
        LogLog.setInternalDebugging(true);

        String path = null;

        try
        {
            String cn = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
            path = PropertyReader.getPropertyValue(cn, "LOG_LOCATION");
            // An empty container-specific value falls back to the entry for an empty container
            // name; a null value skips this and goes straight to the default location below.
            if ("".equals(path))
                path = PropertyReader.getPropertyValue("", "LOG_LOCATION");
        }
        catch (UserException e)
        {
            // path is then null or empty, depending on which lookup threw, so the default location
            // is used either way.
            LogLog.error("Cannot get LOG_LOCATION from Control Configuration", e);
        }

        if (path != null)
        {
            path = AbstractLorrerioRollingFileAppender.getExpandedLogPath(path);

            File lorrerioDir = new File(path);
            if (!lorrerioDir.exists() || !lorrerioDir.canWrite())
            {
                System.out.println
                (
                    "Log Location configured in Control Configuration does not exist or is not writable.\n" +
                    "Logging to default location " + LorrerioPropertyLoader.getLogFileLocation()
                );

                path = "";
            }
        }

        if ((path == null) || (path.equals("")))
        {
            path = LorrerioPropertyLoader.getLogFileLocation();
        }

        // Requires a non-empty path; "/logs" becomes "/logs/" and "/logs/" stays as it is.
        if (!("" + path.charAt(path.length() - 1)).equals(File.separator))
        {
            path += "" + File.separator;
        }

        String cn = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
        // A container named "Alpha" gives "LorrerioAlpha.log"; string concatenation turns a null
        // name into "Lorrerionull.log".
        String filename = "Lorrerio" + cn + ".log";
        sendWorkflowLogInformation(cn, path, filename);

        LogLog.setInternalDebugging(false);

        return (path + filename);
    }

    private static void sendWorkflowLogInformation(String containerName, String path, String fileName)
    {
        // Any Throwable is logged and swallowed, so the appender is still built when the control
        // service cannot be reached.
        try
        {
            path = removeFileSeperatorAtEnd(path);
            ContainerLogInfo logInfo =
                    new ContainerLogInfo
                            (
                                    containerName,
                                    new LOGTYPE[]{LOGTYPE.LocalLogs},
                                    new String[]{path},
                                    new String[]{fileName}
                            );
            ContainerHelper.getControlService().SetLogInformation(logInfo);
        }
        catch (Throwable e)
        {
            LogLog.error("Cannot send log information to Control Service");
            e.printStackTrace();
        }
    }

    /**
     * "/var/logs/" gives "/var/logs", a lone "/" gives "", and null comes back unchanged.
     */
    private static String removeFileSeperatorAtEnd(final String path)
    {
        String newPath = path;
        if (newPath != null)
        {
            String lastChar = path.charAt(path.length() - 1) + "";
            if (File.separator.equals(lastChar))
            {
                if (path.length() >= 2)
                    newPath = path.substring(0, path.length() - 1);
                else
                    newPath = "";
            }
        }
        return newPath;
    }
}
