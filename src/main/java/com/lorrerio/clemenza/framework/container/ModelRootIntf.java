/*
 * Declares what the container calls on a model root: session lookup, creation and closing, model
 * loading and cleanup, closing connections by container id, and notification queueing.
 * ModelRootBase implements it, keeping sessions in a Hashtable keyed by session key and queueing
 * notifications for later retrieval by subclasses.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Notification;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.util.Hashtable;

/**
 * 	ModelRootIntf is an interface implemented by model interface (access of a user to an active model instance).
 *
 */
public interface ModelRootIntf{
	
	public boolean enqueueNotifications(Notification notification);
	
	public String getModelId();
	public SessionIntf getSession(int sessionKey);
	public int getSessionCount();
	public boolean closeAllConnectionsByLocation(int targetContainerId)throws UserException, ResourceNotAvailableException, BadInputParamException;
	public ServiceInstanceIntf getService();
	/**
	 * In ModelRootBase, an existing session for ctx.sessionKey is returned as is, so params only
	 * matter when a session is first created.
	 */
	public SessionIntf createSession(GlobalContextWrapper ctx, String params) throws UserException, ResourceNotAvailableException, BadInputParamException;
	public void cleanupModel() throws ResourceNotAvailableException, UserException, BadInputParamException;
	/**
	 * In ModelRootBase, a session that still has connections is closed only when bForcefulClose is
	 * true; otherwise false is returned and the session stays registered.
	 */
	public boolean closeSession(SessionIntf session, boolean bForcefulClose)throws UserException, ResourceNotAvailableException, BadInputParamException;
	/**
	 * Closes all existing sessions, typically during closing of the model.
	 * @param bForcefulClose
	 * @throws ResourceNotAvailableException 
	 * @throws UserException 
	 */
	public void closeAllExistingSessions(boolean bForcefulClose)throws ResourceNotAvailableException, UserException, BadInputParamException;
	
	public void loadModel(String params)throws UserException, ResourceNotAvailableException, BadInputParamException;
	public boolean isBeingDeleted();
	public boolean isShareable() throws UserException;
	
	public Hashtable getSessionList() throws UserException;
}
