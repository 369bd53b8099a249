/*
 * Declares what a model session offers its container. It hands out local, CORBA remote and Java
 * remote connections by interface name, version and parameter. It closes them one at a time, per
 * caller container or all at once, and it reports connection count, model and lifecycle state.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.concurrency.SessionConcurrencyIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

public interface SessionIntf extends SessionConcurrencyIntf
{
	public String getModelId();
	
	public LocalIntBase getLocalConnection(GlobalContextWrapper ctx, String intfName, String intfVer, String connParam) throws UserException, ResourceNotAvailableException, BadInputParamException;
	/**
	 * The two remote getters take callerContainerId so their connections can later be closed
	 * together through closeAllConnectionsByLocation; the local getter has no such parameter.
	 */
	public RemoteIntBase getRemoteConnection(GlobalContextWrapper ctx, String intfName, String intfVer, String connParam, int callerContainerId) throws UserException;
	public FRemoteConn getJRemoteConnection(GlobalContextWrapper ctx, String intfName, String intfVer, String connParam, int callerContainerId) throws UserException, ResourceNotAvailableException, BadInputParamException;
	public void closeJConnection(FRemoteConn conn) throws UserException;
	public void closeLocalConnection(LocalIntBase conn) throws UserException;
	public void closeRemoteConnection(ConnectionBaseIntf conn) throws UserException;
	public int getConnectionCount();
	public ModelRootIntf getModelIntf() throws UserException;
	public void closeAllConnectionsByLocation(int containerId) throws UserException;
	/**
	 * After this call isBeingDeleted reports true, so callers can tell a session that is being
	 * torn down.
	 */
	public void cleanupSession() throws UserException, ResourceNotAvailableException, BadInputParamException;
	public void closeAllExistingConnections();
	public GlobalContextWrapper getContext();
	public boolean isBeingDeleted();	
	public ConnectionBaseIntf getConnectionByConnId(String connId);
}
