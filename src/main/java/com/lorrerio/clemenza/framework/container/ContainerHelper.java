/*
 * Static gateway between the container and the control service. It caches one ControlServiceSystem
 * handle and one ControlServiceInfo handle, and fetches them again through ORBHelper when a ping
 * or socket probe fails. Context creation, container lookups, client registration and remote
 * connections all go through the cached handle. Most calls catch the control service's exceptions
 * from the common package and rethrow them as the framework's Java exceptions through
 * ExceptionConversionHelper. Services are built by reflection from ServiceProperties and
 * registered in ContainerRegistry; a model can only be started on a service already registered
 * there, and remote container references and client registrations live in static maps shared by
 * every caller.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.CONTEXT_TYPE;
import com.lorrerio.Framework.ControlServiceInfo;
import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.JRemoteLocator;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ExceptionLevel;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.ServiceProperties;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.omg.CORBA.TRANSIENT;

public class ContainerHelper {

	/**
	 * Cached info interface of the control service; cleared by switchOverCall and filled again
	 * lazily by getControlServiceInfo.
	 */
	private static ControlServiceInfo ctrlServiceInfo;

	/**
	 * Cached control service handle; null before the first lookup and right after switchOverCall,
	 * and set only by setCtrlService.
	 */
	private static ControlServiceSystem ctrlServiceIntfObj;

	private static String fullpath = null;

	private static final String logCategory = "Container";

	/**
	 * Remote container references keyed by container id, filled by getRemoteContainerReference; a
	 * cached entry is reused only while the control service reports that container alive.
	 */
	private static final Map<Integer, RemoteContainerIntf> remoteContainerMap = new HashMap<Integer, RemoteContainerIntf>();

	/**
	 * Heartbeat thread for each registered client id, looked up by unregisterWithControlService so
	 * it can be interrupted.
	 */
	private static final Map<Integer, HeartBeatExecutor> registrdClientPulseMap = new HashMap<Integer, HeartBeatExecutor>();

	/**
	 * Location id to client id, written by registerClient and read back when the same location
	 * registers again.
	 */
	private static final Map<String, Integer> clientLocationIdMap = new HashMap<String, Integer>();

	/**
	 * Locations counted as registered; registerClient returns the cached id for these, and
	 * unregisterWithControlService removes them so they can register anew.
	 */
	private static final Set<String> registeredLocationIdSet = new HashSet<String>();

	/**
	 * Reloaded from ServiceProperties on every initService call and used there to map a service
	 * name to its implementation class name.
	 */
	private static Properties properties = null; // This is only for the

	// service
	private static final Logger containerlg = LogHelper
			.getLogger(logCategory);

	/**
	 * Returns the cached handle if a ping succeeds, otherwise fetches a new one; the path is only
	 * stored. Unlike the no-argument overload, a failed ping here fetches again without resetting
	 * the ORB.
	 */
	public static synchronized ControlServiceSystem getControlService(String path)
			throws ResourceNotAvailableException {
		fullpath = path;
		if (ctrlServiceIntfObj != null) {
			try {
				ctrlServiceIntfObj.ping();
			} catch (Exception e) {
				setCtrlService();
			}
			return ContainerHelper.ctrlServiceIntfObj;
		}
		setCtrlService();
		return ContainerHelper.ctrlServiceIntfObj;
	}

	/**
	 * Creates a system context whose session and auth ids are both fixed at 1 and owned by this
	 * container's id, then copies its four fields into a wrapper.
	 */
	public static GlobalContextWrapper createUserIndependentContext()
			throws BadInputParamException, UserException,
			ResourceNotAvailableException {
		try {
			GlobalContext ctx = getControlService().createGlobalContext(
					CONTEXT_TYPE.SYSTEM_CTX, 1, 1,
					Container.instance().getContainerId());
			return new GlobalContextWrapper(ctx.sessionKey, ctx.ctxType,
					ctx.userSessionID, ctx.userAuthID);

		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}

	/**
	 * Creates a user context on the control service for the given session, authentication and
	 * client ids.
	 */
	public static GlobalContext getGCForUserContext(int userSessionID,
			int userAuthId, int clientId) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		try {
			return getControlService().createGlobalContext(
					CONTEXT_TYPE.USER_CTX, userSessionID, userAuthId, clientId);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}

	/**
	 * Calls getKeyRange(1) twice, once for the session id and once for the auth id, then creates a
	 * system context for the client with those two values.
	 */
	public static GlobalContext getUserIndependentContext(int clientId) throws ResourceNotAvailableException, UserException, BadInputParamException {
		try {
			int userSessionId = getControlService().getKeyRange(1);
			int userAuthID = getControlService().getKeyRange(1);
			return getControlService().createGlobalContext(CONTEXT_TYPE.SYSTEM_CTX, userSessionId, userAuthID,clientId);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}

	/**
	 * Asks the control service to remove the given context; the three common-package exceptions
	 * are converted as elsewhere.
	 */
	public static void removeGlobalContext(GlobalContext globalContext) throws ResourceNotAvailableException, 
					UserException, BadInputParamException {
		try {
			getControlService().removeGlobalContext(globalContext);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
		
	}
	
	/**
	 * Main accessor used by the other helpers. With a cached handle, it checks reachability by
	 * opening a plain TCP socket to ORBHelper's current host and port. Any failure to connect is
	 * treated as a switch over, which resets the ORB before the service is looked up again. The
	 * probe socket is closed in every case. The method is synchronized, so two callers cannot run
	 * overlapping switch overs.
	 */
	public static synchronized ControlServiceSystem getControlService()
			throws ResourceNotAvailableException, UserException {
		if (ctrlServiceIntfObj != null) {
			// Probe the current control service endpoint; failure means a switch over
			Socket clnt = null;
			try {
				clnt = new Socket(ORBHelper.current_host,
						ORBHelper.current_port);
			} catch (Exception ex) {
				LogLog
						.warn("Switch over detected. Hence checking for next Control Service.");
				// Afterwards the cached handle points to whichever control service the reset ORB
				// resolves.
				switchOverCall();
			} finally {
				if (clnt != null)
					try {
						clnt.close();
					} catch (IOException ioe) {
						// DO NOTHING
					}
			}
			return ContainerHelper.ctrlServiceIntfObj;
		}
		// First call, or the first call after a switch over cleared the handle.
		setCtrlService();
		return ContainerHelper.ctrlServiceIntfObj;
	}

	/**
	 * Resolves the handle through ORBHelper. Only UnknownHostException is caught here, and it
	 * becomes ResourceNotAvailableException with the underlying cause attached.
	 */
	static void setCtrlService() throws ResourceNotAvailableException {
		try {
			ctrlServiceIntfObj = ORBHelper.getInstance().getControlService();
		} catch (UnknownHostException e) {
			LogLog.error("ERROR CONNECTING TO CONTROL SERVICE", e);
			throw new ResourceNotAvailableException(
					"Error setting handle of Control Service.", e, 23000088,
					new Object[0]);
		}
	}

	/**
	 * Both cached handles are cleared before the ORB is reset, so no reference from the old ORB
	 * stays in use. The info handle is not refetched here; getControlServiceInfo does that on its
	 * next call.
	 */
	static void switchOverCall() throws ResourceNotAvailableException {
		ctrlServiceIntfObj = null;
		ctrlServiceInfo = null;
		ORBHelper orb = ORBHelper.getInstance();
		orb.resetORB();
		setCtrlService();
	}

	/**
	 * Reads the implementation class name stored under servID.serviceName, loads that class and
	 * calls its constructor that takes one String, passing initializationParams. The new instance
	 * is then registered in ContainerRegistry. A missing class, a missing String constructor or a
	 * failure inside the constructor each become a UserException carrying the service name.
	 */
	public static synchronized ServiceInstanceBase initService(ServiceID servID,
			String initializationParams) throws UserException {
		// Use java reflection and take the service class name out of the config file
		Class classObj = null;
		properties = ServiceProperties.getServiceProperties();
		String serviceName = properties
				.getProperty(servID.serviceName);
		try {
			classObj = Class.forName(serviceName);

		} catch (ClassNotFoundException ex) {
			throw new UserException("Exception when bringing up Service.", ex,
					23000113, new Object[] { servID.serviceName });
		}
		Constructor serviceConstructorObj;
		ServiceInstanceBase serviceObj;
		try {
			// The parameter type comes from the runtime class of initializationParams, which is
			// String, so the class must declare a constructor with exactly one String parameter.
			serviceConstructorObj = classObj
					.getDeclaredConstructor(new Class[] { initializationParams
							.getClass() });
			serviceObj = null;
		} catch (NoSuchMethodException e) {
			LogHelper
					.debug(
							containerlg,
							"Please define a constructor which takes 1 argument of type String..");
			throw new UserException("Exception when bringing up Service.", e,
					23000113, new Object[] { servID.serviceName });
		}
		try {
			// Any reflective failure lands in the catch below, including an exception thrown by
			// the constructor itself or a failed cast to ServiceInstanceBase.
			serviceObj = (ServiceInstanceBase) serviceConstructorObj
					.newInstance(new Object[] { initializationParams });
		} catch (Exception ex) {
			throw new UserException("Exception when bringing up Service.", ex,
					23000113, new Object[] { servID.serviceName });
		}
		// registering the service with container
        ContainerRegistry.getInstance().addService(servID,
                serviceObj);
		return serviceObj;
	}

	/**
	 * Shortcut that passes connectionParams both as the start-up arguments and as the load
	 * arguments.
	 */
	public static ModelRootIntf startModel(ServiceID serviceId,
			String connectionParams, String modelId) throws UserException,
			ResourceNotAvailableException, BadInputParamException {

		// Initializing model the container registry
        return startModel(serviceId, connectionParams, connectionParams, modelId);
                
	}

	/**
	 * Returns null when the service is not in the registry. Otherwise the service creates the
	 * model with startUpArgs, then loads it with loadArgs under the id the model itself reports
	 * rather than the requested modelId. The model is added to ContainerRegistry only after
	 * loading returns, so a load that throws leaves no registry entry.
	 */
	public static ModelRootIntf startModel(ServiceID serviceId,
			String startUpArgs, String loadArgs, String modelId)
			throws UserException, ResourceNotAvailableException,
			BadInputParamException {

		ModelRootIntf modelIntfObj = null;
		ContainerRegistry containerReg = ContainerRegistry
				.getInstance();
		// Check if the service is in the registry
		ServiceInstanceIntf sIntBase = containerReg.getService(serviceId);

		if (sIntBase == null) {
			return null;
		}

		// Initializing model the container registry
		modelIntfObj = sIntBase.initModel(modelId, startUpArgs);

		sIntBase.loadModel(modelIntfObj.getModelId(), loadArgs);

		// Registering the model with ContainerRegistry
		containerReg.addModel(modelIntfObj.getModelId(), modelIntfObj);
		return modelIntfObj; // returning model interface
	}

	/**
	 * Rejects a request for the caller's own container and reuses a cached reference while that
	 * container is alive. Otherwise it fetches the reference by id from the control service and
	 * caches it. A null reply raises UserException, and so does a reply whose id equals the
	 * caller's own, that one marked FATAL. A CORBA TRANSIENT failure is reported as UserException
	 * carrying the target id.
	 */
	public static RemoteContainerIntf getRemoteContainerReference(
			int targetContainerId, int selfContainerId) throws UserException,
			BadInputParamException, ResourceNotAvailableException {

		try {
			if (targetContainerId == selfContainerId) {
				throw new BadInputParamException(
						"Remote container cannot be same as Local container.",
						23000120, new Object[0]);
			}

			RemoteContainerIntf remoteContainer = checkForCachedRemoteContainer(targetContainerId);
			if (remoteContainer != null) {
				return remoteContainer;
			}

			remoteContainer = getControlService().getContainerById(
					targetContainerId);

			if (remoteContainer == null) {
				throw new UserException(23000133);
			}

			// Catches a control service answer pointing at the local container even though a
			// different id was requested.
			if (remoteContainer.getContainerId() == selfContainerId) {
				UserException exc = new UserException(23000064, new Object[] { "" });
				exc.setLevel(ExceptionLevel.FATAL);
				throw exc;
			}

			// The put replaces any stale entry for the same id, such as one whose container was
			// reported dead by checkForCachedRemoteContainer.
			synchronized (remoteContainerMap) {
				remoteContainerMap.put(targetContainerId, remoteContainer);
				return remoteContainer;
			}
		} catch (TRANSIENT e) {
			throw new UserException(e, 23000143,
					new Object[] { targetContainerId });
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {

			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}

	/**
	 * Asks the control service which container hosts the service for this context; nothing is
	 * cached.
	 */
	public static RemoteContainerIntf getRemoteContainerReferenceByServiceId(
			GlobalContext gtx, ServiceID serviceID)
			throws ResourceNotAvailableException, UserException,
			BadInputParamException {
		try {
			return getControlService().getContainerByServiceId(gtx, serviceID);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}

	/**
	 * Returns the cached reference only when a one-element alive query reports true at index 0.
	 * For id 7 it calls areContainersAlive([7]) and checks result[0]. An absent or dead entry
	 * yields null, so the caller fetches it again.
	 */
	private static RemoteContainerIntf checkForCachedRemoteContainer(
			int targetContainerId) throws ResourceNotAvailableException,
			BadInputParamException, UserException {

		RemoteContainerIntf remoteContainer = remoteContainerMap
				.get(targetContainerId);
		if (remoteContainer != null) {
			boolean[] aliveStatus = getContainersAliveStatus(new int[] { targetContainerId });
			if (aliveStatus[0])
				return remoteContainer;
		}
		return null;
	}

	/**
	 * Thin pass-through to areContainersAlive, adding only the exception conversion.
	 */
	public static boolean[] getContainersAliveStatus( int[] containerIds) throws ResourceNotAvailableException,
			BadInputParamException, UserException {
		try {
			return getControlService().areContainersAlive(containerIds);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}

	/**
	 * Copies fields between the two context types. Their constructors take arguments in different
	 * orders: GlobalContext takes session key, user session, auth and type, while the wrapper
	 * takes session key, type, user session and auth.
	 */
	public static GlobalContext getGlobalContext(GlobalContextWrapper ctx) {
		return new GlobalContext(ctx.sessionKey, ctx.userSessionId,
				ctx.authenticationId, ctx.ctxType);
	}

	public static GlobalContextWrapper getGlobalContextWrapper(
			GlobalContext globalContext) {
		return new GlobalContextWrapper(globalContext.sessionKey,
				globalContext.ctxType, globalContext.userSessionID,
				globalContext.userAuthID);
	}

	/**
	 * Asks the connection itself for its context; the call is declared to throw RemoteException.
	 */
	public static GlobalContextWrapper getGlobalContextWrapper(
			FRemoteConn conn) throws RemoteException, UserException {
		return conn.getGlobalContext();
	}

	/**
	 * Walks every registered service. For each one, under that service's lock, it force-closes
	 * each of its models through the container and then calls cleanupService. A UserException from
	 * one model is logged and the loop moves to the next model. Any other exception skips the rest
	 * of that service, including its cleanup, and the loop moves to the next service.
	 */
	public static void closeAllServices() {
		// using ContainerRegistry get all the services and models and close all
		// of them(use container method)
		ContainerRegistry containerReg = ContainerRegistry
				.getInstance();
		HashMap serviceList = containerReg.getAllServices();
		// A null service map from the registry means there is nothing to close.
		if (serviceList == null) {
			return;
		}
		Collection coll = serviceList.values();
		Iterator iter = coll.iterator();
		ServiceInstanceIntf serviceObj = null;

		// first cleaning the models.
		while (iter.hasNext()) {
			try {
				serviceObj = (ServiceInstanceIntf) iter.next();
				if (serviceObj != null) {
					synchronized (serviceObj) {
						Hashtable hModelList = serviceObj
								.getModelList();
						ModelRootIntf modelObj = null;
						Enumeration modelEnum = hModelList.elements();
						while (modelEnum.hasMoreElements()) {
							try {
								// Each element is cast to ModelRootBase, so every entry in a
								// service's model list must be of that class.
								modelObj = ((ModelRootBase) modelEnum
										.nextElement());
								if (modelObj == null)
									continue;
								synchronized (modelObj) {
									Helper.getContainer().closeModelByForce(
											modelObj.getModelId(), true);
								}
							} catch (UserException e) {
								LogHelper.printDebugTrace(containerlg, e);
							}
						}

						// and closing the services.... go to next service...
						serviceObj.cleanupService();
					}
				} // if serviceObj..

			} catch (Exception e) {
				LogHelper.printDebugTrace(containerlg, e);
				continue;
			}
		} // while
	}

	public static void log() {

	}

	/**
	 * Finds the container holding the model through the control service and asks it for a CORBA
	 * connection to the shared model on behalf of this container's id. No exception conversion
	 * happens here; everything propagates as Exception.
	 */
	public static RemoteIntBase getDirctRemoteCORBAConnection(
			ServiceID serviceId, GlobalContextWrapper ctx, String modelId,
			String connectionParams, String interfaceName,
			String interfaceVer) throws Exception {
		ControlServiceSystem ctrlIntfObj = ContainerHelper.getControlService();

		RemoteContainerIntf remoteContainer = ctrlIntfObj
				.getContainerByModel(modelId);

		return remoteContainer.getRemoteConnectionToSharedModel(getGlobalContext(ctx),
				Container.instance().getContainerId(),
				modelId, interfaceName, interfaceVer, connectionParams);

	}

	/**
	 * Uses the same model lookup as the CORBA variant, but the remote container returns an RMI
	 * locator. Its url and name are then resolved with RMIHelper.lookup into an FRemoteConn. The
	 * control service is pinged between the container lookup and the connection request.
	 */
	public static FRemoteConn getDirctRemoteJavaConnection(
			ServiceID serviceId, GlobalContextWrapper ctx, String modelId,
			String connectionParams, String interfaceName, String interfaceVer)
			throws ResourceNotAvailableException, BadInputParamException,
			UserException {
		ControlServiceSystem ctrlIntfObj = ContainerHelper.getControlService();
		JRemoteLocator remoteLocator;
		try {

			RemoteContainerIntf remoteContainer = ctrlIntfObj
					.getContainerByModel(modelId);
			ctrlIntfObj.ping();
			remoteLocator = remoteContainer.getJRemoteConnectionToSharedModel(getGlobalContext(ctx),
					Container.instance().getContainerId(),
					modelId, interfaceName, interfaceVer, connectionParams);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}

		return (FRemoteConn) RMIHelper.lookup(remoteLocator.url,
				remoteLocator.name);
	}

	/**
	 * Takes the locator from the connection and calls bind on the connection. It then finds the
	 * owning container by the connection's location id and asks that container to close the
	 * connection the locator identifies. A RemoteException from the connection becomes
	 * UserException.
	 */
	public static void closeJRemoteConnection(FRemoteConn remoteConn)
			throws BadInputParamException, UserException,
			ResourceNotAvailableException {
		try {
			JRemoteLocator remoteLocator = (JRemoteLocator) remoteConn.getObject();

			remoteConn.bind();

			RemoteContainerIntf remoteContainer = ContainerHelper
					.getControlService().getContainerByLocation(
							remoteConn.getLocationId());
			remoteContainer.closeJConnection(remoteLocator);
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (RemoteException ex) {
			throw new UserException(ex, 23000041, new Object[] {});
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}

	}

	/**
	 * Registers each location once: a repeat call returns the cached client id without contacting
	 * the control service. A new registration starts a HeartBeatExecutor for the new client id as
	 * a daemon thread, so it does not keep the JVM running, and records the id in all three maps.
	 */
	public static int registerClient(String locationId,
			NotificationHandler notificationHandler)
			throws BadInputParamException, UserException,
			ResourceNotAvailableException {

		
		try {

			if (registeredLocationIdSet.contains(locationId)) {
				return clientLocationIdMap.get(locationId);
			}

			// The location "SNMPService" is registered under an empty location id, and the maps
			// below store it under that empty string.
			if (locationId.equalsIgnoreCase("SNMPService")){
				locationId = "";
			}

			int clientId = ContainerHelper.getControlService().registerClient(
					locationId);

			LogHelper.debug(containerlg,
					"Starting sendHeartbeat thread for client with location '"
							+ locationId + "' and id '" + clientId + "'.");

			HeartBeatExecutor heartBeatExecutor = new HeartBeatExecutor(
					clientId, notificationHandler);
			heartBeatExecutor.setDaemon(true);
			heartBeatExecutor.start();

			// The maps are written only after the control service accepted the registration, so a
			// rejected registration leaves no entries.
			clientLocationIdMap.put(locationId, clientId);
			registeredLocationIdSet.add(locationId);
			registrdClientPulseMap.put(clientId, heartBeatExecutor);

			return clientId;
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (ResourceNotAvailableException ex){
			throw ex;
		} catch (UserException ex){
			throw ex;
		}

	}
	

	/**
	 * Unregisters first, then stops the heartbeat. A missing or dead heartbeat thread raises
	 * IllegalStateException after the control service has already unregistered the client. Map
	 * entries are not removed, but the location may register again.
	 */
	public static void unregisterWithControlService(int clientId) throws ResourceNotAvailableException, UserException, BadInputParamException {
		try {
			ContainerHelper.getControlService().unregister((clientId));
			// Every location whose mapped id equals clientId is dropped from the registered set.
			registeredLocationIdSet.removeIf(location -> clientLocationIdMap.get(location) == clientId);
			HeartBeatExecutor hbe = registrdClientPulseMap.get(clientId);
			
			if (hbe == null || !hbe.isAlive())
				throw new IllegalStateException("The hearbeat executor thread has not been started or has already been stopped.");
			hbe.interrupt();
		
		} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		} catch (com.lorrerio.common.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}
	
	/**
	 * Same cache-and-ping pattern as getControlService(String), applied to the info interface. A
	 * failed ping is logged at debug level and the handle is fetched again, with no ORB reset.
	 */
	public static synchronized ControlServiceInfo getControlServiceInfo() throws ResourceNotAvailableException, UserException {
		
		if (ctrlServiceInfo != null) {
			try {
				ctrlServiceInfo.ping();
			} catch (Exception ex) {
				LogLog.debug("ERROR CONNECTING TO CONTROL SERVICE...");
				setControlServiceInfo();
			}
			return ctrlServiceInfo;
		}
		setControlServiceInfo();
		return ctrlServiceInfo;
	}
	
	/**
	 * Unlike setCtrlService, this converts any exception from the lookup into
	 * ResourceNotAvailableException, not just UnknownHostException.
	 */
	private static void setControlServiceInfo() throws ResourceNotAvailableException {
		try {
			ctrlServiceInfo = ORBHelper.getInstance().getControlServiceInfoInterface();
		} catch (Exception e) {
			LogLog.error("ERROR CONNECTING TO CONTROL SERVICE", e);
			throw new ResourceNotAvailableException(
					"Error setting handle of Control Service.", e, 23000088,
					new Object[0]);
		}
	}
	
	/**
	 * Same as getDirctRemoteCORBAConnection, except that the caller supplies the client id sent to
	 * the remote container instead of this container's id.
	 */
	public static RemoteIntBase getDirectRemoteCORBAConnection(
			ServiceID serviceId, GlobalContextWrapper ctx, String modelId,
			String connectionParams, String interfaceName,
			String interfaceVer, int clientId) throws Exception {
		ControlServiceSystem ctrlIntfObj = ContainerHelper.getControlService();

		RemoteContainerIntf remoteContainer = ctrlIntfObj
				.getContainerByModel(modelId);

		return remoteContainer.getRemoteConnectionToSharedModel(getGlobalContext(ctx),
				clientId,
				modelId, interfaceName, interfaceVer, connectionParams);

	}
	
}// class
