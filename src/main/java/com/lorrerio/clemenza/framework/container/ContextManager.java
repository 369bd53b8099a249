package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * For every Global Context and Model Calling from the different locations a 
 * counter has to be maintained, incremented and decremented whenever new context is
 * created/destroyed and when a model is called/completed. If this count becomes zero again,
 * the Global Context entry should be removed.
 * This data will come from different models calling from different locations. Hence sufficient lock is necessary
 * while updating this data.
 * Another necessity would be to maintain a list of Remote Locations with which this Local Location is interested to 
 * share context information.
 * The Context Manager also helps in the above activity.  
 */
public class ContextManager {
	
	/**
	 * Separate lock for creating the instance, so getInstance() does not contend with the
	 * synchronized instance methods.
	 */
	private static Object synObj = new Object();
	private static ContextManager instance = null;
	
	/*Hashtable of each hashtable.
	Primary Key : Global Context Key
	Second Key   : modelId
	Third Key    : Remote Location Id.
	*/
	private Hashtable contextList = null;
	
	/*
	This datastructure maintains a list of connections made from 
	remote locations to local location.
	 */
	private Hashtable containerIdModelListMap = null;
	
	
	private static final String logCategory = "Container";

	private static final Logger containerlg  = LogHelper.getLogger(logCategory);
	
	private ContextManager() {
		contextList = new Hashtable();
		containerIdModelListMap = new Hashtable();
	}
	
	public static ContextManager getInstance() {
		synchronized(synObj) {
			if(instance == null)
				instance = new ContextManager();
			return instance;
		}
	}
	
	/**
	 * Nesting is session key, then model id, then caller container id, then ConnInfo. The int keys
	 * are autoboxed to Integer.
	 */
	public synchronized void addContext(GlobalContextWrapper contextObj, String modelId, int callerContainerID) {
		try {
			int sessionKey = contextObj.sessionKey;
			LogHelper.debug(containerlg, "Adding context for Location : ", callerContainerID, " and Model : ", modelId,
					"and Session : ", sessionKey);
			Hashtable modelList = (Hashtable)contextList.get(sessionKey);
			if(modelList == null) {
				modelList = new Hashtable();
				contextList.put(sessionKey, modelList);
			}
			Hashtable locationList = (Hashtable)modelList.get(modelId);
			if(locationList == null) {
				locationList = new Hashtable();
				modelList.put(modelId, locationList);
			}
			ConnInfo conn = (ConnInfo)locationList.get(callerContainerID);
			if(conn == null) {
				conn = new ConnInfo();
				LogHelper.debug(containerlg, "Added connection count for location ", callerContainerID);
				locationList.put(callerContainerID, conn);
			}
			// containerIdModelListMap keeps its own ConnInfo per caller and model, so this count is
			// for this session only and one removeContext brings a first add back to 0.
			conn.connCount++;
			addLocationMap(modelId, callerContainerID, new ConnInfo());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*Registers the connection info for the model under the caller location
	and increments its count.
	*/
	void addLocationMap(String modelId, int callerContainerID, ConnInfo conn) {
		try {
			Hashtable modelList = (Hashtable)containerIdModelListMap.get(callerContainerID);
			if(modelList == null) {
				modelList = new Hashtable();
				containerIdModelListMap.put(callerContainerID, modelList);
			}
			ConnInfo connInfo = (ConnInfo)modelList.get(modelId);
			// A ConnInfo already stored for this caller and model is reused even if it differs
			// from the one passed in. A null conn with no existing entry throws on the increment,
			// and the catch below swallows it.
			if(connInfo == null && conn !=null) {
				modelList.put(modelId, conn);
				connInfo = conn;
			}
			connInfo.connCount++;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	Remove the entry from the datastructure used for collecting connection information.
	*/
	void removeFromLocationMap(String modelId, int containerId) {
		// This method is not synchronized. It relies on being called from the synchronized
		// removeContext.
		try {
			Hashtable modelList = (Hashtable)containerIdModelListMap.get(containerId);
			if(modelList == null) {
				LogHelper.debug(containerlg, "could not find entry for this location ", containerId);
				return;
			}
			ConnInfo conn = (ConnInfo)modelList.get(modelId);
			if(conn == null ) {
				LogHelper.debug(containerlg, "could not find entry for this location ", containerId);
				return;
			}
			// Entries are removed only when the count reaches exactly zero. An extra remove drives
			// it negative, and the entry is never cleared.
			conn.connCount--;
			if(conn.connCount == 0 ) {
				modelList.remove(modelId);
				if(modelList.size() == 0) {
					containerIdModelListMap.remove(containerId);
					LogHelper.debug(containerlg, "Removed location from pinging list.");
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	Remove the entry from the datastructure used for collecting connection information.
	*/
	void removeFromLocationMap(int containerId) {
		// Drops every model entry for the location at once, whatever its counts. The per-session
		// entries in contextList are not touched.
		try {
			LogHelper.debug(containerlg, "Removing entries for location from the location list in the context manager.");
			containerIdModelListMap.remove(containerId);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Whenever a context gets closed it will call this method to remove the entries
	 */
	public synchronized void removeContext(GlobalContextWrapper contextObj, String modelId, int containerId) {
		try {
			LogHelper.debug(containerlg, "Removing context for Location : ", containerId, " and Model : ",
			modelId, " and Session : ", contextObj.sessionKey);
			Hashtable modelList = (Hashtable)contextList.get(contextObj.sessionKey);
			if(modelList == null) {
				LogHelper.debug(containerlg, "Context not found for this key : ", contextObj.sessionKey);
				return;
			}
			Hashtable locationList = (Hashtable)modelList.get(modelId);
			if(locationList == null) {
				LogHelper.debug(containerlg, modelId, " Model not found for context : ", contextObj.sessionKey);
				return;
			}
			ConnInfo conn = (ConnInfo)locationList.get(containerId);
			if(conn == null) {
				LogHelper.debug(containerlg, "No connection count was stored for this location ", containerId);
				return;
			}
			// This session's count is decremented here, the location map's own count in
			// removeFromLocationMap.
			conn.connCount--;
			if(conn.connCount == 0) {
				LogHelper.debug(containerlg, "Connection Count is zero for this location : ", containerId);
				locationList.remove(containerId);
				if(locationList.size() == 0)
					modelList.remove(modelId);
				if(modelList.size() == 0) {
					contextList.remove(contextObj.sessionKey);
					LogHelper.debug(containerlg,"Context removed since it is not taking part in any model from any location....");
				}
			}
			// Runs even when the count is still above zero, so the location map stays in step with
			// the counter.
			removeFromLocationMap(modelId, containerId);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * To get the list of all remote locations to report the list of global context. 
	 */
	synchronized int[] getRemoteContainerList() {
		Enumeration enum1 = containerIdModelListMap.keys();
		// The array is sized from the map first. This stays consistent because the method is
		// synchronized along with all the add and remove paths.
		int containerIdList[] = new int[containerIdModelListMap.size()];
		int i = 0;
		int containerId;
		while(enum1.hasMoreElements()) {
			containerId = Integer.parseInt(enum1.nextElement().toString());
			containerIdList[i++] = containerId;
		}
		return containerIdList;
	}
	
	/**
	 * Not synchronized, and each returned value is the live inner table, not a copy.
	 */
	public Hashtable getModelList(String locationList[]) {

		Hashtable mlist = new Hashtable();
		
		int size = locationList.length;
		for(int j = 0; j < size; j++) {
			// The keys stored in this map are Integer container ids, so the String values are
			// converted before the lookup.
			Hashtable modelList = (Hashtable)containerIdModelListMap.get(Integer.valueOf(locationList[j]));
			if(modelList != null) {
				LogHelper.debug(containerlg, "model list found for location");
				mlist.put(locationList[j], modelList);
			}
		}
		return mlist;
	}
	
}
