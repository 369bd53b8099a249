/*
 * Small log4j exercises run from the command line: main reads a count and runs the MDC test, while
 * the other methods time repeated debug calls or push and pop an NDC entry.
 */
package com.lorrerio.services.logging.client;

import com.lorrerio.clemenza.framework.util.LogHelper;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.NDC;

/**
 *         This class is used to test the logging functionality.
 */
public class LogTester {
	private final static Logger lg = LogHelper.getLogger(LogTester.class
			.getName());

	/**
	 * The main method parses the count supplied as parameter and runs the
	 * MDC test.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		int count = 0;

		try {
			// A missing argument or a non-number throws here, which skips the MDC test and logs
			// the usage line.
			count = Integer.parseInt(args[0]);
			printSimpleMDCLog();
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.debug(lg, "Usage java log.LogHelper tstCount");

		}
	}

	private static void testMethodCalls(int count) {
		long stTime, endTime;
		long memoryUsed = 0;
		// One boxed value is reused for every count argument in the loop.
		Long ct = new Long(count);
		System.gc();

		stTime = System.currentTimeMillis();

		for (int i = 0; i < count; i++) {
			LogHelper
					.debug(
							lg,
							Level.DEBUG,
							"The count is loooooooooooooooooooooooooooooooooooooooooooooong",
							ct,
							"! count +2 will be",
							ct,
							"!!!!!!!!!!!!!!!!!!!!!!!!!!!",
							ct,
							" Othere looooooooooooooooong str", i);
			// Memory is sampled at i = 0, 1000, 2000 and so on, and the peak is kept in KB;
			// 10485760 bytes in use gives 10240.
			if (i % 1000 == 0) {
				long tmpmemoryUsed = Math
						.round((Runtime.getRuntime().totalMemory() - Runtime
								.getRuntime().freeMemory()) / 1024.00);
				memoryUsed = ((tmpmemoryUsed > memoryUsed) ? tmpmemoryUsed
						: memoryUsed);
			}
		}

		long tmpmemoryUsed = Math
				.round((Runtime.getRuntime().totalMemory() - Runtime
						.getRuntime().freeMemory()) / 1024.00);
		memoryUsed = ((tmpmemoryUsed > memoryUsed) ? tmpmemoryUsed : memoryUsed);

		endTime = System.currentTimeMillis();
		String timeMsg = "Total time to return " + count + " calls is "
				+ (((double) endTime - stTime) / 1000);

		LogHelper.debug(lg, timeMsg, " Memory used ", memoryUsed, "KB");
		
		// The second timing spans the loop, the first report and the log4j shutdown.
		LogManager.shutdown();
		
		endTime = System.currentTimeMillis();

		timeMsg = "Total time taken for " + count + " calls is "
				+ (((double) endTime - stTime) / 1000) + "S";

		LogHelper.debug(lg, timeMsg);
	}

	private static void printSimpleMDCLog() {
		MDC.put("ContextId", "ContextId");
		MDC.put("ContainerName", "ContainerName");
		MDC.put("ModelName", "modelName");
		// These puts replace the three values set just above, and the removes then clear all three
		// keys.
		MDC.put("ContextId", "ContextId1");
		MDC.put("ContainerName", "ContainerName1");
		MDC.put("ModelName", "modelName1");
		MDC.remove("ContextId");
		MDC.remove("ContainerName");
		MDC.remove("ModelName");

	}

	private static void printSimpleNDCLog() {
		{
			// The push followed by the pop leaves the NDC stack as it was.
			NDC.push("NDC from Clinet");
			NDC.pop();
		}
	}

	private static void testCustLog() {

		try {

			long stTime = System.currentTimeMillis();

		} catch (Throwable e) {
			throw e;
		}
	}
}
