/*
 * Obtains, checks and releases remote UQube handles through a RemoteContainerIntf. getUQCHandle
 * builds a pipe-delimited connection string, asks the container for a remote connection and
 * narrows it to UQube. destroy later closes such a handle through the same container, but only
 * once testUQCConn reports that the handle still exists. Remote-layer exceptions are converted to
 * their java exception types and tagged with the service name before being rethrown.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.UQCService.UQube;
import com.lorrerio.UQCService.UQubeHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.CommonServiceClient;

import org.apache.log4j.Logger;

public class UQCConnectionUtility
{
	private static final Logger logger = LogHelper.getLogger(UQCConnectionUtility.class);
	
	/**
	 * Errors from the liveness check or the close are only logged at debug level, so callers never
	 * see a failure to close.
	 */
	public static void destroy(UQube uqcConn,RemoteContainerIntf rci) {
		try {
			if (testUQCConn(uqcConn) && (rci != null)) {
				rci.closeConnection(uqcConn);
				rci = null;
			}	
		} catch(Exception ex){
			LogHelper.printDebugTrace(logger, ex);
		}
	}

	/**
	 * Returns true only when the handle is non-null and _non_existent() reports it alive; any
	 * exception from the remote check yields false.
	 */
	public static boolean testUQCConn(UQube cube){
		try {
			if(cube != null){
				if(!cube._non_existent()){
					return true;
				}
			}
		}catch(Exception ex){
			return false;
		}
		return false;
	}

	public static UQube getUQCHandle(GlobalContext gc,
			String rId,String userId,RemoteContainerIntf rci) 
			throws UserException, ResourceNotAvailableException, BadInputParamException {
		ServiceID sid = new ServiceID("UQCService", "1.0");
		try {
			String strConnectionParams = null;
			// Example: rId and userId both "GlobalUser" (any case) give
			// "CLIENT_UQC|GlobalUser|GlobalUser", while rId "r1" and userId "u1" give
			// "AppServer|r1|u1".
			if("GlobalUser".equalsIgnoreCase(userId) 
					&& "GlobalUser".equalsIgnoreCase(rId)){
				strConnectionParams = "CLIENT_UQC" + "|" + rId + "|" + userId;
			} else {
				strConnectionParams = "AppServer" + "|" + rId + "|" + userId;
			}
			// A null container yields a null handle rather than an exception, so callers must
			// check the result.
			if (rci == null)
				return null;
			RemoteIntBase rbase = rci.getRemoteConnectionToUserModel(gc, 
					CommonServiceClient.getInstance("", null).getClientId(),sid, 
					"UQube","2.0",strConnectionParams);
			return UQubeHelper.narrow(rbase);
		} catch (com.lorrerio.common.exceptions.UserException ue) {
			UserException uex = ExceptionConversionHelper.convertToJavaException(ue);
			uex.addContext(23000006, MessageFormatHelper.getServiceNameFromServiceId(sid));
			throw uex;
		} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException re) {
			ResourceNotAvailableException rex = ExceptionConversionHelper.convertToJavaException(re);
			rex.addContext(23000006, MessageFormatHelper.getServiceNameFromServiceId(sid));
			throw rex;
		} catch (com.lorrerio.common.exceptions.BadInputParamException bi) {
			BadInputParamException bex = ExceptionConversionHelper.convertToJavaException(bi);
			bex.addContext(23000006, MessageFormatHelper.getServiceNameFromServiceId(sid));
			throw bex;
		}
	}
}
