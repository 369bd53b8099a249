package com.lorrerio.services.common;

import com.lorrerio.Framework.Notification;
import com.lorrerio.clemenza.framework.container.NotificationHandler;
import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>This class implements handling of UPDATE PROPERTY notifications related to the Log Level setting key.</p>
 */
public class UpdateLogLevelNotificationHandler implements NotificationHandler{

	private static final String UPDATE_PROPERTY = "UPDATE PROPERTY";
	private static final String LOG_LEVEL = "LOG_LEVEL";
	
	/**
	 * This method invoked when some notifications get released corresponding to an instance of this class being registered with
	 * some containerId and namespace.
	 * @param notifications All notifications released corresponding to this container Id and namespace
	 * @return Notification ids of all released notifications which have been processed 
	 */
	@Override
	public long[] handleNotifications(Notification[] notifications) {
		long[] processedNotificationIds = null;
		Set<Long> processedNotificationIdList = new HashSet<Long>();
		for(int i=0;i<notifications.length;i++)
		{
			String message = notifications[i].message;
			if(null!=message)
			{
				message = message.trim();
			}
			//if notification message is UPDATE PROPERTY
			if(null!=message && !"".equalsIgnoreCase(message) && message.startsWith(UPDATE_PROPERTY))
			{
				String[] messagedetails=message.split("\\|");
				updateProperty(messagedetails[1],messagedetails[2]);
				//add notification id to list
				processedNotificationIdList.add(notifications[i].NotificationID);
			}
			else
			{
				//ignore these notifications
				processedNotificationIdList.add(notifications[i].NotificationID);
			}
		}
		//copy to array to return
		processedNotificationIds = new long[processedNotificationIdList.size()];
		int i=0;
		for (Long currNotificationId : processedNotificationIdList) {
			processedNotificationIds[i] = currNotificationId;
			i++;
		}
		return processedNotificationIds;
	}

	@SuppressWarnings("static-access")
	private void updateProperty(String property, String value) {
		// Only the LOG_LEVEL key is acted on, and its name is compared ignoring case. Other
		// properties are ignored.
		if(LOG_LEVEL.equalsIgnoreCase(property.trim())){
			LogHelper.updateLogLevel(value.trim());
		}

	}

}
