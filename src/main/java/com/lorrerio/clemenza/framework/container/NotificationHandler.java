/*
 * Declares one callback that maps a Notification array to a long array.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Notification;
import com.lorrerio.framework.exceptions.UserException;

public interface NotificationHandler {
	long[] handleNotifications(Notification[] notifications) throws UserException;
}
