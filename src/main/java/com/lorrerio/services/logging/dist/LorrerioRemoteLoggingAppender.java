/*
 * Sends log4j events to a remote central logger over a CORBA connection, converting each event
 * with CORBAObjectConverter into a message or an exception record. The connection is opened
 * lazily: append, logJavaException and logJavaMessage call fireConnector while it is null, which
 * runs connect at most once per reconnection delay, and connect asks getCentralLoggerConnection,
 * which subclasses can override. When a send fails, a probe call decides whether the connection is
 * broken; if so it is cleared so a later event reconnects, otherwise the failure is rethrown.
 * close releases the connection and the global context created for it.
 */
package com.lorrerio.services.logging.dist;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.logging.BasicLogInfo;
import com.lorrerio.logging.CentralLoggerConnection;
import com.lorrerio.logging.CentralLoggerConnectionHelper;
import com.lorrerio.logging.JavaMessage;
import com.lorrerio.services.logging.server.CentralLoggerService;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This is log4j appender that sends log messages to 
 * a centrl logger service
 */
public class LorrerioRemoteLoggingAppender extends AppenderSkeleton
{
    /**
     * Volatile because append reads it without a lock, while connect writes it under the lock and
     * the send helpers clear it when the connection is broken.
     */
    protected volatile CentralLoggerConnection centralLoggerCon;
    private boolean locationInfo;
    private int reconnectionDelay = 10;// This is in seconds
    /**
     * Time in milliseconds of the last connect attempt; starting at 0 makes the first attempt
     * happen at once.
     */
    private long lastTry = 0;
    /**
     * Connects to central logging service
     */
    private synchronized void connect()
    {
        try
        {

            // Checked again under the lock so that a second thread which also passed fireConnector
            // does not open another connection.
            if (centralLoggerCon == null)
            {
                centralLoggerCon = getCentralLoggerConnection();
                LogLog.debug("LorrerioRemoteLoggingAppender:Lorrerio Appender got connection "
                    + centralLoggerCon);
            }
        }
        catch (Throwable e)
        {
            // Any failure, errors included, leaves the connection null; the next attempt waits out
            // the reconnection delay.
            LogLog.warn("LorrerioRemoteLoggingAppender:Unable to get connection to remote logging service!"
                + e);
        }
    }

    public void append(LoggingEvent ev)
    {
        if(ev == null)
            return;
        if (centralLoggerCon == null)
        {

            /*
             * check if reconnection delay has exeecded
             */
            fireConnector();

            // Still no connection, so the event is dropped without an error.
            if (centralLoggerCon == null)
                return;
        }

        if (locationInfo)
        {
            // Called for its side effect of computing the caller location and storing it in the
            // event before conversion.
            ev.getLocationInformation();
        }

        // Copies the calling thread's MDC into the event so the converter reads this thread's
        // values.
        ev.getMDCCopy();

        BasicLogInfo logInfo = CORBAObjectConverter.getBasicLogInfo(ev);
        Throwable exe=null;
        if(ev.getThrowableInformation() != null)
        {
            exe = ev.getThrowableInformation().getThrowable();
        }
        String containerName = CORBAObjectConverter.getContainerNameForLogging();
        if (exe != null)
        {
            // LorrerioException data is sent directly and is not wrapped in the broken-connection
            // check used by logRemoteException.
            if(exe instanceof LorrerioException)
            {
                centralLoggerCon.logJavaException(logInfo,
                    exe.getClass().getName(), ExceptionConversionHelper
                        .getIdlExceptionDataWithMessage((LorrerioException) exe), containerName);    
            }
            else
            {
                // Any other throwable is wrapped in a UserException, e.g. a NullPointerException
                // without a message becomes one with the message "due to
                // java.lang.NullPointerException", and is then sent through the broken-connection
                // check.
                UserException ue = new UserException("due to "+exe.toString(), exe, 0, new Object[0]);
                logRemoteException(logInfo,containerName,ue.getClass().getName(), ExceptionConversionHelper.getIdlExceptionDataWithMessage(ue));
            }
            
        }
        else
        {
            JavaMessage message = CORBAObjectConverter.getJavaMessage(logInfo, ev);
            logRemoteMessage(containerName,message);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.log4j.Appender#close()
     */
    public void close()
    {
        // With closed set, AppenderSkeleton.doAppend rejects later events instead of calling
        // append.
        closed = true;


        LogHelper.unsetMDC();

        if (centralLoggerCon != null)
        {
            try
            {

                Helper.getContainer().closeRemoteConnection(centralLoggerCon);

                try
                {
                    // Removes the context that getCentralLoggerConnection created for this
                    // connection.
                    ContainerHelper.getControlService().removeGlobalContext(
                        ContainerHelper.getGlobalContext(context));
                } catch (Exception e)
                {
                    LogLog
                        .warn("Cannot remove global context from control service. Control service might have been restarted.");
                }

            }
            catch (Exception e)
            {
                LogLog
                    .warn("LorrerioRemoteLoggingAppender:Unable to close cenral logger connection:"
                        + e, e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.log4j.Appender#requiresLayout()
     */
    public boolean requiresLayout()
    {
        // No layout is needed because events are converted into remote objects rather than
        // formatted as text.
        return false;
    }

    public void setLocationInfo(boolean locationInfo)
    {
        this.locationInfo = locationInfo;
    }

    public boolean getLocationInfo()
    {
        return locationInfo;
    }

    public void setReconnectionDelay(int delway)
    {
        // Zero or negative values are ignored and the previous delay is kept.
        if (delway > 0)
        {
            this.reconnectionDelay = delway;
        }
    }

    public int getReconnectionDelay()
    {
        return this.reconnectionDelay;
    }

    private void fireConnector()
    {
        long timeDiff = System.currentTimeMillis() - lastTry;

        // With the default of 10 seconds, a call less than 10000 ms after the last attempt returns
        // without connecting; lastTry is set before connecting, so a failed attempt also waits out
        // the delay. The long literal keeps large delays from overflowing int.
        if (timeDiff > (reconnectionDelay * 1000L))
        {
            lastTry = System.currentTimeMillis();
            connect();
        }
    }
    
    
    @Override
    public void setThreshold(Priority pri) {
        // Levels above ERROR, such as FATAL or OFF, are lowered to ERROR, so the threshold never
        // filters out ERROR events; lower levels are kept as given.
        if(pri.toInt() > Priority.ERROR_INT)
        {
            LogLog.warn("LorrerioRemoteLoggingAppender:Setting pririty for remote appender above error level is not allowed, setting it to error level!");
            super.setThreshold(Level.ERROR);
        }
        else
        {
            super.setThreshold(pri);
        }
    }
    
    
    /**
     * Creates the connection to the central logger service; subclasses may override
     * @return the central logger connection
     * @throws Exception
     */
    public CentralLoggerConnection getCentralLoggerConnection() throws Exception{
        String modelId = "Central Logger Base Model";

        // A context left from an earlier connection is removed first so that a reconnect does not
        // leave a stale one behind; a failed removal is only logged.
        if (context != null)
        {
            try
            {
                ContainerHelper.getControlService().removeGlobalContext(
                    ContainerHelper.getGlobalContext(context));
            }
            catch (Exception e)
            {
                LogLog.warn("LorrerioRemoteLoggingAppender:Cannot remove previous global context from control service: " + e);
            }
        }
        // Stored in the field so that close and the next reconnect can remove it.
        context = ContainerHelper.createUserIndependentContext();

        LogLog.debug("LorrerioRemoteLoggingAppender:Trying to connect log server. at modelId'"
            + modelId + "'!!!");
        String connParams = "";

        RemoteIntBase remConn = ContainerHelper.getDirctRemoteCORBAConnection(
            CentralLoggerService.serviceID, context, modelId, connParams,
            "CentralLoggerInterface", "CentralLoggerInterfaceVersion");
        CentralLoggerConnection loggerConn = CentralLoggerConnectionHelper
            .narrow(remConn);
        return loggerConn;
    }
    
    /**
     * Global context of the current connection, shared with subclasses that create their own in
     * getCentralLoggerConnection.
     */
    protected GlobalContextWrapper context;
    /**
     * On a send failure, getMaxChunkSize serves as a probe: if it also throws, the connection is
     * cleared and the record dropped so a later call reconnects after the delay; if it succeeds,
     * the original failure is rethrown wrapped in a RuntimeException.
     */
    private void logRemoteException(BasicLogInfo logInfo,
        String containerName, String clasName, ExceptionData data)throws RuntimeException
    {
        try
        {
            centralLoggerCon.logJavaException(logInfo,
                    clasName, data, containerName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Most probably, connection is broken;
            try
            {
                centralLoggerCon.getMaxChunkSize();
            }
            catch (Exception e1)
            {
                // verified that connection is broken
                centralLoggerCon = null;
                LogLog
                    .warn("LorrerioRemoteLoggingAppender:Detected problem with connection: "
                    + e);
            }

            // connection still works, so pass the failure on
            if (centralLoggerCon != null)
            {
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * Same failure handling as logRemoteException, for plain messages.
     */
    private void logRemoteMessage(String containerName, JavaMessage message)throws RuntimeException
    {
        try
        {
            centralLoggerCon.logJavaMessage(message, containerName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Most probably, connection is broken;
            try
            {
                centralLoggerCon.getMaxChunkSize();
            }
            catch (Exception e1)
            {
                // verified that connection is broken
                centralLoggerCon = null;
                LogLog
                    .warn("LorrerioRemoteLoggingAppender:Detected problem with connection: "
                    + e);
            }

            // connection still works, so pass the failure on
            if (centralLoggerCon != null)
            {
                throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Entry point for callers that already hold converted data; like append, it reconnects lazily
     * and drops the record when no connection is available.
     */
    public void logJavaException(BasicLogInfo logInfo,
        String clasName, ExceptionData data, String containerName)
    {
        if (centralLoggerCon == null)
        {

            /*
             * check if reconnection delay has exeecded
             */
            fireConnector();

            if (centralLoggerCon == null)
                return;
        }

        logRemoteException(logInfo, containerName, clasName, data);
    }
    /**
     * @param message
     * @param containerName
     */
    public void logJavaMessage(JavaMessage message, String containerName)
    {
        // Same lazy reconnect and silent drop as logJavaException, for messages.
        if (centralLoggerCon == null)
        {

            /*
             * check if reconnection delay has exeecded
             */
            fireConnector();

            if (centralLoggerCon == null)
                return;
        }
        logRemoteMessage(containerName, message);
    }
}
