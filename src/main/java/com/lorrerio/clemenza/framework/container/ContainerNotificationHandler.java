/*
 * Adapts a Container to the NotificationHandler interface by forwarding each batch of
 * notifications to it and returning the container's result.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Notification;
import com.lorrerio.framework.exceptions.UserException;

public class ContainerNotificationHandler implements NotificationHandler {

	private Container containerObj;
	
	public ContainerNotificationHandler (Container containerObj) {
		this.containerObj = containerObj;
	}

	/**
	 * Synchronized, so one handler instance never forwards two batches at the same time;
	 * UserException passes through unchanged.
	 */
	@Override
	public synchronized long[] handleNotifications(Notification[] notifications) throws UserException {
		try {
			return containerObj.handleNotifications(notifications);
		}catch (UserException ex) {
			throw ex;
		}
	}
	
	/**
	 * Removes the last element equal to 34 and prints the new length, or prints nothing if 34 is
	 * absent. With {34}, index becomes 0, both copies move zero elements, and 0 is printed.
	 */
	public static void main(String args[]) {
		int[] aa = {34};
		int index = -1;
		for (int i = 0; i < aa.length; i++) {
			if (34 == aa[i]) {
				index = i;
			}
		}
		if(index == -1) return;
		int valid[] = new int[aa.length-1];
		System.arraycopy(aa, 0, valid, 0, index);
		System.arraycopy(aa, index+1, valid, index, aa.length-index-1);
		
		System.out.println(valid.length);
	}
}
