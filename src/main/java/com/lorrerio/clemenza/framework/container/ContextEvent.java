/*
 * Immutable value describing one context change, passed to ContextEventListener callbacks. It
 * holds the global context, container name, service data, model id and session id, all set once in
 * the constructor and exposed through getters.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;

public class ContextEvent {
	private final GlobalContextWrapper globalContext;
	private final String containerName;
	private final ServiceData serviceData;
	private final String modelID;
	/**
	 * sessionID is a primitive int, so unlike the other fields it cannot be null.
	 */
	private final int sessionID;
	
	public ContextEvent(GlobalContextWrapper globalContext, String containerName, ServiceData serviceData, String modelID, int sessionID) {
		this.globalContext = globalContext;
		this.containerName = containerName;
		this.serviceData = serviceData;
		this.modelID = modelID;
		this.sessionID = sessionID;
	}
	
	public GlobalContextWrapper getGlobalContext() {
		return globalContext;
	}
	
	public String getContainerName() {
		return containerName;
	}
	
	public ServiceData getServiceData() {
		return serviceData;
	}
	
	public String getModelID() {
		return modelID;
	}
	
	public int getSessionID() {
		return sessionID;
	}
}
