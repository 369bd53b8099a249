/*
 * Remote test service that answers getModelName with a fixed string and only logs on print. Its
 * main creates the service and binds it under "A1", the name MyThread looks up.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import com.lorrerio.clemenza.framework.container.ModelRootIntf;
import com.lorrerio.clemenza.framework.util.ClzRemoteObject;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.ServiceLocator;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class RMIService extends ClzRemoteObject implements RMISericeIntf{
	
	static String logCategory =  RMIService.class.getName();
	private static final Logger containerlg = LogHelper
	.getLogger(RMIService.class.getName());
	
	


	public boolean doDestroyModel(ModelRootIntf model) {
		return false;
	}

	public RMIService() throws RemoteException {
	}

	public void doUnloadModel(String modelId) {
		
	}
	
	public String getModelName() throws RemoteException{
			LogHelper.debug(containerlg,"Getting model");
			return "ajay";
	}

	public static void main(String args[]) {
		try {
			LogHelper.debug(containerlg,"RMI Service Starting ....");
			RMIService service = new RMIService();
			// Binding runs on its own thread, so the "Service Bounded" message below can be logged
			// before rebind has finished.
			final Thread t = new Thread() {
				public void run() {
					try {
						ServiceLocator.rebind("A1", service);
					} catch (Exception ex) {
						ex.printStackTrace();
						// A rebind failure ends only this thread; the catch in main never sees it.
						throw new RuntimeException(ex.getMessage());
					}
				}
			};

			t.start();
			LogHelper.debug(containerlg,"Service Bounded ............");
			String s = "asdAS";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	 }
	
	public void print() throws RemoteException{
		LogHelper.debug(containerlg,"printing service");
	}
	
	public void finalize(){
		LogHelper.debug(containerlg,"Finalizing");
	}

}
