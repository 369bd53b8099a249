package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Maintains a pool of RMI connections.
 * 
 */

public abstract class RMIConnectionPool {
	private Logger logger = LogHelper.getLogger(RMIConnectionPool.class.getName());
	/**
	 * Store the live connections to the hosts here.
	 */
    private List<Remote> liveConnectionObjects;
    
    /**
     * Store the live connection urls.
     */
    private List<String> liveConnectionURLs;
    
	/**
	 * Each of the host urls against which connections would be looked up.
	 */
	private String[] connectionURLs;
	
	/**
	 * Index of the last accessed connection. 
	 */
	private int lastAccessedIndex = -1;
	
	/**
	 * Maximum number of connections that should be maintained in the pool.
	 */
	private int maxPoolSize;
	
	/**
	 * the refresh interval in seconds.
	 */
	private int poolRefreshInterval;
	
	/**
	 * Refresh thread sleeps through this interval and refreshes. This is done to avoid
	 * delay in issuing shutdown message.
	 */
	private final int TEN_SECONDS = 10000;
	
	/**
	 * True if notification has been issued of this Node being shutdown.
	 */
	private boolean isShutDown = false;
	
	/**
	 * Bind name to be looked for in the RMI Registry.
	 */
	private String bindName;
	
	/**
	 * Used in synchronized block.
	 */
	private final Object lock = new Object();
	
	private Map connectionDetails;
	
	/**
	 * Constructor.
	 * @param rmiHosts
	 * @param rmiPorts
	 * @param bindName 
	 * @param connectionDetails passed on to the remote object lookup while getting connection objects.
	 * @throws BadInputParamException
	 */
	public RMIConnectionPool(String rmiHosts, String rmiPorts, String bindName, Map connectionDetails) throws BadInputParamException{
		liveConnectionObjects = Collections.synchronizedList(new ArrayList<Remote>(maxPoolSize));
		liveConnectionURLs = Collections.synchronizedList(new ArrayList<String>(maxPoolSize));
		this.bindName = bindName;
		this.connectionDetails = connectionDetails;
        initializeConnectionURLs(rmiHosts, rmiPorts);
        
		try{
        // A missing or non-numeric property makes parseInt throw NumberFormatException, so the
        // pool falls back to one connection.
        maxPoolSize = Integer.parseInt(LorrerioPropertyLoader.getCachedProperty("SystemProperty"
        		,"MAXIMUM_RMI_CONNECTIONS_ALLOWED"));
		}catch(NumberFormatException ex){
			LogHelper.warn(logger, 24000016, "MAXIMUM_RMI_CONNECTIONS_ALLOWED", 1);
	        maxPoolSize = 1;
		}
        
		try{
        poolRefreshInterval = Integer.parseInt(LorrerioPropertyLoader.getCachedProperty("SystemProperty"
        		,"RMI_CONNECTION_REFRESH_INTERVAL"));
		}catch(NumberFormatException ex){
			LogHelper.warn(logger, 24000016, "RMI_CONNECTION_REFRESH_INTERVAL", 180);
			poolRefreshInterval = 180;
		}

		// The first fill runs on the constructing thread before the refresh thread starts, so the
		// pool is already populated when the constructor returns. getConnectionObject is called
		// from here, before subclass field initializers have run.
		establishConnections();
        
        /**
         * Kick off the refresh thread.
         */
        
        new Thread("RMI Connection Pool Refresh Thread"){
        	@Override
        	public void run(){
        		refreshConnectionPool();
        	}
        }.start();
	}
	
	
	/**
	 * Body of the refresh thread; runs until notifyShutdown is called, topping up the pool each
	 * interval.
	 */
	private void refreshConnectionPool(){

		while(!isShutDown){
			// Sleeps in ten-second steps so shutdown is noticed within about ten seconds; i counts
			// seconds. With an interval of 180 that is 18 sleeps; 25 rounds up to 3 sleeps (30 s);
			// zero or a negative interval skips sleeping and refreshes straight away.
			for(int i=0;i < poolRefreshInterval && !isShutDown;i+=TEN_SECONDS/1000){
				try {
					Thread.sleep(TEN_SECONDS);
				} catch (InterruptedException ex) {
					LogHelper.printErrorTrace(logger, ex);
				}
			}
			// Checked again so no lookups start once shutdown has been flagged during the sleep.
			if(!isShutDown){
				establishConnections();
			}
		}
		LogHelper.debug(logger,"RMI Connection Pool Refresh Thread stopped.");
		}
	
	
	/**
	 * Extracts the hosts from the range passed as host name strings and prepares the
	 * RMI URLs for each host and port combination.
	 * @param rmiHosts
	 * @param rmiPorts
	 * @throws BadInputParamException
	 */
	private void initializeConnectionURLs(String rmiHosts, String rmiPorts) throws BadInputParamException{
		
		LogHelper.debug(logger,"RMI connection lookup will be done for host range "+ rmiHosts + " and port range "+rmiPorts);
		
		String[] rmiHostArray = RMIHelper.getHostRange(rmiHosts);
		int rmiPortArray[] = RMIHelper.getPortsFromRange(rmiPorts,"RMI_PORT");
		// One URL per host and port pair, host-major: 2 hosts and 3 ports give 6 URLs, host1 with
		// each of its ports first, then host2.
		connectionURLs = new String[rmiHostArray.length * rmiPortArray.length];
		
		// j is the flat index into connectionURLs and advances across both loops.
		for(int i=0,j=0;i<rmiHostArray.length;i++){
			String tempHost = rmiHostArray[i];
			for(int k=0;k<rmiPortArray.length;k++,j++){

				connectionURLs[j] = "rmi://"+tempHost+":"+rmiPortArray[k];
			}
		}
		
	}
	
	
	/**
	 * Does the actual work of establishing the connections and storing them in the pool.
	 */
	private void establishConnections(){

		int i=0;
		int connectionURLSize = connectionURLs.length;
		LogHelper.debug(logger,"RMI Connection Pool refresh started at "+System.currentTimeMillis());
		// Tries URLs in order until the pool holds maxPoolSize URLs or every URL has been tried.
		// URLs already live are skipped, so a refresh only fills gaps and earlier URLs are
		// preferred.
		do{
			String lookupURL = connectionURLs[i++];
			synchronized(lock){
				if(!liveConnectionURLs.contains(lookupURL)){
				try {
					// Writes into the caller's map, overwriting the entry for each URL; done under
					// the lock so every lookup sees its own URL.
					connectionDetails.put("SERVER_UNIQUE_NAME",lookupURL);
					Remote obj =  RMIHelper.getRemoteObject(lookupURL, bindName, connectionDetails);
					// Object and URL lists stay aligned by index. If getConnectionObject throws,
					// neither list is changed.
					liveConnectionObjects.add(getConnectionObject(obj));
					liveConnectionURLs.add(lookupURL);
					LogHelper.info(logger, 24000071,bindName,lookupURL);
				} 
				catch(Exception ex){
					LogHelper.error(logger, 23000158,lookupURL,bindName);
					LogHelper.printErrorTrace(logger, ex);
				}
				}
			}
			}while(liveConnectionURLs.size() < maxPoolSize && i < connectionURLSize);
		LogHelper.debug(logger,"RMI Connection Pool refresh completed at "+System.currentTimeMillis());
	}
		
	/**
	 * Implementing subclasses derive the pooled connection object from the remote object
	 * looked up in the registry.
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	protected abstract Remote getConnectionObject(Remote obj) throws Exception;
	
	/**
	 * Implementing subclasses perform pool specific validation of the connection.
	 * @param conn
	 * @return
	 */
	protected abstract boolean validateConnection(Remote conn);
	
	/**
	 * Returns the pooled connection for the lookup URL given in the first element,
	 * or a new connection if there is no valid one for that URL.
	 * @param connectedLookupURL holder of the lookup URL of the wanted connection.
	 * @return The connection object.
	 * @throws ResourceNotAvailableException
	 */
	public Remote getConnection(String[] connectedLookupURL) throws ResourceNotAvailableException{
		Remote obj=null;

		// The array must have at least one element. A null first element falls through to
		// round-robin selection.
		String lookupURL = connectedLookupURL[0];
   
		if(null!=lookupURL){
			synchronized(lock){
				int index = liveConnectionURLs.indexOf(lookupURL);
				if(-1 != index){
					// We have a live connection.
					obj = liveConnectionObjects.get(index);
					// Drop it from the pool if it is no longer valid.
					if(!validateConnection(obj)){
						LogHelper.error(logger, 23000158,lookupURL,bindName);
						// Removed from both lists at the same index to keep them aligned.
						liveConnectionURLs.remove(index);
						liveConnectionObjects.remove(index);
						obj = null;
					}
				}
			}
		}
		
		// Falls back to round-robin, which overwrites connectedLookupURL[0] with the chosen URL,
		// so the holder may name a different host afterwards.
		if(null == obj){
			obj = getNewConnection(connectedLookupURL);
		}
			
		return obj;
		
	}
	
	
	/**
	 * Returns any valid connection from the pool.
	 * 
	 * @return Remote
	 * @throws ResourceNotAvailableException
	 */
	public Remote getConnection() throws ResourceNotAvailableException{
		return getNewConnection(null);
	}
	
	/**
	 * Returns new Connection. It picks up index of the next connection object to
	 * be fetched based on lastaccessed index.
	 * 
	 * @param connectedLookupURL an empty array of size one. This is used as
	 *        holder to get the lookupURL of the newly fetched connection in the pool.
	 * @return Remote
	 * @throws ResourceNotAvailableException
	 */
	public Remote getNewConnection(String[] connectedLookupURL) throws ResourceNotAvailableException{
		Remote obj = null;
		boolean gotConnection = false;
		
		synchronized(lock){
			
			// Ends because every invalid connection is removed. No new lookups happen here;
			// emptied slots are filled only by the next refresh.
			while(!gotConnection && !liveConnectionURLs.isEmpty()){
				
				// Uses the current size on each pass because removals shrink the lists.
				int index = getIndexNumber(liveConnectionURLs.size());
				String lookupURL = liveConnectionURLs.get(index);
				obj = liveConnectionObjects.get(index);

				if(validateConnection(obj)){
					gotConnection = true;
					// The holder is optional; null or empty arrays are ignored.
					if(null != connectedLookupURL && connectedLookupURL.length > 0){
						connectedLookupURL[0] = lookupURL;
					}
				}else{
					LogHelper.error(logger, 23000158,lookupURL,bindName);
					liveConnectionURLs.remove(index);
					liveConnectionObjects.remove(index);
					obj = null;
				}
			}
		}
		
		/**
		 * We've exhausted the connections.
		 */
		if(null == obj){
			throw new ResourceNotAvailableException(23000152);
		}
		
		return obj;
	
	}
	
	/**
	 * Only called while holding lock. The first call picks a random start so callers spread over
	 * the pool; later calls go round-robin. With a size of 3 and a last index of 2, the next is 0.
	 * The >= check also resets to 0 when the pool shrank below the last index.
	 */
	private int getIndexNumber(int poolSize){

		if ( -1 == lastAccessedIndex){
			lastAccessedIndex = new Random().nextInt(poolSize);
		}else if(++lastAccessedIndex >= poolSize){
			lastAccessedIndex = 0;
		}
		return lastAccessedIndex;
	}
	
	/**
	 * The refresh thread stops within about ten seconds of this.
	 */
	public void notifyShutdown(){
		isShutDown = true;
	}
}
