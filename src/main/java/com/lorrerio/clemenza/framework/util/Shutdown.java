/*
 * Command-line entry that asks a running container to shut down. It reads the container name from
 * cached system properties, finds that container's remote control interface through the ORB
 * control service, and calls shutdown(true).
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.RemoteContainerControlIntf;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;

import org.apache.log4j.Logger;

/**
 * This class is just used for shutting down the server remotely
 * */
public class Shutdown {

	private static final Logger logger = LogHelper.getLogger(Shutdown.class);

	public static void main(String arg[]) {
		try {

			String location = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
			ControlServiceSystem ctrlIntfObj = ORBHelper.getInstance().getControlService();
			RemoteContainerControlIntf r = ctrlIntfObj.getContainerControlIntfByLocation(location);
			r.shutdown(true);

		} catch (Exception e) {
			LogHelper.debug(logger, "Problem in shtting down server");
			LogHelper.printErrorTrace(logger, e);
		} finally{
			// This runs on success and failure alike, so logging is always shut down and the
			// process exits with status 0.
			LogHelper.shutdown();
			System.exit(0);
		}
	}

}
