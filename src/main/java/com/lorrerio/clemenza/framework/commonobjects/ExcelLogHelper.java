/*
 * Builds one log record from caller-supplied details and sends it through a central logger
 * connection. logExcelAddinMessage maps the integer level to a LogLevel, wraps everything in a
 * BasicLogInfo, pairs that with a message id and parameters in an IdMessage, and hands it to the
 * connection along with a fixed model name.
 */
package com.lorrerio.clemenza.framework.commonobjects;

import com.lorrerio.logging.BasicLogInfo;
import com.lorrerio.logging.CentralLoggerConnection;
import com.lorrerio.logging.IdMessage;
import com.lorrerio.logging.LogLevel;

public class ExcelLogHelper {

	/**
	 * Fixed name that is written into every record as its model name and is also passed to
	 * logExcelMessage. serviceName below holds the same text.
	 */
	private static String modelName = "Acme Excel Addin";
	private static String serviceName = "Acme Excel Addin";
		
	public static void logExcelAddinMessage(CentralLoggerConnection loggerConn, 
			long timestamp, String categoryName, String threadId, String contextId,
			int lineNumber, String fileName, String userSessionId, int level,
			int msgId, String [] msgParams) {
		// The class-level modelName and serviceName are passed here, so callers cannot choose
		// either name.
		BasicLogInfo logInfo = getBasicLogInfo(timestamp,
				categoryName, threadId, contextId, modelName, serviceName,
				lineNumber, fileName,
				userSessionId,
				level);
		
		IdMessage iMsg = new IdMessage(msgId,msgParams,logInfo);
		loggerConn.logExcelMessage(iMsg,modelName);
	}

	
	private static BasicLogInfo getBasicLogInfo(long timestamp, String categoryName,
			String threadId, String contextId, String modelName, String serviceName, int lineNumber, String fileName, 
			String userSessionId,
		     int enumLevel) {

		// Level codes 0 to 5 select DEBUG, INFO, WARN, ERR, FATAL and AUDIT in that order. Any
		// other code, for example 7 or -1, falls to the default branch and is logged as INFO
		// instead of being rejected.
		LogLevel logLevel = LogLevel.VIS_INFO;
		switch(enumLevel) {
		case 0:logLevel = LogLevel.VIS_DEBUG; break;
		case 1:logLevel = LogLevel.VIS_INFO;break;
		case 2:logLevel = LogLevel.VIS_WARN;break;
		case 3:logLevel = LogLevel.VIS_ERR;break;
		case 4:logLevel = LogLevel.VIS_FATAL;break;
		case 5:logLevel = LogLevel.VIS_AUDIT;break;
		default: logLevel = LogLevel.VIS_INFO;
		}
		
		BasicLogInfo basicLogInfo = new BasicLogInfo(
				timestamp,
				categoryName,
				threadId,
				contextId,
				modelName,
				serviceName,
				lineNumber,
				fileName,
				logLevel,
				userSessionId);
		return basicLogInfo;
	}
	
}
