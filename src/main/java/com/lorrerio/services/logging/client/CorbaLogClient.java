/*
 * Command-line client that starts the local container, opens a CORBA connection to the central
 * logger service and sends it one made-up exception report. main waits 40 seconds after starting
 * the container before it looks the service up. It then narrows the remote reference to a
 * CentralLoggerConnection and passes that to the test method. The process always ends through
 * System.exit in the finally block, whether the test succeeded or threw.
 */
package com.lorrerio.services.logging.client;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.container.ContainerStarter;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.common.exceptions.ExcContextInfo;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.common.exceptions.ExceptionLevel;
import com.lorrerio.common.exceptions.StackTraceElement;
import com.lorrerio.logging.BasicLogInfo;
import com.lorrerio.logging.CentralLoggerConnection;
import com.lorrerio.logging.CentralLoggerConnectionHelper;
import com.lorrerio.logging.LogLevel;
import com.lorrerio.logging.MessageMappingInfo;
import com.lorrerio.logging.ServiceNamesMappingInfo;
import com.lorrerio.services.logging.server.CentralLoggerService;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *         This class is used to test the logging functionality.
 */
public class CorbaLogClient {
	private final static Logger containerlg = LogHelper
			.getLogger(CorbaLogClient.class);
	private static Map<String, String> testMap;
	/**
	 * Built once when the class loads, so its timestamp and thread name come from class loading,
	 * not from each log call.
	 */
	private static final BasicLogInfo bsLogInfo = new BasicLogInfo(System
			.currentTimeMillis(), CorbaLogClient.class.getName(), Thread
			.currentThread().getName(), "0", "Corba Client Test Model",
			"Corba Client Test Service", 41, "CorbaLogClient.java",
			LogLevel.VIS_ERR, "0");

	public static void main(String args[]) {
		Thread.currentThread();
		testMap = new HashMap<String, String>();

		try {

			ContainerStarter.start();
			Thread.sleep(40000);
			GlobalContextWrapper context = ContainerHelper
					.createUserIndependentContext();
			RemoteIntBase remoteConn = ContainerHelper.getDirctRemoteCORBAConnection(
					CentralLoggerService.serviceID,	context,
					"Central Logger Base Model", "", "", "");

			LogHelper.debug(containerlg, "Got remote connection :",remoteConn);
			// narrow turns the generic remote reference into the logger interface; any exception
			// it raises is printed by the catch below.
			CentralLoggerConnection loggerConn = CentralLoggerConnectionHelper
					.narrow(remoteConn);

			 testRemoteExceptionLogging(loggerConn);

			LogHelper.debug(containerlg,"Done testing...");

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.exit(0);
		}

	}

	private static void testRemoteExceptionLogging(
			CentralLoggerConnection loggerConn) {
		int trcId = 1000;

		int cntxMsgId = 27000061;
		String params[] = { "Test Workbook" };
		ExcContextInfo ctxInfo = new ExcContextInfo(cntxMsgId, params);

		cntxMsgId = 27000064;
		ExcContextInfo ctxInfo1 = new ExcContextInfo(cntxMsgId,
				new String[] {});

		StackTraceElement elm = new StackTraceElement("CPPTestClass",
				"CPPMethod", "CPPFile.cpp", 100);

		ExceptionData exceptionData = new ExceptionData(
				"This is message from idl exception", trcId,
				ExceptionLevel.VIS_ERR, new ExcContextInfo[] { ctxInfo,
						ctxInfo1 },
				new StackTraceElement[] { elm });

		// The exception class is sent as a plain name string, together with the shared bsLogInfo.
		loggerConn
				.logException(
						bsLogInfo,
						"com.lorrerio.framework.exceptions.UserException",
						exceptionData);
	}

	private static void testMessageMappings(CentralLoggerConnection loggerConn) {
		// Logs each mapping's start id followed by all of its message templates.
		MessageMappingInfo msgMappings[] = loggerConn.getMessageMappings();

		LogHelper.debug(containerlg,"Message mappings are as follows...");
		for (MessageMappingInfo mappingInfo : msgMappings) {
			LogHelper.debug(containerlg,mappingInfo.startId);
			for (String msgTemplate : mappingInfo.msgTemplates) {
				LogHelper.debug(containerlg,msgTemplate);
			}
		}
	}

	private static void testServiceNamesMappings(
			CentralLoggerConnection loggerConn) {
		// Unlike the message-mapping test, this method catches failures and prints them instead of
		// passing them to the caller.
		try {
			ServiceNamesMappingInfo nameSeq[] = loggerConn
					.getServiceNamesMappings();

			LogHelper.debug(containerlg,"Service name mappings are as follows...");
			// Each entry is logged as a separator line, then its service name and then its display
			// name.
			for (int i = 0; i < nameSeq.length; i++) {
				ServiceNamesMappingInfo temp = nameSeq[i];
				LogHelper.debug(containerlg," -----**************------");
				LogHelper.debug(containerlg,"Key : ", temp.serviceName);
				LogHelper.debug(containerlg,"Value : ",
						temp.serviceDisplayName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
