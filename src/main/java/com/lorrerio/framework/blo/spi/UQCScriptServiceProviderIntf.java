package com.lorrerio.framework.blo.spi;

import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

/**
 * The Interface UQCScriptServiceProviderIntf.
 */
public interface UQCScriptServiceProviderIntf {

	/** performs users actions
	 * 
	 * @param scriptName the script name
	 * @param parameterNames names for all the parameter values
	 * @param parameterValues values of the parameters
	 * @param userConnectionInfo the user connection info
	 * @return the result string
	 * @throws UserException the user exception
	 * @throws BadInputParamException
	 * @throws ResourceNotAvailableException if any resource is not available needed for this execution(DB, Service etc)
	 */
	public String performAction(String scriptName, String[] parameterNames, String[] parameterValues, UserConnectionInfo userConnectionInfo) throws UserException, BadInputParamException, ResourceNotAvailableException;

}
