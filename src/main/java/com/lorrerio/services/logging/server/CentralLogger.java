package com.lorrerio.services.logging.server;

import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.clemenza.framework.util.log.Log4jConfigurationProvider;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.logging.dist.CentralLoggerIntf;

import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Element;

/**
 * Custom Log4j repository that will be used by centralized log server.
 *
 * @see CentralLogServer
 */
final public class CentralLogger implements CentralLoggerIntf {
    /**
     * Maximum number of events per batch, as reported to connections through getMaxChunkSize.
     */
    private static final int CHUNK_SIZE = 1000;
    private static CentralLogger centralLogger;
    /**
     * Private hierarchy separate from the default log4j repository, so configuration for remote
     * events does not affect this server's own logging.
     */
    private LoggerRepository loggerRepository = new Hierarchy(new RootLogger(Level.DEBUG));

    private CentralLogger() {
        Element configurationElement = null;

        try {
            configurationElement = Log4jConfigurationProvider.getConfigXmlElement("CENTRAL_LOGGER_SERVER");
        } catch (ParserConfigurationException ex) {
            // The parser exception is not passed on as the cause, so its detail is lost.
            throw new RuntimeException("Exception occured while configuring logger.");
        }

        DOMConfigurator config = new DOMConfigurator();
        config.doConfigure(configurationElement, loggerRepository);
        // This runs after doConfigure, since it can only adjust RollingFileAppenders that the
        // configuration has already created.
        updateLogFileAppenderProperties();
    }

    /**
     * Lazy singleton without synchronization; concurrent first calls could each build and
     * configure an instance.
     */
    public static CentralLogger getLogger() {
        if (centralLogger == null) {
            centralLogger = new CentralLogger();
        }
        return centralLogger;
    }

    /**
     * Logs the given LogEvent to the appropriate logger
     *
     * @param event Log event to be logged.
     */
    @Override
    public void log(LoggingEvent event) {
        // Loggers are looked up by the remote event's name, creating them on first use so they
        // inherit the configured parent levels.
        Logger remoteLogger = loggerRepository.getLogger(event.getLoggerName());

        /*
        * Only pass the event on when its level is greater or equal to the
        * effective level of the logger with the same name in this repository.
        */
        if (event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel())) {
            remoteLogger.callAppenders(event);
        }
    }

    public void shutdown() {
        loggerRepository.shutdown();
    }

    @Override
    public void log(LoggingEvent[] events) {
        for (LoggingEvent lgEvent : events) {
            log(lgEvent);
        }
    }

    @Override
    public int getMaxChunkSize() {
        return CHUNK_SIZE;
    }


    /**
     * Returns the value of the given property, qualified by the container name from CONTAINER_NAME.
     *
     * @param propertyName     name of the property to be fetched.
     */
    private static String getPropertyForComponentInUse(String propertyName) {
        // Stays empty if the lookup throws, which the callers treat as "use default".
        String propertyValue = "";

        // Getting container name using CONTAINER_NAME property
        String containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");

        if (null == containerName) {
            containerName = "";
        }

        try {
            propertyValue = PropertyReader.getPropertyValue(containerName, propertyName);
        } catch (UserException ex) {
            LogLog.warn("Exception occurred while fetching " + propertyName + " from Control Configuration.");
        }
        return propertyValue;
    }

    /**
     * Update the Container-Specific log properties like LogSize, BackupIndex, etc.
     */
    private void updateLogFileAppenderProperties() {
        String maxFileSize = getPropertyForComponentInUse("LogFileMaxSize");

        int maxBackupIndex;
        try {
            maxBackupIndex = Integer.parseInt(getPropertyForComponentInUse("LogFileMaxBackupIndex"));
        } catch (NumberFormatException ex) {
            // A missing or non-numeric value becomes -1, which selects the default of 10 below.
            maxBackupIndex = -1;
        }

        RollingFileAppender fileAppender = null;
        String lg;
        Enumeration enumerator = loggerRepository.getCurrentLoggers();
        while (enumerator.hasMoreElements()) {
            lg = ((Logger) enumerator.nextElement()).getName();
            // Only appenders attached directly to each current logger are visited; the root
            // logger's appenders are not in getCurrentLoggers.
            Enumeration enume = loggerRepository.getLogger(lg).getAllAppenders();
            while (enume.hasMoreElements()) {
                AppenderSkeleton appender = (AppenderSkeleton) enume.nextElement();
                if (appender instanceof RollingFileAppender) {
                    fileAppender = ((RollingFileAppender) appender);
                    updateLogFileAppenderProperties(maxFileSize, maxBackupIndex, fileAppender);
                }
            }
        }
    }


    /**
     * Applies the max file size and backup index to the given appender, using defaults
     * when no usable value is given.
     */
    public static void updateLogFileAppenderProperties(String maxFileSize, int maxBackupIndex, RollingFileAppender fileAppender) {
        String logFileMaxFileSize;
        // A null or empty size gives "10MB". Zero or a negative backup index gives 10.
        if (maxFileSize != null && !"".equalsIgnoreCase(maxFileSize)) {
            logFileMaxFileSize = maxFileSize;
            LogLog.debug("Setting LogFileMaxSize to given value " + logFileMaxFileSize);
        } else {
            logFileMaxFileSize = "10MB";
            LogLog.warn("Setting LogFileMaxSize to default value " + logFileMaxFileSize);
        }

        int logFileMaxBackupIndex;
        if (maxBackupIndex <= 0) {
            logFileMaxBackupIndex = 10;
            LogLog.warn("Setting LogFileMaxBackupIndex to default value " + logFileMaxBackupIndex);
        } else {
            logFileMaxBackupIndex = maxBackupIndex;
            LogLog.debug("Setting LogFileMaxBackupIndex to given value " + logFileMaxBackupIndex);
        }

        // A null appender is allowed; the defaults are still computed and logged.
        if (null != fileAppender) {
            fileAppender.setMaxFileSize(logFileMaxFileSize);
            fileAppender.setMaxBackupIndex(logFileMaxBackupIndex);
        }
    }
}
