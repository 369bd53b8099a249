/*
 * Tracks the connections one model session hands out, and closes them again. Each get method asks
 * a subclass hook for a connection and throws UserException when the hook returns null. Otherwise
 * it records the connection in connectionList by connection id and, for the two remote kinds, in
 * locationConnMap under the caller's container id. Closing runs the connection's own cleanup, then
 * the subclass doCloseConnection hook, then removal from both maps; this happens for one
 * connection, per caller container or for all of them. Most public get and close methods lock the
 * session itself, while connectionList is also locked on its own monitor.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.concurrency.SessionConcurrency;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

public abstract class SessionBase extends SessionConcurrency implements SessionIntf
{
	private GlobalContextWrapper context;
	/**
	 * Every handed-out connection, keyed by connection id: ConnectionBase objects use getConnId(),
	 * and CORBA references use the string form of _hash(Integer.MAX_VALUE).
	 */
	private Hashtable connectionList = new Hashtable();
	private static final String logCategory = "Container"; 
	ModelRootIntf modelIntf;
	// A map of caller container id as a key and Map of all connection objects for that container.
	private Hashtable locationConnMap = new Hashtable();
	/**
	 * Set by cleanupSession before the subclass cleanup runs and never reset here, so
	 * isBeingDeleted stays true even if that cleanup throws.
	 */
	private boolean bBeingDeleted = false;
	private static final Logger containerlg = LogHelper.getLogger(logCategory);
	/**
	 * @return the modelIntf
	 */
	public ModelRootIntf getModelIntf() throws UserException
	{
		if(modelIntf != null)
			return this.modelIntf;
		
		// Callers get an exception rather than null when no model was set.
		throw new UserException("Model is null in ConnectionBase.", 23000108, new Object[]{});
	}

	/**
	 * @param modelIntf the modelIntf to set
	 */
	public void setModelIntf(ModelRootIntf modelIntf)
	{
		this.modelIntf = modelIntf;
	}

	/**
	 * @return the context
	 */
	public GlobalContextWrapper getGlobalContext()
	{
		return context;
	}

	public SessionBase(GlobalContextWrapper ctx, ModelRootIntf intf) throws UserException
	{
		context = ctx;
		connectionList = new Hashtable();
		this.modelIntf = intf;
	}

	/**
	 * @return the context
	 */
	public GlobalContextWrapper getContext()
	{
		return context;
	}

	public String getModelId()
	{
		return modelIntf.getModelId();
	}

	protected void addConnection(ConnectionBase connObj)
	{
		synchronized(connectionList) {
			connectionList.put(connObj.getConnId(), connObj);
		}
		
	}

	/**
	 * A CORBA reference is keyed by its reference hash, so a _hash result of 42 is stored under
	 * "42".
	 */
	protected void addConnection(RemoteIntBase connObj)
	{
		synchronized(connectionList) {
			connectionList.put(getConnId(connObj), connObj);
		}
		
	}

	/**
	 * Shared close sequence: the connection releases its own resources, then the subclass hook
	 * runs, and last the location entry is dropped using the connection's caller container id.
	 * Removal from connectionList is left to the callers.
	 */
	private void remove(ConnectionBaseIntf conn) throws UserException {
		conn.cleanupConnection();
		doCloseConnection(conn);		
		removeFromLocationConnMap(conn);
	}
	
	
	public synchronized void closeJConnection(FRemoteConn conn) throws UserException
	{
		FRemoteConnBaseImpl obj;
		
		try{
			// The entry is removed before cleanup, so a second close of the same connection finds
			// null and returns without doing anything.
			obj =  (FRemoteConnBaseImpl)this.connectionList.remove(conn.getConnId());
			if(obj != null)
			   remove(obj);
		}
		catch(RemoteException e)
		{
			throw new UserException(e, 23000122, new Object[]{});
		}	
	}

	
	public synchronized void closeRemoteConnection(ConnectionBaseIntf conn) throws UserException
	{	
		// remove(conn) runs whether or not the id was listed.
		this.connectionList.remove(conn.getConnId());
		remove(conn);
	}

	/**
	 * Framework calls this method when a connection is closed.
	 * Model user can override this method to do any cleanup of the 
	 * connection object.
	 */
	protected abstract void doCloseConnection(ConnectionBaseIntf conn);

	/**
	 * Hook for CORBA references, called before the matching servant is closed; it is empty by
	 * default, so subclasses override it only when they need to.
	 */
	protected void doCloseConnection(RemoteIntBase intf) throws UserException{	}


	public synchronized void closeLocalConnection(LocalIntBase conn)
			throws UserException {
		ConnectionBase base = (ConnectionBase)conn;		
		this.connectionList.remove(base.getConnId());
		if(base != null)
		   remove(base);
	}

	
	public synchronized void closeAllConnectionsByLocation(int containerId) throws UserException {
		try {
			// Holds the connections recorded by getRemoteConnection or getJRemoteConnection for
			// this caller; local connections are never listed here.
			Hashtable connList = (Hashtable)locationConnMap.get(containerId);
			if(connList == null) {
				LogHelper.debug(containerlg, "No connections found for location ", containerId);
				return;
			}
			Enumeration enumConn = connList.elements();
			while(enumConn.hasMoreElements()) {
				Object conn = enumConn.nextElement();
				if(conn == null) {
					LogHelper.debug(containerlg, "Conn object found was null");
					continue;
				}
				
				// ConnectionBase objects are closed directly; anything else is treated as a CORBA
				// reference.
				if(conn instanceof ConnectionBase) {
					closeConnection((ConnectionBaseIntf)conn);
					synchronized(connectionList) {
					connectionList.remove(
							((ConnectionBaseIntf)conn).getConnId());
					}
				} else {
					RemoteIntBase remoteConn = (RemoteIntBase)conn;
					// The root POA maps the reference back to its local servant, which must
					// implement ConnectionBaseIntf for the cast below.
					Servant servant = ORBHelper.getInstance().getRootPOA().
					reference_to_servant(remoteConn);
					doCloseConnection(remoteConn);
					ConnectionBaseIntf connBase = 
						(ConnectionBaseIntf)servant;
					closeRemoteConnection(connBase);
				}
			}
			LogHelper.debug(containerlg, "In ", this," : End of closeAllConnectionsByLocation");
		}  catch (Exception ex) {
			LogHelper.printErrorTrace(containerlg, ex);
		} finally {
			locationConnMap.remove(containerId);
		}
				
	}

	public void cleanupSession() throws UserException, ResourceNotAvailableException, BadInputParamException {
		bBeingDeleted = true;
		doCleanupSession();		
	}
	protected abstract void doCleanupSession() throws UserException, ResourceNotAvailableException, BadInputParamException;

	public synchronized FRemoteConn getJRemoteConnection(GlobalContextWrapper ctx, String intfName, String intfVer,
			String connParam, int callerContainerId) throws UserException, ResourceNotAvailableException, BadInputParamException {
		FRemoteConn obj=null;
		ConnectionBase conn;
		// A null from the hook means this session offers no Java remote connection.
		obj =  doGetJRemoteConnection(ctx, intfName, intfVer, connParam);
		if(obj != null)
		{
			// The result must be a ConnectionBase, since it is recorded by its own connection id.
			conn = ((ConnectionBase)obj);
			addConnection(conn);
			updateLocationConnMap(conn, callerContainerId);
			return obj;
		}
		else
			throw new UserException("This session does not provide java remote connection", 23000065, new Object[]{""});
	}

	/**
	 * Unlike the Java remote getter, this method does not lock the session; connectionList is
	 * still guarded by the lock inside addConnection.
	 */
	public RemoteIntBase getRemoteConnection(GlobalContextWrapper ctx, String intfName, String intfVer,
			String connParam, int callerContainerId) throws UserException{
		
		RemoteIntBase remoteConnObj = this.doGetRemoteConnection(ctx, intfName, intfVer, connParam, callerContainerId);
		if(remoteConnObj != null ){
			addConnection(remoteConnObj);
			updateLocationConnMap(remoteConnObj, callerContainerId);
			return remoteConnObj;
		} else {
			throw new UserException("This session does not provide corba remote connection", 23000083, new Object[]{});
		}
	}
	
	public synchronized LocalIntBase  getLocalConnection(GlobalContextWrapper ctx, String intfName, String intfVer,
			String connParam) throws UserException, BadInputParamException, ResourceNotAvailableException {
		ConnectionBase connBaseObj;
		LocalIntBase localconnObj = doGetLocalConnection(ctx,intfName, intfVer, connParam);
		if(localconnObj != null) {
			// Local connections go only into connectionList, so closeAllConnectionsByLocation
			// never reaches them.
			connBaseObj = (ConnectionBase)localconnObj;
			addConnection(connBaseObj);
			
		} else {
			throw new UserException("This session did not provide local connection", 23000082, new Object[]{});
		}
				
		return localconnObj;	
	}

	
	public int getConnectionCount()
	{
		// Uses the list's own lock rather than the session's, so counting does not wait for a
		// synchronized get or close.
		synchronized(connectionList) {
			return connectionList.size();
		}		
	}

	/**
	 * Adds the connection to its caller container's table and creates the table on first use; two
	 * connections for container 5 share one table under key 5. Errors are printed and not
	 * rethrown, while the connection stays in connectionList.
	 */
	private void updateLocationConnMap(ConnectionBase conn, int containerId) {
		try {
			Hashtable connList = (Hashtable)locationConnMap.get(containerId);
			if(connList == null) {
				connList = new Hashtable();
				locationConnMap.put(containerId, connList);
			}
			
			connList.put(new Integer(conn.getConnId()), conn);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateLocationConnMap(RemoteIntBase conn, int containerId) {
		try {
			Hashtable connList = (Hashtable)locationConnMap.get(containerId);
			if(connList == null) {
				connList = new Hashtable();
				locationConnMap.put(containerId, connList);
			}
			
			// Keyed by an Integer of the same _hash value that connectionList uses as a string
			// key.
			connList.put(new Integer(conn._hash(Integer.MAX_VALUE)), conn);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the table by the connection's own caller container id and removes the entry by
	 * Integer connection id. A missing table returns silently, and a missing entry is only logged.
	 */
	private void removeFromLocationConnMap(ConnectionBaseIntf connBaseObj)
	{
		if(connBaseObj == null) return ;
		
		int callerContainerId = connBaseObj.getCallerContainerId();
		Hashtable connList = (Hashtable)locationConnMap.get(callerContainerId);
		
		if(connList == null)  return ;
		
		
		Object conn = connList.remove(new Integer(connBaseObj.getConnId()));
		
		if(conn == null)
		{
			LogHelper.debug(containerlg, "The conn obj was not mapped on location, So could not remove.");
		}
		else LogHelper.debug(containerlg, "The conn obj removed from location map");		
	}
	
	private void closeConnection(ConnectionBaseIntf conn) throws UserException {
		remove(conn);
	}
	
	/**
	 * Model user must override this method to return only local connection objects. If it does not provide
	 * local connection, then it will return null.
	 * 
	 * @param intfName
	 * @param intfVer
	 * @param connParam
	 * @return
	 * @throws UserException
	 */
	protected abstract LocalIntBase  doGetLocalConnection(GlobalContextWrapper ctx, String intfName, String intfVer, String connParam) throws UserException, BadInputParamException, ResourceNotAvailableException;
	/**
	 * Model user must override this method to return a corba remote connection object. If it does not provide
	 * remote connection then it will return null.
	 * 
	 * @param ctx
	 * @param intfName
	 * @param intfVer
	 * @param connParam
	 * @param callerContainerId
	 * @return
	 * @throws UserException
	 */
	protected abstract RemoteIntBase  doGetRemoteConnection(GlobalContextWrapper ctx, String intfName, String intfVer, String connParam, int callerContainerId) throws UserException;
	/**
	 * Model user must override this method to return a java remote connection object. If it does not provide
	 * java remote connection then it will return null.
	 * 
	 * @param ctx
	 * @param intfName
	 * @param intfVer
	 * @param connParam
	 * @return
	 * @throws UserException
	 */	
	protected abstract FRemoteConn doGetJRemoteConnection(GlobalContextWrapper ctx, String intfName, String intfVer, String connParam) throws UserException, ResourceNotAvailableException, BadInputParamException;

	public boolean isBeingDeleted() {
		return bBeingDeleted;
	}
	
	public void closeAllExistingConnections()
	{
		// Iterates over a copy, so the removals below do not disturb the enumeration.
		Hashtable hConnectionList = getConnectionList();		
		Enumeration enumConn = hConnectionList.elements();
		while(enumConn.hasMoreElements())
		{
			// Each connection gets its own try block, so one failure is logged and the loop moves
			// on to the next.
			try { 
				
				Object conn = enumConn.nextElement();
				if(conn == null) {
					LogHelper.debug(containerlg, "Conn object found was null");
					continue;
				}
				
				if(conn instanceof ConnectionBase) {
					closeConnection((ConnectionBaseIntf)conn);
					synchronized(connectionList) {
						connectionList.remove(
								((ConnectionBaseIntf)conn).getConnId()
								);
					}
				} else {
					RemoteIntBase remoteConn = (RemoteIntBase)conn;
					Servant servant = ORBHelper.getInstance().getRootPOA().
					reference_to_servant(remoteConn);
					doCloseConnection(remoteConn);
					ConnectionBaseIntf connBase = 
						(ConnectionBaseIntf)servant;
					closeRemoteConnection(connBase);
				}
								
			} catch(UserException e) {
				LogHelper.debug(containerlg, "Exception while closing all connections for session ", this);
			} catch (Exception ex) {
				LogHelper.printErrorTrace(containerlg, ex);
			}
			
		}
		
		// Whatever the loop did not remove is discarded here, along with every location table.
		synchronized(connectionList) {
			connectionList.clear();
		}
		
		locationConnMap.clear();
		
	}

	private Hashtable getConnectionList() {
		try {
			// Hashtable.clone is shallow: the map is new, but the connection objects are shared
			// with connectionList.
			return (Hashtable)connectionList.clone();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public ConnectionBase getConnectionByConnId(String connId) {
		// Returns null when no connection has this id.
		return (ConnectionBase)connectionList.get(connId);
	}
	
	protected void activateObject(Servant servant) throws ServantAlreadyActive,
	WrongPolicy {
		// Delegates servant activation to the ORBHelper singleton; the POA exceptions pass to the
		// caller.
		ORBHelper.getInstance().activateObject(servant);
	}
	
	private String getConnId(RemoteIntBase connObj) {
		// _hash(Integer.MAX_VALUE) gives a value in 0..Integer.MAX_VALUE that stays the same for a
		// given reference, so that reference always maps to the same id.
		return connObj._hash(Integer.MAX_VALUE) + "";
	}
}
