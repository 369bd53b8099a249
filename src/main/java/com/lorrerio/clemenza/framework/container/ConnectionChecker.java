package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Periodically checks the remote containers and closes all connections to
 * those that do not respond.
 * 
 */
public class ConnectionChecker extends Thread {

	private Container containerObj;

	private long sleepTime;

	private static final String logCategory = "Container";

	private static final Logger containerlg = LogHelper.getLogger(logCategory);

	/**
	 * 
	 * @param containerObj
	 */
	protected ConnectionChecker(Container containerObj) {

		try {

			this.containerObj = containerObj;

			// The property is in seconds; a missing value makes construction fail with a
			// RuntimeException.
			final String sessionInterval = PropertyReader.getPropertyValue("","SessionCleanUpInterval");

			// sleepTime = number of seconds to sleep converted to ms
			this.sleepTime = Long.parseLong(sessionInterval.trim()) * 1000;

			// Daemon, so this thread does not keep the JVM alive.
			this.setDaemon(true);
		} catch (LorrerioException ex) {
			throw new RuntimeException( ex.getMessage() + "Unable to find property 'SessionCleanUpInterval' in control service common properties!");
		}

	}

	@Override
	public void run() {

		try {
			LogHelper.setMDC(Container.getContainerLocationId(), "CON_CHECKER", "CON_CHECKER", "CON_CHECKER", "CON_CHECKER");

			while (!isInterrupted()) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {
					// An interrupt during sleep ends the loop; the finally block still logs and
					// clears the MDC.
					return;
				}
				//Connection Check
				Vector<Integer> dirtyList = checkConnections();
				ContextManager ctxManager = ContextManager.getInstance();
				if (dirtyList.size()>0) {
					LogHelper.debug(containerlg, " Found containers which do not respond.");
					Enumeration<Integer> e = dirtyList.elements();
					while(e.hasMoreElements()) {
						int containerId = e.nextElement();
						LogHelper.debug(containerlg, "Connections to Container '" + containerId + "' are being closed since it isnt responding.");
						// Each unresponsive container has its connections closed and is then
						// removed from the location map.
						this.containerObj.closeAllConnectionsByContainerId(containerId,true);
						ctxManager.removeFromLocationMap(containerId);
					}
				}
			}
		} finally {
			LogHelper.debug(containerlg, "The ConnectionChecker has been interrupted.");
			LogHelper.unsetMDC();
		}
	

	}

	/**
	 * Returns the ids of the remote containers that are not alive.
	 */
	private Vector<Integer> checkConnections() {

		ContextManager ctxManager = ContextManager.getInstance();
		/* List of remote ids */
		int[] containerIdList = ctxManager.getRemoteContainerList();

		/* Vector to hold the dirty containers ie Those who Dont respond to the Ping. */
		Vector<Integer> dirtyContainerList = new Vector<>();

		// Drops this container's own id so the local container is not treated as remote.
		int []validContainerIds = this.filterLocalContainerId(containerIdList);
		boolean [] aliveStatuses ;
		try {
			if (validContainerIds.length>0) {
				// Alive statuses are fetched for the filtered list, and indexes into aliveStatuses map
				// back to validContainerIds.
				aliveStatuses = ContainerHelper.getContainersAliveStatus(validContainerIds);
				for(int i=0; i< aliveStatuses.length;i++) {
					boolean currConnStatus = aliveStatuses[i];
					if (!currConnStatus) {
						dirtyContainerList.addElement(validContainerIds[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// Ignored.
		} finally {
			// Returning from finally discards any exception, so a failed check yields a partial or
			// empty list.
			return dirtyContainerList;
		}

	}
	
	private int[] filterLocalContainerId(int []containerIdList) {
		
		// If the local id appears more than once, only the last occurrence is removed.
		int index = -1;
		
		for (int i = 0;i<containerIdList.length;i++) {
			if (this.containerObj.getContainerId() == containerIdList[i]) {
				index = i;
			}
		}
		
		if (index != -1) {
			int [] validContainerIdList = new int[containerIdList.length-1];
			System.arraycopy(containerIdList, 0, validContainerIdList, 0, index);
			// Copies the tail after index down by one. For example, [4,7,9] with index 1 gives
			// [4,9].
			System.arraycopy(containerIdList, index + 1, validContainerIdList, index, containerIdList.length - index - 1);
			return validContainerIdList;
		}
		
		return containerIdList;
		
		
	}

}
