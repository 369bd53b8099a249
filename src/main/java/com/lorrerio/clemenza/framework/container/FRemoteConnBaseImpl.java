/*
 * Base for remote connection objects. It stores the agent id, service data, model id, session key
 * and an attached object, which callers set through FRemoteConn, and it exports itself as a remote
 * object when constructed. bind and unbind take the registration name from the attached object,
 * cast to JRemoteLocator, and pass it to Helper. cleanupConnection runs the parent's cleanup and
 * then unexports the object.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.JRemoteLocator;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.util.ServiceLocator;
import com.lorrerio.framework.exceptions.UserException;

import java.io.Serializable;
import java.rmi.RemoteException;

public abstract class FRemoteConnBaseImpl extends ConnectionBase implements FRemoteConn, Serializable {
	
	String agentId = "";
	
	ServiceData serviceData = null;
	
	
	String modelId = "";
	
	int sessionKey;
	
	int contextType;
	
	int userSessionId;
	
	int userAuthId;
	
	Object object;
	
	public FRemoteConnBaseImpl(SessionIntf session) throws RemoteException {
		super(session);
		// The object is exported in the constructor, so it can take remote calls as soon as it
		// exists; cleanupConnection reverses this.
		ServiceLocator.exportObject(this);
	}
	
	public String getAgentId() throws RemoteException{
		return agentId;
	}
	
	public void setAgentId(String agentId) throws RemoteException {
		this.agentId = agentId;
	}
	
	public ServiceData getServiceData() throws RemoteException {
		return serviceData;
	}
	
	public void setServiceData(ServiceData serviceData) throws RemoteException {
		this.serviceData = serviceData;
	}
	
	public String getModelId() throws RemoteException {
		return modelId;
	}
	
	public void setModelId(String modelId) throws RemoteException {
		this.modelId = modelId;
	}
	
	public int getSessionKey() throws RemoteException {
		return sessionKey;
	}
	
	public void setSessionKey(int sessionKey) throws RemoteException {
		this.sessionKey = sessionKey;
	}
	
	public Object getObject() throws RemoteException {
		return object;
	}
	
	public void setObject(Object object) throws RemoteException {
		this.object = object;
	}
	
	public GlobalContextWrapper getGlobalContext() throws UserException {
		// The context is read from the session on each call, not from a field of this object.
		return getSession().getContext();
	}
		
	public void unbind() throws RemoteException {
		try {
			// setObject must have supplied a JRemoteLocator. Otherwise the cast fails, the
			// exception is printed rather than thrown, and the binding is left unchanged.
			JRemoteLocator obj = (JRemoteLocator)object;
			Helper.unbind(obj.name);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void bind() throws RemoteException {
		try {
			JRemoteLocator obj = (JRemoteLocator)object;
			Helper.rebind(obj.name, this);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Cleans up the connection and unexports this remote object.
	 */
	public void cleanupConnection() throws UserException {
		// The parent cleanup runs first. A RemoteException from unexporting is swallowed, so the
		// method still returns normally.
		super.cleanupConnection();
		try {
			ServiceLocator.unexportObject(this);
		} 
		catch (RemoteException ex) {
		}
	}
	
}
