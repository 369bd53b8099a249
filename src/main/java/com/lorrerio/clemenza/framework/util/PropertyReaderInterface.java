/*
 * Declares what a property backend supplies to PropertyReader: single and multi-valued lookups by
 * location, mail, database, user connection and connection pool settings, containers by service,
 * authentication values, and bulk read and update of all properties. DBPropertyReader and
 * ControlServicePropertyReader are the implementations PropertyReaderFactory can return.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.util.HashMap;
import java.util.Map;

public interface PropertyReaderInterface {

	public HashMap<String, String> getMailServerProperties(String implementationInstance) throws UserException;
	
	public Map<String, String> getDBProperties(String implementationInstance) throws ResourceNotAvailableException;
	
	public Map<String, String> getConfiguredUserConnectionInfoProperty(String implementationInstance) throws ResourceNotAvailableException;

	/**
	 * PropertyReader passes its static locationId here, so pool settings follow setLocationId.
	 */
	public Map getDBConnectionPoolProperties(String implementationInstance, String locationId) throws ResourceNotAvailableException;

	public Map getSolutionDBConnectionPoolProperties(String implementationInstance, String locationId) throws ResourceNotAvailableException;

	public String getPropertyValue(String locationId, String strProperty)	throws UserException;
	
	public String[] getPropertyValues( String locationId, String strProperty) throws UserException;
	
	public void updateProperties(Map<String, String> propMap) throws UserException;
	
	public Map<String, String> getAllProperties() throws UserException;	
	
	public String[] getAllContainersByServiceId(String serviceId) throws ResourceNotAvailableException, com.lorrerio.common.exceptions.UserException, UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, BadInputParamException;
	
	public String getAuthenticationPropertyValue(String implementationInstance, String propertyName)	throws UserException;

}
