/*
 * Keeps one active shutdown alert in static fields and turns it into a user message or a
 * SoftBlockException. updateAlertInformation clears that state, then loads the first alert row
 * whose start and end times surround the current time. getDisplayMessage and getDisplayException
 * read the stored state and add the downtime window and the comment only while the current time is
 * still strictly inside it. Because the fields are static, one refresh changes what every later
 * reader sees.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.SoftBlockException;
import com.lorrerio.framework.exceptions.UserException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * The utility class provides the facilities of SoftBlock functionality and its related utilities. 
 */
public class SoftBlockHelper {
	private static final Logger logger = LogHelper.getLogger(SoftBlockHelper.class.getName());
	private static Timestamp eventStartTime = null;
	private static Timestamp eventEndTime = null;
	private static String alertComment = null;
	/**
	 * True only after the query finished without SQLException, even when no row matched;
	 * clearAlertInformation resets it.
	 */
	private static boolean alertInfoUpdated = false;
	
	public static boolean isAlertInfoUpdated() {
		return alertInfoUpdated;
	}

	public static int getDefaultRefreshInterval() {
		// The value is in milliseconds, so one minute.
		return 60000;
	}

	public static boolean getConfiguration(String propertyName) throws UserException {
		// Boolean.valueOf gives true only for "true" in any case; any other value, null included,
		// gives false.
		return Boolean.valueOf(PropertyReader.getPropertyValue("", propertyName));
	}

	public static HashMap<String, Boolean> getConfiguration(List<String> propertyNames) throws UserException  {
		// Duplicate names collapse into one key.
		HashMap<String, Boolean>  configurationMap = new HashMap<String, Boolean>(propertyNames.size());
		for (String propertyName : propertyNames) {
			configurationMap.put(propertyName, getConfiguration(propertyName));
		}
		return configurationMap;
	}
	
	public static String getPredefinedDisplayMessage (Locale locale) {
		return MessageFormatHelper.getUIMessage(23000229, locale);
	}

	public static String getDisplayMessage (Locale locale) {
		StringBuilder message = new StringBuilder();
		message.append(getPredefinedDisplayMessage(locale));
		long currentTime = new Date().getTime();
		// Both bounds are exclusive; outside the stored window only the predefined message is
		// returned.
		if ((null != eventStartTime) && (null != eventEndTime) && (eventStartTime.getTime() < currentTime ) && (currentTime < eventEndTime.getTime())) {
			String downtimeMessage = MessageFormatHelper.createFormatedMessage(locale, 23000230, new Object[]{eventStartTime, eventEndTime});
			if ((null != downtimeMessage) && (!"".equalsIgnoreCase(downtimeMessage))) {
				message.append(" ").append(downtimeMessage);
			}
			if ((null != alertComment) && (!"".equalsIgnoreCase(alertComment))) {
				message.append(" ").append(MessageFormatHelper.createFormatedMessage(locale, 23000231, new Object[]{alertComment}));
			}
		}
		return message.toString();
	}

	public static SoftBlockException getDisplayException() {
		SoftBlockException ex = null;
		long currentTime = new Date().getTime();
		// Contexts are added in the order comment, downtime window, predefined message. Without a
		// comment, the downtime message becomes the base exception instead.
		if ((null != eventStartTime) && (null != eventEndTime) && (eventStartTime.getTime() < currentTime ) && (currentTime < eventEndTime.getTime())) {
			if ((null != alertComment) && (!"".equalsIgnoreCase(alertComment))) {
				ex = new SoftBlockException (23000231, new Object[]{alertComment});
			}
			if (null == ex) {
				ex = new SoftBlockException(23000230, new Object [] {eventStartTime, eventEndTime});
			} else {
				ex.addContext(23000230, eventStartTime, eventEndTime);
			}
		}
		// The predefined message is always present, either as the whole exception or as the last
		// context added.
		if (null == ex) {
			ex = new SoftBlockException(23000229, new Object [] {});
		} else {
			ex.addContext(23000229);
		}
		return ex;
	
	}
	public static void updateAlertInformation(Connection mainDBConn) {
		// Clearing first means a failed query leaves no old window behind and the flag stays
		// false.
		clearAlertInformation();
		Statement st = null;
		ResultSet rs = null;
		try {
			st = mainDBConn.createStatement();
			rs = st.executeQuery("select STARTTIME, ENDTIME, ALERT_COMMENT from Alerts_Table where STATUS = 1 and CATEGORY='System Shutdown'");
			long currentTime = new Date().getTime();
			while (rs.next()) {
				// The query has no ORDER BY, so the first returned row whose window surrounds the
				// current time wins and the loop stops there.
				if ((rs.getTimestamp("STARTTIME").getTime() < currentTime ) && (currentTime < rs.getTimestamp("ENDTIME").getTime())) {
					eventStartTime = rs.getTimestamp("STARTTIME");
					eventEndTime = rs.getTimestamp("ENDTIME");
					alertComment = rs.getString("ALERT_COMMENT");
					break;
				}
			}
			alertInfoUpdated = true;
		} catch (SQLException ex) { 
		  alertInfoUpdated = false;
		  LogHelper.error(logger, 23000233);
		  LogHelper.printErrorTrace(logger, ex); 
		}
		finally { 
		    // Only the result set and statement are handed over; mainDBConn is not passed here.
		    DBHelper.closeDatabaseObjects(rs, st, null); 
		}
		// Logs when the query succeeded but found no active alert.
		if ((alertInfoUpdated) && (null == eventStartTime) && (null == eventEndTime)) {
			LogHelper.info(logger, 24000076);
		}
	}
	
	public static void clearAlertInformation() {
		eventStartTime = null;
		eventEndTime = null;
		alertComment = null;
		alertInfoUpdated = false;
	}
}
