package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.LogHelper;

import org.apache.log4j.EnhancedPatternLayout;

/**
 * This class provides a variation of log layout that does
 * not print stack traces along with the message
 */
public class LorrerioLogLayout extends EnhancedPatternLayout {
    /**
     * Defaults to the local pattern, which leaves the container name column empty but keeps the
     * tab so columns line up with the central layout.
     */
    public LorrerioLogLayout() {
        super(LogHelper.getConvertedPatternForTimeZone(
            LORRERIO_Local_LOGFILE_LAYOUT, ""));
    }

    private boolean printTrace = false;

    /**
     * This function tells the layout manager if the additional
     * exception message should be printed along with the log message.
     * 
     * By default, when something is logged using a logger.log() call,
     * the prefix, message and additional exceptions are printed.
     * However, we don't want the additional exceptions to be shown.
     * 
     * @return if we must cause the stack trace to be ignored by the calling method.
     */
    @Override
    public boolean ignoresThrowable() {
        // The flag is returned directly: false, the default, means log4j appenders add the
        // throwable after the message; true means it is left out.
        return printTrace;
    }

    public boolean isPrintTrace() {
        return printTrace;
    }

    public void setPrintTrace(boolean printTrace) {
        this.printTrace = printTrace;
    }

    private static final String LORRERIO_Central_LOGFILE_LAYOUT = "%X{UserSessionId}\t%d{yyyy-MM-dd HH:mm:ss,SSS}\t%p\t%X{ContextId}\t%X{ContainerName}\t%t\t%X{ServiceName}\t%X{ModelName}\t%c\t%F:%L\t%X{MessageId}\t%m%n";
    /**
     * Same columns as the central layout except ContainerName, whose slot is kept as an empty
     * field.
     */
    private static final String LORRERIO_Local_LOGFILE_LAYOUT = "%X{UserSessionId}\t%d{yyyy-MM-dd HH:mm:ss,SSS}\t%p\t%X{ContextId}\t\t%t\t%X{ServiceName}\t%X{ModelName}\t%c\t%F:%L\t%X{MessageId}\t%m%n";
    /**
     * @param pattern "local", "central" or an explicit conversion pattern
     */
    @Override
    public void setConversionPattern(String pattern)
    {
        // Keywords are matched without regard to case; any other value is used as a literal
        // pattern, and every choice passes through the time zone conversion.
        if("local".equalsIgnoreCase(pattern))
        {
            String modif = LogHelper.getConvertedPatternForTimeZone(LORRERIO_Local_LOGFILE_LAYOUT, "");
            super.setConversionPattern(modif);
        }
        else if("central".equalsIgnoreCase(pattern))
        {
            String modif = LogHelper.getConvertedPatternForTimeZone(LORRERIO_Central_LOGFILE_LAYOUT, "");
            super.setConversionPattern(modif);
        }
        else
        {
            String modif = LogHelper.getConvertedPatternForTimeZone(pattern, "");
            super.setConversionPattern(modif);
        }
    }
}
