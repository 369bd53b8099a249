/*
 * Gives in-process clients the same logging entry points as the CORBA connection, forwarding
 * LoggingEvent objects unchanged to the shared CentralLogger.
 */
package com.lorrerio.services.logging.server;

import com.lorrerio.clemenza.framework.container.ConnectionBase;
import com.lorrerio.clemenza.framework.container.LocalIntBase;
import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.logging.dist.CentralLoggerLocalConn;

import org.apache.log4j.spi.LoggingEvent;

public class CentralLoggerLocalConnImpl extends ConnectionBase implements CentralLoggerLocalConn, LocalIntBase {

    private CentralLogger centralLogger;

    public CentralLoggerLocalConnImpl(SessionIntf session) {
        super(session);
        centralLogger = CentralLogger.getLogger();
    }

    @Override
    public int getMaxChunkSize() {
        return centralLogger.getMaxChunkSize();
    }

    @Override
    protected void doCleanupConnection() throws UserException {
        // After cleanup the reference is null, so the null checks in both log methods make later
        // events be dropped silently instead of failing.
        centralLogger = null;
    }

    @Override
    public void log(LoggingEvent event) {
        if (centralLogger != null) {
            centralLogger.log(event);
        }
    }

    @Override
    public void log(LoggingEvent[] events) {
        if (centralLogger != null) {
            centralLogger.log(events);
        }
    }
}
