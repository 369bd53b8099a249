/*
 * Delegates UQC script actions to a service provider fixed at construction. It adds no checks of
 * its own, so validation and errors come entirely from the provider.
 */
package com.lorrerio.framework.blo;

import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.framework.blo.spi.UQCScriptServiceProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

/**
 * 
 * This class provides access to the UQC services through a service
 * provider implementation.
 *
 */
public class UQCScriptManager {

	/**
	 * Package-private and set only in the constructor.
	 */
	UQCScriptServiceProviderIntf serviceProvider; 

	public UQCScriptManager(UQCScriptServiceProviderIntf prvdr) {
		this.serviceProvider = prvdr;
	}

	/**
	 * Both arrays reach the provider untouched. Under the provider contract, parameterNames names
	 * each entry of parameterValues, so the two arrays belong together.
	 */
	public String performAction(String scriptId, String[] parameterNames, String[] parameterValues, UserConnectionInfo userConnectionInfo) 
			throws UserException, BadInputParamException, ResourceNotAvailableException 
	{
		return serviceProvider.performAction(scriptId, parameterNames, parameterValues, userConnectionInfo);
	}

}
