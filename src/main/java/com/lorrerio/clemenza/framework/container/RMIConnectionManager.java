/*
 * Tracks named Remote objects in two static maps, exported and unexported, and moves them between
 * the maps as they are exported or unexported in bulk. exportRMIConnections exports and rebinds
 * each unexported object, and unexportRMIConnections unbinds and unexports each exported one. An
 * object whose step throws stays in its map, and the method returns false.
 * registerRMIConnectionObject places an object straight into the exported map without exporting or
 * binding it.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.rmi.Remote;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class RMIConnectionManager{
	private static HashMap<String, Remote> exportedRMIConnectionObjects = new HashMap<String, Remote>();
	private static HashMap<String, Remote> unexportedRMIConnectionObjects = new HashMap<String, Remote>();
	private static final Logger logger = LogHelper.getLogger(RMIConnectionManager.class);
	
	public static boolean exportRMIConnections(){
		
		boolean status = true;
		
		Set<String> keys = unexportedRMIConnectionObjects.keySet();
		
		for(Iterator<String> it = keys.iterator(); it.hasNext(); ){
			
			String connectionName = it.next();
			Remote ro = unexportedRMIConnectionObjects.get(connectionName);
			
			// Null values are skipped and left in the map.
			if(null != ro){
				try{
					RMIHelper.exportObject(ro);
					/* WorkflowUserRemoteIntf is not bound here */
					if(!("WorkflowUserRemoteIntf".equalsIgnoreCase(connectionName)))
					{
						RMIHelper.rebind(connectionName, ro);
					}
					// Removing through the iterator avoids ConcurrentModificationException. Doing
					// it only after export and rebind succeed keeps a failed object in the
					// unexported map for the next call.
					it.remove();
					exportedRMIConnectionObjects.put(connectionName, ro);
					
					LogHelper.info(logger, 24000087, connectionName);
				}catch(Exception ex){
					status = false;
					LogHelper.error(logger, 23000251, connectionName);
					LogHelper.printErrorTrace(logger, ex);
				}
			}
		}
		return status;
	}
	
	public static boolean unexportRMIConnections(){
		boolean status = true;
		
		Set<String> keys = exportedRMIConnectionObjects.keySet();
		
		for(Iterator<String> it = keys.iterator(); it.hasNext(); ){
			
			String connectionName = it.next();
			Remote ro = exportedRMIConnectionObjects.get(connectionName);
			
			if(null != ro){
				try{
					/* WorkflowUserRemoteIntf is not unbound here */
					if(!("WorkflowUserRemoteIntf".equalsIgnoreCase(connectionName)))
					{
						RMIHelper.unbind(connectionName);
					}					
					// Unbinding comes before unexporting, and a throw from either leaves the entry
					// in the exported map.
					RMIHelper.unexportObject(ro);
					
					it.remove();
					unexportedRMIConnectionObjects.put(connectionName, ro);
					
					LogHelper.info(logger, 24000088, connectionName);
				}catch(Exception ex){
					status = false;
					LogHelper.error(logger, 23000250, connectionName);
					LogHelper.printErrorTrace(logger, ex);
				}
			}
		}
		return status;
	}
	
	public static void registerRMIConnectionObject(String connectionName, Remote ro){
		exportedRMIConnectionObjects.put(connectionName, ro);
	}
	
	public static void deRegisterRMIConnectionObject(String connectionName, Remote ro) throws Exception{
		// Names held in the unexported map are only removed from it. If unbind throws, the entry stays
		// registered.
		if(exportedRMIConnectionObjects.containsKey(connectionName)){
			RMIHelper.unbind(connectionName);
			RMIHelper.unexportObject(ro);
			exportedRMIConnectionObjects.remove(connectionName);
		}else{
			unexportedRMIConnectionObjects.remove(connectionName);
		}
	}	
}
