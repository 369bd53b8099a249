package com.lorrerio.clemenza.framework.RMIValidator;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.rmi.RemoteException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Validator which considers that at any point of time there can be only one client
 * holding an RMI connection.
 */
public class UOSValidator implements RMIValidatorInterface {
	
	/**
	 * Static, so the single client slot is shared by every instance of this class.
	 */
	private static boolean isRMIClientConnected  = false;
	private static long latestPingTime = System.currentTimeMillis();
	private static long pingInterval;
	
	private static final Logger lg = LogHelper
	.getLogger(UOSValidator.class.getName());
	
	static{
		try{
			// The value is in seconds, and the liveness check divides elapsed milliseconds by 1000
			// to compare with it. A non-numeric value falls back to 180.
			pingInterval = Long.parseLong( LorrerioPropertyLoader.getCachedProperty("SystemProperty","PING_INTERVAL" ));
		}catch( NumberFormatException ex ){
			LogHelper.warn( lg,24000016, "PING_INTERVAL", 180 );
			pingInterval = 180;			
		}		
	}	

	@Override
	/**
	 * validate() method will allow connection requeststo ONLY if one client has not already got that connection.
	 */
	public boolean validate(Map connectionDetails) throws RemoteException {
		synchronized (this) {
			// Frees the slot first if the holder stopped pinging, so a client that died without
			// notice does not block new ones forever.
			updateStatusIfClientNotAlive();
			if (isRMIClientConnected) {
				return false;
			} else {
				isRMIClientConnected = true;
				// Resets the ping clock so the new client gets a full timeout window.
				latestPingTime = System.currentTimeMillis();
			}
		}
		return true;
	}
	
	@Override
	/**
	 * Marks the client as no longer connected.
	 */
	public void notifyShutdownEvent(Map conectiondetails) throws RemoteException{
		synchronized (this) {
			// Clears the slot whatever the connection details say.
			isRMIClientConnected = false;
		}
	}
	
	/**
	 * Records the time of the latest ping from the client. The client is considered dead
	 * once no ping arrived for twice the ping interval plus 60 seconds.
	 */
	public void pingServer(Map connectionDetails) throws RemoteException {
	    latestPingTime = System.currentTimeMillis();
	   
	}
	
    
   
	private void updateStatusIfClientNotAlive()
	{
	   
	    synchronized (this) 
	    {
	        if( !isRMIClientConnected )
	        {
	            /*if isRMIClientConnected is false that means no client is connected right now so 
	              there is no point in going assuming if client is alive or not*/
	            return;
	        }
	        
	    }
	    boolean isClientAlive = true;
        // A client counts as dead after more than pingInterval*2+60 seconds of silence, which is
        // 420 with the default 180. Integer division truncates, so 420.9 seconds still counts as
        // alive.
        if (((System.currentTimeMillis() - latestPingTime) / 1000) > (pingInterval * 2 + 60)) 
        {
            isClientAlive = false;
        } 

	    synchronized (this) 
	    {
           
            if( !isClientAlive ) 
            {
                isRMIClientConnected  = false;

            }
        }
	}
}
