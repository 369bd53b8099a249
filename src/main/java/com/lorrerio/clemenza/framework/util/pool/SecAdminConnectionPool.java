package com.lorrerio.clemenza.framework.util.pool;

import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.ModelIdSeqHolder;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.Security.SecurityAdmin;
import com.lorrerio.Security.SecurityAdminHelper;
import com.lorrerio.clemenza.framework.commonobjects.ContainerConnectionDetails;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.services.common.CommonServiceClient;

import org.apache.log4j.Logger;

/**
 * <code>SecAdminConnectionPool</code> manages the the pool of <code>SecurityAdmin</code> objects. It inherits from
 * <code>ContainerConnectionPool</code> and implements create methods. The validate and destroy methods are taken
 * care by the default implementation provided by <code>ContainerConnectionPool</code>.  <br> 
 */

public class SecAdminConnectionPool extends ContainerConnectionPool<SecurityAdmin> {
	private static final Logger lg = LogHelper.getLogger(SecAdminConnectionPool.class);

	public SecAdminConnectionPool(int maxPoolSize) {
		super(maxPoolSize);
	}

	/**
	 * This method gets the <code>SecurityAdmin</code> object. The result is used in a subsequent remote call of the 
	 * client application.
	  
	 * @param gtx The globalcontext for which a connection is required.
	 * @param remoteContainerIntf The remote container ref 
	 * @return The remote reference object
	 */
	private SecurityAdmin getSecConn(GlobalContext gtx, RemoteContainerIntf remoteContainerIntf) throws UserException, ResourceNotAvailableException, BadInputParamException {
		final SecurityAdmin secAdmin;
		RemoteIntBase remoteIntBaseObj = null;
		try{			
			String ssAdminInterfaceName = "SecurityAdmin";
			String ssAdminInterfaceVer = "v1" ;
			//Look for all running models for this service
			ModelIdSeqHolder modelIdSeqHolder = new ModelIdSeqHolder();
			ContainerHelper.getControlService().getAllRunningModelsForService("SecurityService",modelIdSeqHolder);
			String[] modelIds = modelIdSeqHolder.value;
			
			//verify if at least one model is running, its possible that all instances of the service are not running at a point of time. 
			if(modelIds.length<1){
				throw new UserException(23000063);
			}
					
			// The first running model is always used, with no choice among several instances.
			String secServerModelId = modelIds[0];

			remoteIntBaseObj = remoteContainerIntf.getRemoteConnectionToSharedModel(gtx, CommonServiceClient.getInstance("", null).getClientId(), secServerModelId,  ssAdminInterfaceName,
					ssAdminInterfaceVer,  "CLIENT_SECURITY|GlobalUser|GlobalUser");

			secAdmin = SecurityAdminHelper.narrow(remoteIntBaseObj);
			// A narrow result of null means the reference was not a SecurityAdmin, which is
			// treated as a failed connection.
			if(secAdmin == null) {
				LogHelper.debug(lg,"Security Server connection received is null.");
				throw new UserException(23000062);
			} 			
		}catch(com.lorrerio.common.exceptions.ResourceNotAvailableException ex){
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}catch(com.lorrerio.common.exceptions.UserException ex){
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}catch(com.lorrerio.common.exceptions.BadInputParamException ex){
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}

		return (secAdmin);
	}

	/**
	 * Creates a new pooled <code>SecurityAdmin</code> connection.
	 * @see com.lorrerio.clemenza.framework.util.pool.ResourcePool#create()
	 */
	protected SecurityAdmin create() throws LorrerioException{
		SecurityAdmin returnObj = null;
		ContainerConnectionDetails detailsObj;
		
		// Each pooled connection gets its own global context and container reference, kept so
		// destroy can close and remove them later.
		detailsObj = new ContainerConnectionDetails();		
		try{
			//Obtain user independent global context
			detailsObj.globalContext = ContainerHelper.getUserIndependentContext(CommonServiceClient.getInstance("", null).getClientId());			
			ServiceID serviceID = new ServiceID();
			serviceID.serviceName = "SecurityService";
			serviceID.serviceVersion = "1.0";

			//Obtain the remote container reference for the service
			detailsObj.remoteContainerIntf = ContainerHelper.getRemoteContainerReferenceByServiceId(detailsObj.globalContext,serviceID);

			//get the SecurityAdmin connection
			returnObj = getSecConn(detailsObj.globalContext,detailsObj.remoteContainerIntf);

			// Registering the details is what lets the inherited destroy close this connection and
			// remove its context; a failure earlier leaves nothing registered.
			connectionDetails.put(returnObj, detailsObj);
			return (returnObj);
		}catch(UserException e){
			e.addContext(23000063);
			throw e;
		}catch(ResourceNotAvailableException e){
			e.addContext(23000063);
			throw e;
		}catch(BadInputParamException e){
			e.addContext(23000063);
			throw e;
		}finally{
			if(returnObj == null){
				removeGlobalContextOfFailedCreate(detailsObj);
			}
		}
	}
}
