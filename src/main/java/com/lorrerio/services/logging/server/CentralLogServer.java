package com.lorrerio.services.logging.server;

import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.container.ContainerStarter;
import com.lorrerio.clemenza.framework.container.RemoteContainerControl;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.utilities.ReadVersionInfo;

import org.apache.log4j.Logger;

/**
 * Main class for centralized log server implemented using <b>CORBA</b>.
 */
public class CentralLogServer {

    private CentralLogServer() {
    }

    /**
     * Set in main before use; the watcher thread below also reads it.
     */
    private static Logger lg = null;

    /**
     * Bootstrapping entry point for central log server which does the following:
     * <ol>
     * <li>Sets the name of logging component to <i>CENTRAL_LOGGER</i></li>
     * <li>Checks connectivity to the control service</li>
     * <li>Checks whether any log server instance is already running. If it is not, starts a new one.</li>
     * <li>Starts the containers with a shut down hook</li>
     * <li>Spawns a thread which checks the <i>RemoteContainerControl.shutdownContainer</i> flag for container shut down</li>
     * </ol>
     *
     * @param args Command line arguments.
     * @see ORBHelper
     */
    public static void main(String[] args) {

        // set the log component in use
        ConfigDefaults.COMPONENT_IN_USE = "CENTRAL_LOGGER";

        // The logger is fetched only after COMPONENT_IN_USE is set, so it is created for the
        // central logger component.
        lg = LogHelper.getLogger(CentralLogServer.class);

        boolean isExceptionOccured = false;
        try {
            LogHelper.setDefaultMDC("STARTUP");

            // check control connectivity
            ORBHelper.getInstance().getControlService().ping();

            startLoggerService();
        } catch (Throwable t) {
            isExceptionOccured = true;
            t.printStackTrace();
            ReadVersionInfo.printVersionInfo(CentralLogServer.class, isExceptionOccured);
            System.err.println("Unable to start log server! Due to " + t);
            // The process exits with status 0 even when startup fails.
            System.exit(0);
        } finally {
            LogHelper.unsetMDC();
        }
    }

    /**
     * Starts the logger containers unless an instance for <i>Central Logger Base Model</i> is already running.
     */
    private static void startLoggerService() {
        System.setProperty("IS_LOG_SERV", "true");
        RemoteContainerIntf remLogger = null;

        try {
            // Lookup failures leave remLogger null, so startup continues as if no other instance
            // existed.
            remLogger = ContainerHelper.getControlService().getContainerByModel("Central Logger Base Model");
        } catch (BadInputParamException ex) {
            LorrerioException exc = ExceptionConversionHelper.convertToJavaException(ex);
            System.out.println(exc);
            exc.printContextTrace();
        } catch (Exception ex) {
        }

        if (remLogger != null) {
            try {
                // A successful ping means another central logger is alive, so this process exits.
                // A failed ping is ignored and startup proceeds, treating the entry as stale.
                remLogger.ping();

                // Ping was successful, an instance of the central logger is up.
                // So we can't bring up another instance.
                LogHelper.error(lg, 46000001, remLogger.getLocationId());
                ReadVersionInfo.printVersionInfo(CentralLogServer.class);
                System.exit(0);
            } catch (Exception e) {
            	
            }
        }

        LogHelper.debug(lg, "Starting containers...");
        try {
            ContainerStarter.startWithShutdownHook();
        } catch (Throwable t) {
            LogHelper.printErrorTrace(lg, t);
            throw new RuntimeException(t);
        } finally {
            // The watcher is started in finally, so it runs even if the container start threw. It
            // checks the shutdown flag every 30 seconds, so exit can lag the request by up to 30
            // seconds.
            Thread t = new Thread() {

                @Override
                public void run() {
                    try {
                        while (true) {
                            Thread.sleep(30000);
                            if (RemoteContainerControl.shutdownContainer) {
                                System.exit(0);
                            }
                        }
                    } catch (InterruptedException ex) {
                        LogHelper.printErrorTrace(lg, ex);
                    }
                }
            };
            t.start();
        }

        ReadVersionInfo.printVersionInfo(CentralLogServer.class);
        System.out.println("The central log server is started!");
    }
}
