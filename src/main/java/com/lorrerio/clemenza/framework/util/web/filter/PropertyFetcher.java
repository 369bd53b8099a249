/*
 * Contract for reading configuration values by name: multi-valued container properties,
 * authentication and global properties, and decryption of a stored value for a given property
 * name. Every method may throw the framework's user, bad-input and resource-unavailable
 * exceptions.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

public interface PropertyFetcher {
	public String[] getMultiValuePropertyForContainer(String property) throws UserException, BadInputParamException, ResourceNotAvailableException;
	public String getAuthenticationProperty(String property) throws UserException, BadInputParamException, ResourceNotAvailableException;
    public String getGlobalProperty(String property) throws UserException, BadInputParamException, ResourceNotAvailableException;
    public String getDecryptedPropertyValue(String propertyName, String propertyValue) throws UserException, BadInputParamException, ResourceNotAvailableException;
}
