/*
 * Smoke-test entry point that gets the local container and opens a shared model remote connection
 * through it under a context not tied to any user. It logs the handle and closes the connection
 * again. The context must come from the same container before the connection call, and that
 * container also closes the connection it handed out.
 */
package com.lorrerio.clemenza.framework.client.RemoteClient;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.FRemoteConn;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.container.LocalContainerIntf;
import com.lorrerio.clemenza.framework.util.LogHelper;

import org.apache.log4j.Logger;

public class TestRemoteClient
{
	static String logCategory = TestRemoteClient.class.getName();
	private static final Logger lg = LogHelper.getLogger(logCategory);

	public static void main(String[] args) 
	{
		try{
			LogHelper.debug(lg, "In RemoteClient main .................");
			LocalContainerIntf containerObj=Helper.getContainer();

			
			GlobalContextWrapper context =  containerObj.createUserIndependentContext();
			LogHelper.debug(lg, "Before getting handle to base model java conn .................");
			
			// The handle returned here is the one passed to closeJRemoteConnection below.
			FRemoteConn remoteConn=containerObj.getSharedModelJRemoteConnection(
					context, 
					-1, 
					"model", 
					"interfacename", 
					"interfaceversion", 
					"params"
					);
			
			LogHelper.debug(lg, "After getting handle to base model java conn ...",remoteConn);

			LogHelper.debug(lg, "Model recd ");
			LogHelper.debug(lg, "Now calling close connection ....");
			
			containerObj.closeJRemoteConnection(remoteConn);
			
			LogHelper.debug(lg, "Connection closed.. ....");

		}catch(Exception e)
		{
			// Any failure along the way is only logged and printed, so main still returns
			// normally.
			LogHelper.debug(lg, "Exception at client side");
			e.printStackTrace();
		}
	}

}
