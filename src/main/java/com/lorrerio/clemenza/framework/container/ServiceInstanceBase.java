/*
 * Keeps the model bookkeeping common to service instances: a table of models keyed by each model's
 * own ID. initModel fills the table, loadModel, getModelByIdentifier and isModelShareable read it,
 * and destroyModel or a failed load removes entries. Work specific to a service goes to the
 * abstract do-hooks that subclasses supply, which create, delete and judge the shareability of
 * models and clean up the service. The proxy flag is false until setProxyFlag changes it.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Notification;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public abstract class ServiceInstanceBase implements ServiceInstanceIntf
{

	private Hashtable modelList;
	private static final String logCategory = "Container";
	private boolean bBeingDeleted = false;
	private  static final Logger containerlg = LogHelper.getLogger(logCategory);
	private boolean isProxyFlag;

	public ServiceInstanceBase (String serviceParams) throws UserException
	{
		modelList = new Hashtable();
	}

	public void destroyModel(ModelRootIntf model) throws UserException, ResourceNotAvailableException, BadInputParamException
	{
		// The model cleans itself up, then the subclass deletes it, and only then is it dropped
		// from the table, so if either step throws, the entry remains.
		model.cleanupModel();
		doDeleteModel(model);
		modelList.remove (model.getModelId());

	}

	protected abstract void doDeleteModel(ModelRootIntf model) throws UserException;

	public void setProxyFlag(boolean flag)
	{
		isProxyFlag = flag;
	}

	public String getServiceName ()
	{
		return doGetServiceName();
	}

	protected String doGetServiceName ()
	{
		return "Base Implementation";
	}

	public boolean isProxy ()
	{
		return isProxyFlag;
	}

	public ModelRootIntf getModelByIdentifier (String modelId){
		ModelRootIntf model = null;
		model = (ModelRootIntf)modelList.get (modelId);
		return model;
	}

	public ModelRootIntf initModel(String modelId, String params) throws UserException, ResourceNotAvailableException
	{
		ModelRootIntf modelObj = null;
		LogHelper.debug (containerlg, "Framework calling doInitModel ...");
			modelObj = doInitModel(modelId, params);
		// The entry is keyed by the ID the new model reports, not by the modelId argument.
		modelList.put(modelObj.getModelId(), modelObj);
		return modelObj;
	}
	
	public void loadModel(String modelId, String params) throws UserException, ResourceNotAvailableException, BadInputParamException
	{
		ModelRootIntf modelObj = null;
		try{
			modelObj = (ModelRootIntf) modelList.get(modelId);
			// The catch below also receives this exception, but with modelObj still null, nothing
			// is removed.
			if (modelObj == null) throw new UserException ("Model has not been initialized.",23000104, new Object[0]);
			modelObj.loadModel(params);
		}
		catch (UserException e) {
			if (modelObj != null) {
				// A model whose load failed with UserException or ResourceNotAvailableException is
				// dropped, so it must be initialized again before another load; a
				// BadInputParamException passes through and leaves it registered.
				modelList.remove(modelId);
			}
			throw e;
		}
		catch (ResourceNotAvailableException e) {
			if (modelObj != null) {
				modelList.remove(modelId);
			}
			throw e;
		}		
	}	
	
	abstract public ModelRootIntf doInitModel(String modelId, String params) throws UserException, ResourceNotAvailableException;

	public Hashtable getModelList(){
		try{
			// A shallow copy: callers can iterate over or change the returned table without
			// affecting this one, but the model objects are shared.
			return (Hashtable) modelList.clone();
		}
		catch (Exception e) {
			e.printStackTrace ();
			return null;
		}
	}

	public void cleanupService() throws UserException{
		doCleanupService();
	}

	protected abstract void doCleanupService() throws UserException;

	public boolean isBeingDeleted() {
		 return bBeingDeleted;
	}

	public boolean isModelShareable(String modelId, String connectionParams) throws UserException {
		// A known model decides its own shareability; a null or empty ID, or one not in the table,
		// is answered by the subclass hook.
		if (modelId != null && !modelId.equalsIgnoreCase("")) {
			
			ModelRootIntf model = getModelByIdentifier(modelId);
			if ( model != null )  {
					return model.isShareable();
			}
		}
		return doIsModelShareable(modelId, connectionParams);
	}

	abstract protected boolean doIsModelShareable(String modelId, String connectionParams) throws UserException;
	
	public boolean enqueueNotifications(Notification notification){
		LogHelper.debug(containerlg, "Not Implemented....");
		return false;		
	}
}
