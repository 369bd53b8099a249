/*
 * Command-line check that reaches the control service over the ORB and asks it for the container
 * registered at the location given as the second argument, logging whether one was found.
 */
package com.lorrerio.clemenza.framework.client.localclient;

import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;

import org.apache.log4j.Logger;

public class SecServerContainerChecker {

	private static final Logger containerlg = LogHelper.getLogger(SecServerContainerChecker.class.getName());

	public static void main(String[] args) {
		RemoteContainerIntf remContainer;
		String serverlocId=null;

		try{
		ControlServiceSystem ctrlIntfObj = getControlService(args[0]);
if (args[1]==null) {
	serverlocId="SecServer";
} 
		// args[1] is the location that is queried; with fewer than two arguments the array access
		// throws and the catch below prints the trace.
		remContainer = ctrlIntfObj.getContainerByLocation(args[1]);
		if(remContainer == null){
			LogHelper.debug(containerlg, "Security Server Container not found");
		}else{
			LogHelper.debug(containerlg, "Security Server Container found");
		}
		}catch(Exception e){
e.printStackTrace();
		}

	}
	/**
	 * This  method  returns a refrence for the Control service, or null if it cannot be obtained.
	 */
	public static ControlServiceSystem getControlService(String path)
	{
		try
		{

	    	return  ORBHelper.getInstance().getControlService();
		}catch(Exception e)
		{
			e.printStackTrace();
			// Failures are printed and turned into null, so a later call on the result fails
			// inside the caller's own try block.
			return null;
		}

	}
	
}
