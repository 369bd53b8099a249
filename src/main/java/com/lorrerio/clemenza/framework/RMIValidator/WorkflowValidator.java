/*
 * Admits RMI clients up to a configured count. Each admitted client is tracked by its unique
 * identifier in a static map, along with a counter of the slots in use. validate admits or refuses
 * a client, pingServer refreshes a known client's last-ping time, and notifyShutdownEvent frees
 * its slot. A client whose last ping is older than twice the ping interval plus 60 seconds is
 * removed during the next user or entity validate. Every instance shares this static state, and
 * every read or change of the map and counter holds the lock on WorkflowValidator.class.
 */
package com.lorrerio.clemenza.framework.RMIValidator;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Validator which allows multiple clients to hold RMI connections, up to the
 * configured maximum number of clients.
 */
@SuppressWarnings("unused")
public class WorkflowValidator implements RMIValidatorInterface {
	
	/**
	 * Always equals the map's size, because a slot is counted only when a new identifier is put
	 * and released only when an existing entry is removed.
	 */
	private static int counterForRMIClientConnected = 0;
    private static Map<String, RMIClientInfo> clientInfoMap = new HashMap<String,RMIClientInfo>();
	/**
	 * In seconds, because it is compared with the elapsed milliseconds divided by 1000.
	 */
	private static long pingInterval;
	
	private static final Logger lg = LogHelper
	             .getLogger(WorkflowValidator.class.getName());
	/**
	 * Zero turns limiting off: validate then admits everyone and records nothing.
	 */
	private static int maximumRMIClientsAllowed = 0;
	static{
		try{
			// Any value Long.parseLong rejects, null included, falls back to 180 seconds.
			pingInterval = Long.parseLong( LorrerioPropertyLoader.getCachedProperty("SystemProperty","PING_INTERVAL" ));
		}catch( NumberFormatException ex ){
			LogHelper.warn( lg,24000016, "PING_INTERVAL", 180 );
			pingInterval = 180;			
		}
		try
        {
            // An unparsable value falls back to 0, which disables the limit altogether.
            maximumRMIClientsAllowed  = Integer.parseInt( LorrerioPropertyLoader.getCachedProperty("SystemProperty","MAXIMUM_PS_CLIENTS_ALLOWED" ));
        }
        catch( NumberFormatException ex )
        {
            LogHelper.warn( lg,24000016, "MAXIMUM_PS_CLIENTS_ALLOWED", 0 );
            maximumRMIClientsAllowed  = 0;            
        }
           
	}	

	@Override
	/**
	 * validate() method will allow connection requests to 
	 * a)WorkflowAdmin 
	 * b)If presentation service calls happen for first time
	 * c)If client is already connected(same presentation service again tries to connect)
	 * d)If the maximum limit is not reached
	 */
	public boolean validate(Map connectionDetails) throws RemoteException 
	{
	    // With no limit, the map stays empty, so pingServer and notifyShutdownEvent find nothing
	    // to update.
	    if(maximumRMIClientsAllowed ==0)
	    {
	        return true;
	    }
		boolean canConnect =false;
		String connectionType = (String) connectionDetails.get("CONNECTION_TYPE");
		String bindName = (String) connectionDetails.get("BIND_NAME");
            
        String clientUniqueIdentifier =((String) connectionDetails.get("RMI_CLIENT_UNIQUE_IDENTIFIER"));
        // A missing or empty type counts as a user connection, so it goes through the sweep and
        // the limit.
        if( connectionType == null || connectionType.equals(""))
        {
            connectionType = "WORKFLOW_USER_CONNECTION";
        }
        
        // Admin connections are admitted without taking a slot or being recorded.
        if ( "WORKFLOW_ADMIN_CONNECTION".equalsIgnoreCase(connectionType))
        {
            //workflow admin call always allowed
             return true;
        } 
        else 
        {
            // The sweep, the lookup and the slot grab share one lock, so two new clients cannot
            // both take the last free slot.
            synchronized (WorkflowValidator.class) 
            {
                updateStatusIfClientNotAlive(connectionType);
                
                // A client that already holds a slot reconnects without taking another.
                if(clientInfoMap.containsKey(clientUniqueIdentifier))
                {
                    canConnect = true;
                }
                else if(counterForRMIClientConnected == maximumRMIClientsAllowed)
                {
                    // The limit is reached. For example, with a limit of 2 and two identifiers
                    // held, a third is refused until one is cleaned up. A negative limit never
                    // equals the counter, so it admits without bound.
                    canConnect = false;
                }
                else
                {
                    canConnect = true;   
                    counterForRMIClientConnected++;
                    // The new entry's ping time starts at now, set by RMIClientInfo's field
                    // initializer.
                    updateRMIClientInfo(clientUniqueIdentifier);
                }
             
            }
        }
        if(canConnect)
        {
            LogHelper.info(lg,24000067, clientUniqueIdentifier);

        }
        else
        {
            LogHelper.info(lg,24000068, clientUniqueIdentifier);

        }
        return canConnect;
    }
	
		
	@Override
    /**
     * Releases the slot held by the client which is shutting down.
     */
    public void notifyShutdownEvent( Map connectionDetails) throws RemoteException{
        LogHelper.info(lg, 69000073);
        if( maximumRMIClientsAllowed == 0 )
        {
            return;
        }
        String clientUniqueIdentifier = (String) connectionDetails.get("RMI_CLIENT_UNIQUE_IDENTIFIER");
        // An unknown or already freed identifier is a no-op, so a repeated shutdown does not
        // release a slot twice.
        performCleanup(clientUniqueIdentifier);
    }
   
   
	
	/**
     * If no calls are received from the client for a pre defined time, the client will be assumed to dead. In this case
     * the RMIValidator could perform the clean up
     * @param connectionDetails
     * @throws RemoteException
     */
    public void pingServer( Map connectionDetails) throws RemoteException 
    {
        
        String clientUniqueIdentifier =((String) connectionDetails.get("RMI_CLIENT_UNIQUE_IDENTIFIER"));
        synchronized (WorkflowValidator.class)
        {
            RMIClientInfo psInfo = ( RMIClientInfo )WorkflowValidator.clientInfoMap.get(clientUniqueIdentifier);
            // Pings from identifiers that hold no slot are dropped; pinging never admits a client.
            if(psInfo != null )
            {
                psInfo.setLatestPingTime(System.currentTimeMillis());
            }
        }
           
    }
    
   
    
    private void updateStatusIfClientNotAlive(String  connectionType)
    {
        // Only user and entity connection types trigger removal of stale clients.
        if(connectionType.equalsIgnoreCase("WORKFLOW_USER_CONNECTION") || connectionType.equalsIgnoreCase("ENTITY_CONNECTION") )
        {
            // The keys are copied first because performCleanup removes entries, and removing them
            // while iterating the map's own key set would throw ConcurrentModificationException.
            List<String> clientInfolist = new ArrayList<String>(clientInfoMap.keySet());
            for(String clientInfoIdentifier : clientInfolist )
            {
                RMIClientInfo psInfo  = ( RMIClientInfo )clientInfoMap.get(clientInfoIdentifier);
                boolean isClientAlive = true;
                // Elapsed time is truncated to whole seconds. With pingInterval 180 the limit is
                // 420, so 420.9 seconds still counts as alive and 421 seconds marks the client
                // dead.
                if (((System.currentTimeMillis() - psInfo.getLatestPingTime()) / 1000) > (pingInterval * 2 + 60)) 
                {
                    isClientAlive = false;
                } 
                if( !isClientAlive ) 
                {
                    performCleanup(clientInfoIdentifier);
                }
            }
        }
        
    }
    /**
     * Called only for identifiers absent from the map, right after the counter is raised.
     */
    private void updateRMIClientInfo(String clientUniqueIdentifier) {
        RMIClientInfo psInfo = ( RMIClientInfo )WorkflowValidator.clientInfoMap.get(clientUniqueIdentifier);
        if(psInfo == null )
        {
            psInfo = new RMIClientInfo();
            clientInfoMap.put(clientUniqueIdentifier, psInfo);
        }
    }
    
    /**
     * The class lock is re-entrant, so callers already holding it can call in. Decrementing only
     * when an entry existed keeps the counter equal to the map size.
     */
    private static synchronized void performCleanup(String clientUniqueIdentifier) {
        RMIClientInfo psInfo = ( RMIClientInfo )WorkflowValidator.clientInfoMap.get(clientUniqueIdentifier);
        if(psInfo != null )
        {
            counterForRMIClientConnected --;
            clientInfoMap.remove(clientUniqueIdentifier);
            LogHelper.info(lg, 24000069,clientUniqueIdentifier);
         }
    }
}
