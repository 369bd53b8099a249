/*
 * Exposes a central logger over RMI by building a CentralLoggerLocalConnImpl from the same host
 * session in the constructor and forwarding each remote call to it. This covers both log
 * overloads, the chunk-size query and connection cleanup.
 */
package com.lorrerio.services.logging.server;

import com.lorrerio.clemenza.framework.container.FRemoteConnBaseImpl;
import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.framework.exceptions.UserException;

import java.rmi.RemoteException;

import org.apache.log4j.spi.LoggingEvent;

final class CentralLoggerRemoteConnImpl extends FRemoteConnBaseImpl
        implements com.lorrerio.services.logging.dist.CentralLoggerRemoteConn {

    private CentralLoggerLocalConnImpl centralLogger;

    public CentralLoggerRemoteConnImpl(SessionIntf hostSession) throws RemoteException {
        super(hostSession);
        centralLogger = new CentralLoggerLocalConnImpl(hostSession);
    }

    public int getMaxChunkSize() {
        return centralLogger.getMaxChunkSize();
    }

    protected void doCleanupConnection() throws UserException {
        centralLogger.doCleanupConnection();
    }

    public void log(org.apache.log4j.spi.LoggingEvent loggingEvent) throws RemoteException {
        // Only the single-event overload skips the call when no delegate is set; the other methods
        // call it directly.
        if (null != this.centralLogger) {
            this.centralLogger.log(loggingEvent);
        }
    }

    public void log(LoggingEvent[] loggingEvents) throws RemoteException {
        centralLogger.log(loggingEvents);
    }
}
