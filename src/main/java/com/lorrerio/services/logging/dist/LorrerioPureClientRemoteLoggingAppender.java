/*
 * Connects to the central logger as a pure client: the global context is built from the client id
 * of a CommonServiceClient registered for the configured container, not from a user-independent
 * context, and the connection is closed through the container that serves the logger model. close
 * undoes these steps in turn: first the connection, then the global context stored by
 * getCentralLoggerConnection, then all CommonServiceClient registrations.
 */
package com.lorrerio.services.logging.dist;

import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.logging.CentralLoggerConnection;
import com.lorrerio.logging.CentralLoggerConnectionHelper;
import com.lorrerio.services.common.CommonServiceClient;
import com.lorrerio.services.common.UpdateLogLevelNotificationHandler;
import com.lorrerio.services.logging.server.CentralLoggerService;

import org.apache.log4j.helpers.LogLog;

public class LorrerioPureClientRemoteLoggingAppender extends
    LorrerioRemoteLoggingAppender {
    @Override
    public void close() {
        // Set before any cleanup so the appender refuses further events while the connection is
        // torn down.
        closed = true;
        
        LogHelper.unsetMDC();

        if (centralLoggerCon != null) {
            try {
                String modelId = "Central Logger Base Model";

                ContainerHelper.getControlService().getContainerByModel(modelId)
                    .closeConnection(centralLoggerCon);

                // Nested so that a failed context removal is only logged and does not skip
                // unregistering the clients below.
                try {
                    ContainerHelper.getControlService().removeGlobalContext(
                        ContainerHelper.getGlobalContext(context));
                } catch (Exception e) {
                    LogLog.warn("Cannot remove global context from control service. Control service might have been restarted.");
                }

                // Skipped when closing the connection above throws, since that exception jumps to
                // the outer catch.
                CommonServiceClient.unregisterAllClients();

                LogLog.debug("closed log server connection successfully");

            } catch (Exception e) {
                LogLog.warn(
                    "LorrerioRemoteLoggingAppender:Unable to close cenral logger connection:"
                        + e, e);
            }
        }

    }


    @Override
    public CentralLoggerConnection getCentralLoggerConnection() throws Exception {
        String modelId = "Central Logger Base Model";

        GlobalContext gc = ContainerHelper.getUserIndependentContext(CommonServiceClient.getInstance(
            LorrerioPropertyLoader.getCachedProperty("SystemProperty",
                "CONTAINER_NAME"), new UpdateLogLevelNotificationHandler()).getClientId());

        // Stored in the inherited field so close can later remove this context from the control
        // service.
        context = ContainerHelper.getGlobalContextWrapper(gc);

        LogLog.debug("LorrerioRemoteLoggingAppender:Trying to connect log server. at modelId'"
            + modelId + "'!!!");
        String connParams = "";

        RemoteIntBase remConn = ContainerHelper.getDirectRemoteCORBAConnection(
            CentralLoggerService.serviceID, context, modelId, connParams,
            "CentralLoggerInterface", "CentralLoggerInterfaceVersion", CommonServiceClient
                .getInstance("", null).getClientId());
        CentralLoggerConnection loggerConn = CentralLoggerConnectionHelper.narrow(remConn);
        return loggerConn;
    }
}
