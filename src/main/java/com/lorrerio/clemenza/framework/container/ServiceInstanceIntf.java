/*
 * Defines what the container needs from a service instance: the model lifecycle from
 * initialization through loading to destruction, model lookup and listing, service identity and
 * proxy status, and cleanup and notification delivery.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Notification;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.util.Hashtable;

public interface ServiceInstanceIntf {

	boolean enqueueNotifications(Notification notification);

	ModelRootIntf getModelByIdentifier(String modelIdentifier);

	String getServiceName();

	ModelRootIntf initModel(String modelIdentifier, String modelParams)
			throws UserException, ResourceNotAvailableException;
	
	/**
	 * In ServiceInstanceBase the model must first have been created by initModel; otherwise a
	 * UserException is thrown.
	 */
	void loadModel(String modelIdentifier, String modelParams)
	throws UserException, ResourceNotAvailableException,BadInputParamException;

	void destroyModel(ModelRootIntf model)
 			throws ResourceNotAvailableException, UserException,
 			BadInputParamException;

	void setProxyFlag(boolean isProxy);

	boolean isProxy();

	Hashtable getModelList();

	void cleanupService() throws UserException;

	boolean isBeingDeleted();

	boolean isModelShareable(String modelId, String connectionParams)
	throws UserException;

}
