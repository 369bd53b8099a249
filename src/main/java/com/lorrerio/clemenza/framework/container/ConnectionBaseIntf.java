/*
 * Contract for connections the container manages: identity, location, caller container id, session
 * and model access, and cleanup.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.framework.exceptions.UserException;

/**
 * Connections that are handled by the container, MUST implement this interface.
 *
 */
public interface ConnectionBaseIntf {

	public abstract String getConnId();

	public abstract void setLocationId(String locId);

	/**
	 * In ConnectionBase this first marks the connection as being deleted, then runs the subclass
	 * cleanup.
	 */
	public abstract void cleanupConnection() throws UserException;

	public abstract int getCallerContainerId();

	public abstract SessionIntf getSession() throws UserException;

	public abstract String getLocationId();

	public abstract ModelRootIntf getModel() throws UserException;

}
