package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Notification;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * ModelRoot is a abstract class which is extended by model instance. This class manages the multiple sessions that are being serviced by the relevant model.
 * It has methods to load a model, create a session, close a session, cleanup a model, close connections etc..
 *
 */

public abstract class ModelRootBase implements ModelRootIntf{
	
	/**
	 * Maps a session key, stored as a boxed Integer, to its SessionIntf. Hashtable synchronizes
	 * each call individually, but not a compound sequence of calls.
	 */
	private Hashtable sessionList;
	private ServiceInstanceIntf serviceObj;

    private String modelId;
    
    private boolean bBeingDeleted;
	
	private static final Logger containerlg = LogHelper.getLogger("Container");

	/**
	 * Notifications wait here until retrieveNotifications drains them.
	 */
	protected ConcurrentLinkedQueue<Notification> msgQueue;
	
	public ModelRootBase(ServiceInstanceIntf service, String modelId){
		sessionList = new Hashtable();
		serviceObj = null;
		bBeingDeleted = false;
		msgQueue = new ConcurrentLinkedQueue<Notification>();
		this.serviceObj = service;
		this.modelId=modelId;
	}
	
    public ServiceInstanceIntf getService(){
		return serviceObj;
	}

    public String getModelId(){
    	if(modelId==null) {
    		LogHelper.debug(containerlg,"MODEL ID IS NOT SET IN THIS MODEL interface..which is not a NORMAL CASE.");
    		LogHelper.debug(containerlg,"GET MODEL ID IS RETURNING NULL ");
    	}
    	return modelId;
    }

    /**
     * This method is to retrieve the session handle from the session Hashtable,
     * For a particular Session Key.
     * */	
	public SessionIntf getSession(int sessionKey){	
		SessionIntf base = (SessionIntf)sessionList.get(sessionKey);		
		return base;
	}
	/**
     * Returns the session for the context's session key. If none exists yet, a new session
     * is created and placed in the session HashTable.
     * */
	public SessionIntf createSession(GlobalContextWrapper ctx, String params)throws UserException, ResourceNotAvailableException, BadInputParamException
	{
		SessionIntf base = null;
		
		// The lookup and the later put are not atomic together. Two concurrent calls with the same
		// key can both create a session, and the later put replaces the earlier one.
		base = getSession(ctx.sessionKey);
		
		if(base==null)
		{
			LogHelper.debug(containerlg,"Session Key  ",Integer.valueOf(ctx.sessionKey)," not found... so putting it");
			base = doCreateSession(ctx, params);
			
			sessionList.put(ctx.sessionKey, base);
		}
		
		return base;
	}
	
	/**
     * This is an abstract method of doCreateSession and has to be implemented in the derived class.
     * This method returns the newly created session handle as a reference of type SessionIntf.
     * */

    protected abstract SessionIntf doCreateSession(GlobalContextWrapper ctx, String params)throws UserException, ResourceNotAvailableException, BadInputParamException;
    
    public void removeSession(SessionIntf sessIntf){
    	// The key is boxed explicitly so that it matches the autoboxed Integer used by put.
    	sessionList.remove(Integer.valueOf(sessIntf.getContext().sessionKey));
    }
	/**
     * This is a specific cleanup call to cleanup a Model.
     * This method calls the abstract method doCleanupModel() which must be implemented in derived classes.
     * Derived classes must implement the cleanup of all the resources and memories held by this model.
     * */

    public void cleanupModel() throws UserException, ResourceNotAvailableException, BadInputParamException{
    	// The flag is raised before subclass cleanup runs, so isBeingDeleted already reports true
    	// while that cleanup is in progress.
    	bBeingDeleted=true;
    	doCleanupModel();
    }
	/**
     * This is the actual Abstract method where the cleanup is done by the derived classes in case of a delete model call
     * */

    protected abstract void doCleanupModel() throws ResourceNotAvailableException, UserException, BadInputParamException;
    /**
     * All the sessions have their connections to the target container closed,
     * and sessions left without connections are closed and removed.
     * */
	public boolean closeAllConnectionsByLocation(int targetContainerId) throws ResourceNotAvailableException, UserException, BadInputParamException{
		
		boolean bret = false;
		SessionIntf sessObj=null;
		
		// Iterates the live table; closeSession removes entries during this loop.
		Enumeration enumSession = sessionList.elements();
		while(enumSession.hasMoreElements())
		{
			
			sessObj = (SessionIntf)enumSession.nextElement();
			
			if (sessObj == null)
				continue;
				
			sessObj.closeAllConnectionsByLocation(targetContainerId);
					
			// Every session is offered for non-forceful close. Only sessions with no connections
			// left are actually closed.
			bret = closeSession(sessObj, false);
			
			// Removing the session again here is harmless, because closeSession already removed
			// it.
			if(sessObj.getConnectionCount() == 0 && bret)
				this.removeSession(sessObj);			
		}
		
		LogHelper.debug(containerlg," In ModelRootBase : End  of closeAllConnectionsByLocation");
		
		// Reports only the result for the last session visited. With no sessions it is false.
		return bret;
	}
	
    /**
     * This method returns the number of sessions being serviced by this model.
     * */
	public int getSessionCount(){
		return (sessionList.size());
	}
	

	public void loadModel(String params)throws UserException, ResourceNotAvailableException, BadInputParamException	
	{
		try{
			doLoadModel(params);
		
		}catch(UserException e){
			LogHelper.printErrorTrace(containerlg,e);
			throw e;
		}
		catch(ResourceNotAvailableException e)
		{
			LogHelper.printErrorTrace(containerlg,e);
			throw e;
		}
		catch(BadInputParamException e)
		{
			LogHelper.printErrorTrace(containerlg,e);
			throw e;
		}
	}
	/**
     * Implemented by the derived classes to load the model.
     * */
	protected abstract void doLoadModel(String params)throws UserException, ResourceNotAvailableException, BadInputParamException;
	
	
    /**
     * This method is a Public method for closing a session.
     * The session resources are cleaned up and the session is removed from the session hashtable.
     * */
	public boolean closeSession(SessionIntf session, boolean bForcefulClose)throws UserException, ResourceNotAvailableException, BadInputParamException
	{	
		boolean bReturn=false;
		// With live connections and no force, nothing is done and false is returned, so the
		// session stays cached.
		int count = session.getConnectionCount();
		
		//If there are still connections going on, not a good way to close the session, but leave it in cache
		
		if(count == 0 || bForcefulClose){
			/**
		     * Before closing the session, call the cleanupSession method on the relevant session,
		     * so that the service instances get the cleanup call to cleanup their own resources.
		     * */
			session.cleanupSession();
			
			boolean bRet = doCloseSession(session);
			
			this.removeSession(session);
				
			// A non-forced close reports the subclass result only once the model has no sessions
			// left; otherwise it returns false even though the session was closed.
			if(getSessionCount() == 0 || bForcefulClose)
				bReturn = bRet;
		}
		
		return bReturn;
	}
	
	
	protected abstract boolean doCloseSession(SessionIntf session) throws UserException;
	
	public boolean isBeingDeleted(){
		return bBeingDeleted;
	}
	public void closeAllExistingSessions(boolean bForcefulClose)throws UserException, ResourceNotAvailableException, BadInputParamException{
		
		// Iterates a clone, so closeSession can remove entries without disturbing this loop.
		Hashtable hSessionList = getSessionList();
		SessionIntf sessionObj = null;
		
		Enumeration enumSession = hSessionList.elements();
		
		while(enumSession.hasMoreElements())
		{
			try{
			
			// The cast assumes every stored session is a SessionBase; any other SessionIntf makes
			// it throw ClassCastException.
			sessionObj = (SessionBase)enumSession.nextElement();
			
			if (sessionObj == null)
				continue;
			
			synchronized(sessionObj)
			{	
				
				sessionObj.closeAllExistingConnections();
				
				closeSession(sessionObj, bForcefulClose);
			}
			}catch(UserException e){//If an exception has come while cleaning up session for any reasons
				//just silently continue to the next session in case of forceful close
				LogHelper.debug(containerlg,"Exception while cleaning up session for model",this);
				// In a forced close, a failing session is skipped so that the remaining sessions
				// still get closed. Otherwise the first failure stops the whole loop.
				if(bForcefulClose){
					continue;
				}else{
					LogHelper.printErrorTrace(containerlg, e);
					throw e;
				}
			}catch(ResourceNotAvailableException e){
				LogHelper.debug(containerlg,"Exception while cleaning up session for model",this);
				if(bForcefulClose){
					continue;
				}else{
					LogHelper.printErrorTrace(containerlg, e);
					throw e;
				}				
			}catch(BadInputParamException e){
				LogHelper.debug(containerlg,"Exception while cleaning up session for model",this);
				if(bForcefulClose){
					continue;
				}else{
					LogHelper.printErrorTrace(containerlg, e);
					throw e;
				}				
			}
		}
	}
	/**
	 * Returns a shallow copy; the sessions themselves are shared with the original table. Returns
	 * null if cloning fails.
	 */
	public Hashtable getSessionList() {
		try{
		  return (Hashtable)sessionList.clone();
		}catch(Exception e){
			LogHelper.printErrorTrace(containerlg, e);
			return null;
		}
	}	
	
	public boolean isShareable(){
		return doIsShareable();
	}
	/**
	 * Should be overridden by the subclasses. Default implementation returns false.
	 */
	public boolean doIsShareable(){
		return false;
	}
	public boolean enqueueNotifications(Notification notification) {
		LogHelper.info(containerlg, 24000048, notification.NotificationID, notification.ToModel);
		return msgQueue.add(notification);
	}
	
	protected List<Notification> retrieveNotifications() throws UserException, ResourceNotAvailableException, BadInputParamException{
		List<Notification> tempList = new ArrayList<Notification>();
		if(!msgQueue.isEmpty()) {
			// Each notification is removed and copied in one step, so one enqueued meanwhile
			// is either taken here or left in the queue.
			Notification notification;
			while((notification = msgQueue.poll()) != null)
				tempList.add(notification);
		}
		return tempList;
	}
}
