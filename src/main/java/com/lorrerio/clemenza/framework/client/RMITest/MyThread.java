/*
 * Test client thread. After a one-second pause it looks up the service bound under "A1", logs its
 * model name, and then waits ten more seconds.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.ServiceLocator;

import org.apache.log4j.Logger;

class MyThread extends Thread {
	private static final Logger lg = LogHelper
	.getLogger(MyThread.class.getName());
	public void run(){
		try{
		Thread.sleep(1000);
		LogHelper.debug(lg,"Sleeping ....");
		// The looked-up object must implement RMISericeIntf; otherwise the ClassCastException
		// lands in the catch below with every other failure.
		RMISericeIntf service = (RMISericeIntf) ServiceLocator.lookupRMI("A1");
		String s = service.getModelName();
		LogHelper.debug(lg, "1)Model Name ",s);
		LogHelper.debug(lg, "1)Model Name ",s);
		Thread.sleep(10000);
		}catch(Exception e){
			e.printStackTrace();
		}
				
	}

}
