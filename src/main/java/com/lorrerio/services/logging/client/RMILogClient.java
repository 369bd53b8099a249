/*
 * Formats message 24000006 with one parameter and logs it, then throws a UserException built from
 * a message id and two parameters, whose stack trace the catch prints. The finally block ends the
 * process with System.exit in every case.
 */
package com.lorrerio.services.logging.client;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;
import com.lorrerio.framework.exceptions.UserException;

import org.apache.log4j.Logger;

public class RMILogClient {
	

	private final static Logger lg = LogHelper.getLogger(RMILogClient.class
			.getName());

	public static void main(String args[]) {
		
		try{
			
			String message = MessageFormatHelper
					.createFormatedMessage(
							24000006, 
							new Object[] { "00000" });
			
	
			LogHelper.debug(lg,"Got message ", message);
			
			int cntxMsgId = 31000000;
			
			// Throw an exception
			UserException ue = new UserException("This is a test exception",
					cntxMsgId,
					new Object[] { "Test measure", "Testcategory" });
			throw ue;
			
		} catch (Throwable ex) {
			ex.printStackTrace();
			
		} finally {
	        System.exit(0);
		}
	}

}
