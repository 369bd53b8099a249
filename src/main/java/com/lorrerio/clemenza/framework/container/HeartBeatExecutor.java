/*
 * Runs a background thread that reports one container's heartbeat to the control service at a
 * fixed interval. When a heartbeat reply says updates exist, it wakes a second, inner thread that
 * fetches the container's notifications, hands them to the NotificationHandler and acknowledges
 * the ids the handler returns. The two threads share only a pending flag guarded by a lock, so
 * heartbeats never wait on notification handling. Interrupting the outer thread also interrupts
 * the inner one.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.Notification;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import org.apache.log4j.Logger;

public class HeartBeatExecutor extends Thread {
	
	private int containerId;
	private NotificationHandler notificationHandler;
	/**
	 * Milliseconds between heartbeats, fixed once in the constructor.
	 */
	private long heartBeatInterval;
	private final static Logger lg = LogHelper.getLogger(HeartBeatExecutor.class);

	public HeartBeatExecutor(int containerId, NotificationHandler notificationHandler) {
		super();
		try {
			this.containerId = containerId;
			this.notificationHandler = notificationHandler;
			// Reads the interval in seconds from configuration; an empty value falls back to the
			// default below.
			String sessionInterval = PropertyReader.getPropertyValue("", "ContainerHeartBeatInterval");
			// Fall back to 5 seconds when the interval is missing or below 1
			if ("".equals(sessionInterval) || Long.parseLong(sessionInterval.trim()) < 1) {
				sessionInterval = "5";
			}
			LogHelper.info(lg, 24000057, sessionInterval);
			// Seconds are turned into milliseconds, so a configured "12" gives 12000 and the
			// default "5" gives 5000.
			heartBeatInterval = Long.parseLong(sessionInterval.trim()) * 1000;
		} catch (UserException ex) {
			// UserException is checked, so it is wrapped in an unchecked exception and the thread
			// is never created.
			throw new RuntimeException(ex.getMessage() + "Failed to instantiate heartbeat executor.", ex);
		}
	}

	public void run() {
		NotificationHandlerExecutor nhe = new NotificationHandlerExecutor();
		try {
			LogHelper.setMDC("" + containerId, "HEARBEAT_PULSE", "HEARBEAT_PULSE", "HEARBEAT_PULSE", "HEARBEAT_PULSE");
			nhe.start();
			// A failure in one heartbeat is only logged, and the loop still sleeps and tries
			// again, so a control service that is briefly unreachable does not stop the heartbeat.
			while (!isInterrupted()) {
				try {
					ControlServiceSystem ctrlServiceSystem = ContainerHelper.getControlService();
					boolean foundUpdates = ctrlServiceSystem.sendHeartBeat(containerId);
					if (foundUpdates) {
						LogHelper.info(lg, 24000056);
						// Only sets a flag and signals the inner thread, so the heartbeat timing
						// does not depend on how long handling takes.
						nhe.executeNotifications();
					}
				} catch(ResourceNotAvailableException ex) {
					LogHelper.printErrorTrace(lg, ex);
				} catch(UserException ex) {
					LogHelper.printErrorTrace(lg, ex);
				} catch(BadInputParamException ex) {
					LogHelper.printErrorTrace(lg, ex);
				} catch(com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
					LogHelper.printErrorTrace(lg, ex);
				} catch(com.lorrerio.common.exceptions.UserException ex) {
					LogHelper.printErrorTrace(lg, ex);
				} catch (RuntimeException ex) {
					LogHelper.printErrorTrace(lg, ex);
				} catch (Exception ex) {
					LogHelper.printErrorTrace(lg, ex);
				}
				try {
					Thread.sleep(heartBeatInterval);
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the loop, which leads to the cleanup in
					// finally.
					break;
				}
			}
		} catch(Exception ex) {
			LogHelper.printErrorTrace(lg, ex);
		} finally {
			// Interrupting the inner thread makes its wait throw, which ends its loop; without
			// this the inner thread would stay blocked after the heartbeat stops.
			nhe.interrupt();
			LogHelper.debug(lg, "The HearbeatExecutor has been interrupted.");
			LogHelper.unsetMDC();
		}
	}
	
	/**
	 * Waits to be woken, then fetches, handles and acknowledges notifications. A wakeup that
	 * arrives while it is busy is kept for the next pass, and a failure in one pass is only logged.
	 */
	private class NotificationHandlerExecutor extends Thread {
		private final Object syncObj = new Object();
		/**
		 * A single flag rather than a count, so two wakeups that arrive during one pass lead to
		 * just one more pass.
		 */
		private boolean pending;
		
		public void run() {
			try {
				for(;;) {
					synchronized(syncObj) {
						// Waits until a wakeup has been requested, so a spurious wakeup does not
						// trigger a fetch.
						while (!pending) {
							syncObj.wait();
						}
						// Cleared while the lock is still held, so a wakeup that arrives during
						// the fetch below sets the flag again and is not lost.
						pending = false;
					}
					
					// With no handler the wakeup is consumed and ignored.
					if (notificationHandler == null)
						continue;
					
					try {
						ControlServiceSystem ctrlServiceSystem = ContainerHelper.getControlService();
						Notification[] notifications = ctrlServiceSystem.fetchNotifications(containerId);
						long[] notificationIds = notificationHandler.handleNotifications(notifications);
						// Only the ids the handler returns are acknowledged; other notifications
						// in the fetch stay unacknowledged.
						ctrlServiceSystem.acknowledgeNotifications(containerId, notificationIds);
					} catch(Exception ex) {
						LogHelper.printErrorTrace(lg, ex);
					}
				}
			} catch(Exception ex) {
				LogHelper.printErrorTrace(lg, ex);
			}
		}
		
		private void executeNotifications() {
			synchronized(syncObj) {
				pending = true;
				// notify is enough because the inner thread is the only one waiting on syncObj.
				syncObj.notify();
			}
		}
	}
}
