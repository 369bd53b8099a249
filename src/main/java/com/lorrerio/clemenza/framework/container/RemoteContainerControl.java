/*
 * Serves remote container-control requests by turning each call into work on the shared
 * ContainerRegistry, on ContainerHelper or on the owning Container. Framework exceptions are
 * converted into their IDL counterparts before they leave the servant. Service calls add or remove
 * ServiceInstanceBase objects in the registry, and model calls reach either a registered service
 * or ContainerHelper. Context, host and service queries read the registry and build IDL structures
 * from what they find. getHostInformation builds on getRegisteredServices, which returns the array
 * made by getIntializedServices. A static volatile flag records that a shutdown was requested.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Attr;
import com.lorrerio.Framework.ContainerInfo;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.HostInfo;
import com.lorrerio.Framework.Notification;
import com.lorrerio.Framework.RemoteContainerControlIntfPOA;
import com.lorrerio.Framework.SERVICE_LOAD_TYPE;
import com.lorrerio.Framework.SERVICE_STATE;
import com.lorrerio.Framework.SERVICE_TYPE;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.Framework.ServiceInfo;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ResourceNotAvailableException;
import com.lorrerio.common.exceptions.UserException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class RemoteContainerControl extends RemoteContainerControlIntfPOA {
    /**
     * Owning container, used by getHostInformation, refreshProxyModel and PutNotifications; only
     * the one-argument constructor sets it.
     */
    private Container containerObj;
    private static final String logCategory = "Container";
    private static final Logger containerlg = LogHelper.getLogger(logCategory);
    /**
     * Static and volatile, so a single write from shutdown is seen by every thread that reads it,
     * across all instances of this class.
     */
    public static volatile boolean shutdownContainer= false;

    protected RemoteContainerControl (Container containerObj){
        this.containerObj = containerObj;
    }

    /**
     * Leaves containerObj null, so calls that reach the container need an instance built with the
     * other constructor.
     */
    RemoteContainerControl (){
    	LogHelper.debug(
				containerlg,
				"Initializing remote object manager ...");
    }

    @Override
    public void shutdown(boolean forceStop) throws com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException, com.lorrerio.common.exceptions.UserException {
    	// Only the flag is set and a message logged; the forceStop argument is not consulted.
    	shutdownContainer =true;
    	LogHelper.info(containerlg, 24000043);
    }

    @Override
    public void setExternalServicesInfo(ContainerInfo[] servicesInfo) {
    }

    @Override
    public void initializeService(ServiceID serviceId, String serviceInitParams) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
        try{
            ContainerRegistry containerReg = ContainerRegistry.getInstance();
            // A service already in the registry is left as it is, and the call returns after a
            // debug message, so a repeated initialize for the same ID neither re-creates nor
            // re-registers it.
            if (containerReg.getService(serviceId)!=null){            	

                LogHelper.debug(containerlg,
                        "Service Was Started Before....");
                    return;
            }         
            // The instance is created first and registered only after creation succeeds, so a
            // failing initialization adds nothing to the registry.
            ServiceInstanceBase serviceObj = ContainerHelper.initService(serviceId, serviceInitParams);
            registerService(serviceId,serviceObj);
            LogHelper.debug(containerlg,
    		"Service Initialized ...");
            return;
        }
        catch (com.lorrerio.framework.exceptions.UserException e){
            LogHelper.printDebugTrace(containerlg, e);
            // The framework exception is converted to its IDL form and cast to the common
            // UserException, the type this operation declares.
            throw (com.lorrerio.common.exceptions.UserException)ExceptionConversionHelper.convertToIdlException(e);
        }
    }

    private void registerService(ServiceID serviceId, ServiceInstanceBase serviceObj){
        ContainerRegistry containerReg = ContainerRegistry.getInstance();
        containerReg.addService(serviceId, serviceObj);
    }

    @Override
    public void terminateService(ServiceID serviceId) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
        try{
            ContainerRegistry containerReg = ContainerRegistry.getInstance();
            // Any exception while removing is printed and swallowed, so the caller is not told of
            // it.
            containerReg.removeService(serviceId);
        }

        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void suspendService(ServiceID serviceId) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
    }

    @Override
    public void resumeService(ServiceID serviceId) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
    }

    @Override
    public void instantiateModel(ServiceID serviceId, String modelIdentifier, String modelParams) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
    	LogHelper.debug(containerlg,
				"Instantiating Model ... ");
    	try {
			// Note the argument order: the model parameters come before the model identifier in
			// the helper call.
			ContainerHelper.startModel (serviceId,  modelParams, modelIdentifier);
		}
		catch (com.lorrerio.framework.exceptions.BadInputParamException ex) {
			// Each framework exception type is converted separately, so the caller receives one of
			// the IDL exception types the operation declares.
			throw ExceptionConversionHelper.convertToIdlException(ex);
		} 
		catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException ex) {
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (com.lorrerio.framework.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}			
		LogHelper.debug(containerlg,
				"Instantiated Model ... ");
    }

    @Override
    public void loadModel(ServiceID serviceId, String modelIdentifier, String modelParams) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
    	try{
    	LogHelper.debug(containerlg,
				"Loading Model ... ");
            ContainerRegistry containerReg = ContainerRegistry.getInstance();
            // In ServiceInstanceBase the model must already be initialized, and a load failing
            // with UserException or ResourceNotAvailableException also drops the model from that
            // service's table.
            ServiceInstanceIntf serviceObj = containerReg.getService(serviceId);
            serviceObj.loadModel(modelIdentifier, modelParams);
            LogHelper.debug(containerlg,
    				"Model Loaded  ... ");
    	}
    	catch (com.lorrerio.framework.exceptions.BadInputParamException ex) {
    		throw ExceptionConversionHelper.convertToIdlException(ex);
    	}
    	catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException ex) {
    		throw ExceptionConversionHelper.convertToIdlException(ex);
    	}
    	catch (com.lorrerio.framework.exceptions.UserException ex) {
    		throw ExceptionConversionHelper.convertToIdlException(ex);
    	}             
    }

    public void removeContextsFromContainer(GlobalContext[] list, boolean testMode) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
    }

    @Override
	public GlobalContext[] getActiveContexts() throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		try{
			// Every model known to the registry is scanned, and the result follows HashMap
			// iteration order, so the order of contexts is unspecified.
			HashMap hModels = ContainerRegistry.getInstance().getAllModels();
			Iterator iterModel = hModels.values().iterator();
			Hashtable hSessions = null;
			GlobalContextWrapper gtx;
			ArrayList listGlobalContext = new ArrayList();
			while (iterModel.hasNext()) {
				ModelRootIntf model = (ModelRootIntf) iterModel.next();
				hSessions = model.getSessionList();
				LogHelper.debug(containerlg,
						"Model is ",model );
				// A model with no session table, or an empty one, contributes nothing; if no model
				// has sessions the method returns a zero-length array.
				if ( (hSessions == null) || (hSessions.size()==0)) continue;
				Iterator iterSession =  hSessions.values().iterator();
				// Every session of each model is reported, one context per session.
				while (iterSession.hasNext()) {
				SessionIntf session = (SessionIntf)iterSession.next();
			    	gtx = session.getContext();
			    	// Each session's context wrapper is turned into an IDL GlobalContext by
			    	// ContainerHelper before it is collected.
			    	listGlobalContext.add(ContainerHelper.getGlobalContext(gtx));
				LogHelper.debug(containerlg,
							"Session is ",session);
				}
			}       
			listGlobalContext.trimToSize();
			// The array is sized to the collected list so toArray fills it in place; for example,
			// two models with 2 and 3 sessions give an array of 5.
			GlobalContext[] globalContextList = new GlobalContext[listGlobalContext.size()];
			listGlobalContext.toArray(globalContextList);
	      return globalContextList;
		}
		catch (com.lorrerio.framework.exceptions.UserException fe){
    		LogHelper.printErrorTrace(containerlg, fe);
    		throw (com.lorrerio.common.exceptions.UserException)ExceptionConversionHelper.convertToIdlException(fe);
    	}
	}
    
    
    @Override
    public void removeContextsFromContainer(GlobalContext[] list) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
    }

    @Override
    public void removeContextFromServices(GlobalContext[] list, ServiceID[] serviceList) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
    }

    @Override
    public ServiceInfo[] getRegisteredServices() {
        // Registered and initialized services are answered alike, from the registry's current
        // contents.
        return getIntializedServices();
    }

    @Override
    public ServiceInfo getServiceInformation(ServiceID serviceId) throws com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {
        ServiceInstanceIntf service = ContainerRegistry.getInstance().getService(serviceId);
        // An unknown service is reported as a UserException with code 23000144 rather than as a
        // null result.
        if (service == null){
        throw (com.lorrerio.common.exceptions.UserException ) ExceptionConversionHelper.convertToIdlException(
				new com.lorrerio.framework.exceptions.UserException(
						23000144));

        }
        //localserviceinstances
            SERVICE_TYPE serviceType = service.isProxy() ? SERVICE_TYPE.PROXY : SERVICE_TYPE.REMOTE ;
            Attr[] attrObjList = new Attr[1];
            attrObjList[0] = new Attr();
            attrObjList[0].name ="Service Name";
            attrObjList[0].value = serviceId.serviceName;
            // The type is PROXY when the instance's proxy flag is set and REMOTE otherwise, while
            // the state is always READY and the load type always DYNAMIC; the one attribute
            // carries the service name.
            ServiceInfo serviceInfo = new ServiceInfo( serviceType, SERVICE_STATE.READY, serviceId , SERVICE_LOAD_TYPE.DYNAMIC, attrObjList);
            return serviceInfo;
    }

    public  ServiceInfo[] getIntializedServices(){
        HashMap hServices = ContainerRegistry.getInstance().getAllServices();
        // Sized to the registry map taken above, one slot per service key.
        ServiceInfo[] serviceInfoList = new ServiceInfo[hServices.size()];
        Set set = hServices.keySet();
        Iterator iter = set.iterator();

        int i = 0;
        String strServiceName;
        ServiceID serviceID = null;
        while(iter.hasNext()) {
            strServiceName = iter.next().toString();
            try{
                // Each key's string form becomes the service name, paired with an empty version.
                serviceID = new ServiceID (strServiceName,"");
                serviceInfoList[i] = getServiceInformation(serviceID);
            }
            catch (UserException ex){
                LogHelper.printDebugTrace(containerlg, ex);
            } catch (BadInputParamException ex) {
                LogHelper.printDebugTrace(containerlg, ex);
            } catch (ResourceNotAvailableException ex) {
                LogHelper.printDebugTrace(containerlg, ex);
            }
            // The index advances even when the lookup failed, so a failure leaves a null slot
            // rather than shifting later entries; three services with the second failing give
            // [info, null, info].
            i++;
        }
        return serviceInfoList;
    }

    @Override
    public HostInfo getHostInformation() {
        HostInfo hostInfoObj = new HostInfo();
        try{
            ServiceInfo [] serviceInfo = getRegisteredServices();
            int serviceListLength = serviceInfo.length;
            // Two fixed slots come before one slot per service; two services give four attributes,
            // with the service names at indexes 2 and 3.
            Attr[] attrObjList = new Attr[serviceListLength + 2];
            // May throw UnknownHostException, which the catch below turns into a printed trace and
            // a HostInfo whose attributes this method has not set.
            InetAddress inetObj = InetAddress.getLocalHost();
            attrObjList[0] = new Attr();
            attrObjList[0].name = new String("Container Location Id");
            attrObjList[0].value = new String(containerObj.getLocationId());
            attrObjList[1] = new Attr();
            attrObjList[1].name = new String("hostname");
            attrObjList[1].value = new String(inetObj.getHostName());
            // The array is attached before the service loop, so slots filled afterwards are seen
            // through hostInfoObj, and a failure inside the loop still returns the location and
            // host-name entries.
            hostInfoObj.hostInformation = attrObjList;
            int sIndex = 2;
            for (int servIndex = 0; servIndex < serviceListLength; servIndex++){
                attrObjList[sIndex] = new Attr();
                attrObjList[sIndex].name = "Service Name";
                attrObjList[sIndex].value = serviceInfo[servIndex].sID.serviceName;
                sIndex++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return hostInfoObj;
    }

    public short ping() {
        return 0;
    }

    public String locationIdentifier() {
        return null;
    }

    public int containerIdentifier() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void terminateService(ServiceID serviceID, boolean forceStop) throws com.lorrerio.common.exceptions.UserException,
        com.lorrerio.common.exceptions.ResourceNotAvailableException, com.lorrerio.common.exceptions.BadInputParamException {

    }

    public void closeBaseModel(String modelIdentifier, boolean forceStop) throws
            com.lorrerio.common.exceptions.UserException,
            com.lorrerio.common.exceptions.ResourceNotAvailableException,
            com.lorrerio.common.exceptions.BadInputParamException {

    }

    public void closeModel(ServiceID serviceID,
        String modelIdentifier,
        boolean
        forceStop) throws com.lorrerio.common.exceptions.UserException,
        com.lorrerio.common.exceptions.ResourceNotAvailableException,
        com.lorrerio.common.exceptions.BadInputParamException {
    }

    public void setLogLevel(short level) {
        LogHelper.updateLogLevel(level);
    }

    public void refreshProxyModel(String strModelId, boolean isForcedRefresh){
        // Check whether the Container has started with Utility UOS Container
        String containerStarted = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
        // The comparison ignores case, and in that container nothing is refreshed or logged.
        if ("UtilityUOSContainer".equalsIgnoreCase(containerStarted))
        {
            return;                   
        }
        AdminLocalConn adminConn = null;
        GlobalContextWrapper gtx = null ;
        try{
            LogHelper.debug(containerlg, "Call has come to Refresh Proxy :: model id is ", strModelId);
            // A context tied to no user is created for the refresh and removed again in the
            // finally block.
            gtx = containerObj.createUserIndependentContext();

            String connParams = containerObj.getLocationId();
            // The model's admin connection is opened as a shared-model connection, with this
            // container's location id as the connection parameters.
            adminConn = (AdminLocalConn) containerObj.getSharedModelLocalConnection(gtx, strModelId, "AdminConnection", "AdminConnectionIntfVersion", connParams);
            adminConn.refreshProxyModel(isForcedRefresh);

        }catch (Exception e){
            LogHelper.error(containerlg, 24000015);
            LogHelper.printErrorTrace(containerlg, e);
        }
        finally
        {
            // The connection and the context are released in separate try blocks, connection
            // first, so a failure closing the connection does not stop the context from being
            // removed.
            try {
                            if  (adminConn!=null) {
                                    containerObj.closeLocalConnection(adminConn);
                            }
 			} catch (Exception ex) {
                        LogHelper.debug (containerlg, "Failed to close mdproxy connection");
                	}
            try{
                if (gtx!=null) {
                                containerObj.removeContextFromControlService(gtx);
            			}
            }
            catch (Exception e){
        	LogHelper.warn(containerlg, 24000045);
            }

        }
    }

	@Override
	public void PutNotifications(Notification[] notifications)
			throws ResourceNotAvailableException, UserException,
			BadInputParamException {
		try{
		// The whole array is handed to the container at once; only its UserException is converted
		// here.
		containerObj.handleNotifications(notifications);
		}
		catch (com.lorrerio.framework.exceptions.UserException ex) {
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
	}
}
