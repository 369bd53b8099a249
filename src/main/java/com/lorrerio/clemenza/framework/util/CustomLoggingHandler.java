package com.lorrerio.clemenza.framework.util;

/**
 * Base class responsible for determining whether audit logging should be done based on configuration.
 */
public abstract class CustomLoggingHandler {
    protected String AUDIT_LOG_STR = "AUDIT_LOG";
    /**
     * Static and shared by every subclass, while AUDIT_LOG_STR is per instance.
     */
    protected static String IS_AUDIT = null;

    /**
     * The method responsible for returning whether log needs to be printed
     *
     * @return true if logging should be done, false otherwise
     */
    public abstract boolean getAuditLogStatus();
}
