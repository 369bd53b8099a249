package com.lorrerio.clemenza.framework.container;

import com.lorrerio.framework.exceptions.UserException;

/**
 * Base class for all connection objects that will be handled by the container.
 */
public abstract class ConnectionBase implements ConnectionBaseIntf {
	private SessionIntf sessionIntf;
	private String locationId;
	private int callerContainerId;
	private String connId;

	/** Has this connection been marked to be deleted. */
	private boolean bBeingDeleted = false;
	
	public ConnectionBase(SessionIntf sessionIntf) {
		// The id comes from the identity hash, so it is not guaranteed unique across connections.
		this.connId = Integer.toString(super.hashCode());
		setSession(sessionIntf);
	}
	
	/* (non-Javadoc)
	 * @see com.lorrerio.clemenza.framework.container.ConnectionBaseIntf#getConnId()
	 */
	@Override
	public String getConnId() {
		return this.connId;
	}
	
	/* (non-Javadoc)
	 * @see com.lorrerio.clemenza.framework.container.ConnectionBaseIntf#getLocationId()
	 */
	@Override
	public final String getLocationId() {
		return this.locationId;
	}

	/* (non-Javadoc)
	 * @see com.lorrerio.clemenza.framework.container.ConnectionBaseIntf#setLocationId(java.lang.String)
	 */
	@Override
	public void setLocationId(String locId) {
		this.locationId = locId;
	}

	/* (non-Javadoc)
	 * @see com.lorrerio.clemenza.framework.container.ConnectionBaseIntf#cleanupConnection()
	 */
	@Override
	public void cleanupConnection() throws UserException {
		// The flag is set before the subclass cleanup, so isBeingDeleted() is already true while
		// doCleanupConnection runs, even if it throws.
		this.bBeingDeleted = true;
		doCleanupConnection();
	}
	
	/**
	 * @see com.lorrerio.clemenza.framework.container.ConnectionBaseIntf#getCallerContainerId()
	 */
	public int getCallerContainerId() {
		return callerContainerId;
	}

	public void setCallerContainerId(int callerContainerId) {
		this.callerContainerId = callerContainerId;
	}

	/**
	 * Performs the connection specific cleanup, called from cleanupConnection().
	 * @throws UserException
	 */
	protected abstract void doCleanupConnection() throws UserException;

	/**
	 * This function sets the session.
	 * @param sessionIntf
	 */
	private void setSession(SessionIntf sessionIntf) {
		this.sessionIntf = sessionIntf;
	}
	
	/* (non-Javadoc)
	 * @see com.lorrerio.clemenza.framework.container.ConnectionBaseIntf#getSession()
	 */
	@Override
	public final SessionIntf getSession() throws UserException{
		// Fails with a UserException instead of returning null, so callers need no null check.
		if (this.sessionIntf != null)
			return this.sessionIntf;
		throw new UserException(
				"Session is null in Connection Base.",
				23000109, new Object[0]);
	}
	
	/* (non-Javadoc)
	 * @see com.lorrerio.clemenza.framework.container.ConnectionBaseIntf#getModel()
	 */
	@Override
	public final ModelRootIntf getModel() throws UserException{
		
		// Throws first if the session itself is null, then again if the session has no model.
		ModelRootIntf modelIntf = getSession().getModelIntf();
		
		if (modelIntf != null)
			return modelIntf;
		
		throw new UserException(
				"Model is null in ConnectionBase.",
				23000108, new Object[0]);
		
	}
	
	public boolean isBeingDeleted() {
		return bBeingDeleted;
	}
	
	/**
	 * No-op here; subclasses may override it.
	 */
	public void ping() {
		
	}
}
