package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.ServiceID;

import java.util.HashMap;
import java.util.Vector;

/**
 * The registry object contains the services and models. It has methods to
 * check if a particular object is present and also gets references to the object.
 * This is a singleton class.
 */
public class ContainerRegistry {

	private static ContainerRegistry instance = null;

	//Services are bound by name
	//Models are bound by id.
	private HashMap serviceMap = null;
	private HashMap modelMap = null;

	private Vector modelsOnHold = null;

	/**Default Constructor. This is private to ensure that
	 * only getInstance() be used to access the Singleton class.
	 */
	private ContainerRegistry()	{
		// Service names and model ids are trimmed before every put, get and remove, so " A" and
		// "A" refer to the same entry.
		serviceMap = new HashMap();
		modelMap   = new HashMap();
		modelsOnHold  = new Vector();
	}

	/**
	 * This method should be used to get a reference to the singleton 
	 * ContainerRegistry.	
	 */
	public static synchronized ContainerRegistry getInstance()	{

		// The method is synchronized, so threads calling this at once during startup
		// share a single registry.
		if(instance == null)	{
			instance = new ContainerRegistry();
		}
		return instance;
	}

	/**
	 * This method should be used to add a service to the Registry.
	 * The ServiceID object should have the service name set in it. 
	 */
	protected void addService(ServiceID serviceID, ServiceInstanceIntf service)	{
		//the registry can have only one instance of a service for a given service name.
		synchronized(serviceMap)	{
			serviceMap.put(serviceID.serviceName.trim(),service);
		}
	}

	/**
	 * This method should be used to add a model to the Registry.
	 */
	protected void addModel(String modelId, ModelRootIntf model)	{
		// Null and empty ids are ignored silently. A whitespace-only id passes this check and is
		// stored under the empty key after trimming.
		if(modelId == null || modelId.equalsIgnoreCase(""))
			return;

		// A null model marks the id as being initialized rather than storing it. The later call
		// with the real model clears the mark.
		if(model == null)	{
			// A Vector allows duplicates, so marking the same id twice leaves two entries. The
			// single remove on the real model clears only one of them.
			modelsOnHold.addElement(modelId.trim());
		}
		else	{
			if(modelsOnHold.contains(modelId.trim()))
				modelsOnHold.remove(modelId.trim());
			synchronized(modelMap)	{
				modelMap.put(modelId.trim(),model);
			}
		}
	}

	/**
	 * This method is used to check if a given model is being initialized.
	 **/
	protected boolean isModelOnHold(String modelId)	{
		// The argument must not be null; trim() is called on it without a check.
		if(modelsOnHold.contains(modelId.trim()))
			return true;
		return false;
	}

	/**
	 * This method is used to check if a given service is registered with 
	 * the registry.
	 */
	protected boolean isServiceRegistered(ServiceID serviceID)	{
		//only the service name is used, since the registry can have only one instance of a 
		//service for a given service name.

		if(serviceMap == null || serviceMap.isEmpty())	{
			return false;
		}
		// A key mapped to null counts as not registered. HashMap accepts null values, so put(name,
		// null) produces such an entry.
		if(serviceMap.containsKey((serviceID.serviceName.trim())))	{
			//a similar service exists.	
			if(serviceMap.get(serviceID.serviceName.trim()) != null)	{
				return true;
			}					
			return false;
		}
		else	{
			//no similar service found.
			return false;
		}
	}

	/**
	 * This method is used to check if a given ModelRoot object is 
	 * registered.
	 */
	protected boolean isModelRegistered(String modelId)	{

		if(modelMap == null || modelMap.isEmpty())	{
			return false;
		}
		// As with services, an id whose stored model is null reports false.
		if(modelMap.containsKey((modelId.trim())))	{
			//a similar model exists.	
			if(modelMap.get(modelId.trim()) != null)	{
				return true;
			}
		}
		else	{
			//no similar model found.
			return false;
		}
		return false;
	}
	
	/**
	 * Removes the service from the registry.
	 */
	protected void removeService(ServiceID serviceID)	{
		//the registry can have only one instance of a service for a given service name.
		synchronized(serviceMap)	{
			serviceMap.remove(serviceID.serviceName.trim());
		}
	}


	/**
	 * Removes the Model from the registry.
	 */
	protected void removeModel(String modelId)	{
		synchronized(modelMap)	{
			modelMap.remove(modelId.trim());
		}
	}


	/**
	 * This method is used to get a reference to the service instance.
	 */
	protected ServiceInstanceIntf getService(ServiceID serviceID) 	{

		// Readers and writers lock the map, so lookups are ordered against additions and
		// removals.
		synchronized(serviceMap)	{
			return (ServiceInstanceIntf)serviceMap.get((serviceID.serviceName.trim()));
		}
	}



	/**
	 *This method is used to get a reference to the model in the registry.
	 */
	protected ModelRootIntf getModel(String modelId)	{
		synchronized(modelMap)	{
			return (ModelRootIntf)modelMap.get(modelId.trim());
		}
	}
	

	/** Returns a list of all the models that have been added to the registry.
	*/
	public HashMap getAllModels()	{
		synchronized(modelMap)	{
			// The returned map is a shallow clone. Adding or removing entries in it does not touch
			// the registry, but the model objects are shared.
			return (HashMap)modelMap.clone();
		}
	}


	/** Returns a list of all the services that have been added to the registry.
	*/
	public HashMap getAllServices()	{
		synchronized(serviceMap)	{
			return (HashMap)serviceMap.clone();
		}
	}



}	//end of class ContainerRegistry.
