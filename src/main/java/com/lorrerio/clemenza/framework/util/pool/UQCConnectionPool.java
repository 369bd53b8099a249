package com.lorrerio.clemenza.framework.util.pool;

import com.lorrerio.Framework.ServiceID;
import com.lorrerio.UQCService.UQube;
import com.lorrerio.clemenza.framework.commonobjects.ContainerConnectionDetails;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;
import com.lorrerio.clemenza.framework.util.UQCConnectionUtility;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.services.common.CommonServiceClient;

/**
 * <code>UQCConnectionPool</code> manages the the pool of <code>UQube</code> objects. It inherits from
 * <code>ContainerConnectionPool</code> and implements create methods. The validate and destroy methods are taken
 * care by the default implementation provided by <code>ContainerConnectionPool</code>.  <br>
 * <br><b>Usage Notes:</b><br>
 * 1) Be aware of how resources are arranged as you interact with other applications or services in this case
 * Clemenza, The Contianer<br>
 * 2) Its better to have UQube distinct for each modelcell. You must use the same model cell for subsequent calls for
 * a session.<br>  
 *  
 * @see UQube
 */
public class UQCConnectionPool extends ContainerConnectionPool<UQube> {

	public UQCConnectionPool(int maxPoolSize) {
		super(maxPoolSize);
	}

	/**
	 * The implementation for the create method, which is part of the <code>ResourcePool</code>. This function creates
	 * and returns the UQube object. <br>
	 * @return The UQube object instance.
	 */
	protected UQube create() throws LorrerioException {
		// This identifier is used only to name the service in error context; the lookup below
		// builds its own.
		ServiceID sid = new ServiceID("UQCService","1.0");
		ContainerConnectionDetails detailsObj;
		UQube returnObj = null;
		
		detailsObj = new ContainerConnectionDetails();
		try {
			// Each UQube gets its own user-independent global context, which the inherited destroy
			// later removes from the control service.
			detailsObj.globalContext = ContainerHelper.getUserIndependentContext(CommonServiceClient.getInstance("", null).getClientId());
			ServiceID serviceID = new ServiceID("UQCService","1.0");
			detailsObj.remoteContainerIntf = ContainerHelper.getRemoteContainerReferenceByServiceId(detailsObj.globalContext, serviceID);
			
			returnObj = UQCConnectionUtility.getUQCHandle(detailsObj.globalContext,"GlobalUser","GlobalUser",
					detailsObj.remoteContainerIntf);
			
			// Without this entry the inherited destroy cannot find the context and container
			// needed to close this UQube.
			connectionDetails.put(returnObj, detailsObj);
			return(returnObj);
		} catch (UserException e) {
			e.addContext(23000006, MessageFormatHelper.getServiceNameFromServiceId(sid));
			throw e;
		} catch (ResourceNotAvailableException e) {
			e.addContext(23000006, MessageFormatHelper.getServiceNameFromServiceId(sid));
			throw e;
		} catch (BadInputParamException e) {
			e.addContext(23000006, MessageFormatHelper.getServiceNameFromServiceId(sid));
			throw e;
		} finally {
			if (returnObj == null) {
				removeGlobalContextOfFailedCreate(detailsObj);
			}
		}
	}
}
