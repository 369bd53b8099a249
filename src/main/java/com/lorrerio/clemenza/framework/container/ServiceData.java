package com.lorrerio.clemenza.framework.container;

import java.io.Serializable;

/**
 * Name and version of the service a connection belongs to. Travels with JRemote connections over
 * RMI, so it is Serializable. Both fields start empty, as for a connection made without a service
 * id.
 */
public class ServiceData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serviceName = "";

	private String serviceVersion = "";

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}
}
