package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.container.NotificationHandler;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class registers clients with the control service, one per client location id.
 * 
 *
 */
public class CommonServiceClient { 
	/**
	 * Holds only the client created most recently; lookups by location id go through the map.
	 */
	private static CommonServiceClient serviceClientInstance;
	private int clientId = -1;
	private String clientLocationId;
	private static final Map<String, CommonServiceClient> locationIdClientMap = new HashMap<String, CommonServiceClient>();

	/**
	 * Registration happens on construction. If it throws, nothing is added to the map.
	 */
	private CommonServiceClient(String clientLocationId, NotificationHandler notificationHandler) throws UserException, ResourceNotAvailableException, BadInputParamException {
		this.clientLocationId = clientLocationId;
		clientId = ContainerHelper.registerClient(clientLocationId, notificationHandler);
	}
	
	/**
	 * This method is used to return the CommonServiceClient for the given location id,
	 * registering a new one if none exists yet.
	 * 
	 * @return instance of CommonServiceClient.
	 * @throws ResourceNotAvailableException
	 */
	public static synchronized CommonServiceClient getInstance(String clientLocationId, NotificationHandler notificationHandler) throws UserException, ResourceNotAvailableException, BadInputParamException{
		// Keeps one client per location id, so repeated calls never register twice. The handler of
		// a later call for the same id is ignored.
		if (locationIdClientMap.containsKey(clientLocationId)) {
			return locationIdClientMap.get(clientLocationId);
		} else {
			serviceClientInstance = new CommonServiceClient(clientLocationId, notificationHandler);
			locationIdClientMap.put(clientLocationId, serviceClientInstance);
		}
		return serviceClientInstance;
	}

	/**
	 * Returns the client id of client registered with control service.
	 * @return client id.
	 */
	public int getClientId() {
		return clientId;
	}

	public String getClientLocationId() {
		return clientLocationId;
	}

	/**
	 * This method returns true if presently client instance(s) is(are)
	 * registered.
	 * 
	 * @return true if client instance is registered, false if not.
	 */
	public static boolean isClientInstancePresent() {
		// True while at least one location id has a client in the map.
		return (!locationIdClientMap.isEmpty());
	}

	/**
	 * This method unregisters all clients and clears the map.
	 * @throws ResourceNotAvailableException 
	 */
	public static synchronized void unregisterAllClients() throws ResourceNotAvailableException,UserException, BadInputParamException {
		Collection<CommonServiceClient> allRegisteredClient = locationIdClientMap.values();
		for (CommonServiceClient commonServiceClient : allRegisteredClient) {
			// If one unregistration throws, the map is not cleared and every entry stays.
			ContainerHelper.unregisterWithControlService(commonServiceClient.getClientId());
		}
		locationIdClientMap.clear();
	}
	
	/**
	 * This method unregisters client by client id and removes from map.
	 * @param clientId The client id.
	 * @throws ResourceNotAvailableException, UserException.
	 */
	public static void unregisterClient(int clientId)
			throws ResourceNotAvailableException, UserException,BadInputParamException {
		// Entries are removed only after the control service accepts the call, and every entry
		// with this id is removed.
		ContainerHelper.unregisterWithControlService(clientId);
		Iterator<CommonServiceClient> allRegisteredClient = locationIdClientMap.values().iterator();
		while (allRegisteredClient.hasNext()) {
			if (allRegisteredClient.next().getClientId() == clientId)
				allRegisteredClient.remove();
		}
	}
}
