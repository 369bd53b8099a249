/*
 * Offers static lookups of configuration values for the container, its services and its models,
 * sending each remote read to one PropertyReaderInterface chosen at class load. Service, model and
 * container lookups first check JVM system properties and a static cache. They then fall back to
 * the reader with a key such as service|model|name, resolved at the static location id. Values
 * read through the reader pass through ConfigDefaults before being returned. The location id, the
 * implementation instance and the cache are shared by all callers.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertyReader {

	/**
	 * Maps a lookup key (a location id, a service name or a "service|model" string) to cached
	 * properties; only getPropertyForContainer with caching enabled fills it.
	 */
	private static HashMap<String,Properties> cachedProperties = new HashMap<String,Properties>();
	private static String log = "PropertyLog";
	/**
	 * Static initializers run in textual order, so locationId and implementationInstance are read
	 * from SystemProperty before the static block below creates the reader.
	 */
	private static String locationId = LorrerioPropertyLoader.getCachedProperty ("SystemProperty","CONTAINER_NAME");
	private static final Logger containerlg;
	private static PropertyReaderInterface propertyReaderIntf;

	private static String implementationInstance = LorrerioPropertyLoader.getCachedProperty ("SystemProperty","IMPLEMENTATION_INSTANCE");

	static {
		// PropertyReaderFactory returns DBPropertyReader when the SystemProperty
		// IS_OLAP_INDEPENDENT is "true" in any case, otherwise ControlServicePropertyReader; the
		// choice then stays fixed.
		propertyReaderIntf = PropertyReaderFactory.getPropertyReader();
		containerlg = LogHelper.getLogger(PropertyReader.class.getName());
	}

	/**
	 * Replaces the location used by container lookups, by service/model key resolution and by the
	 * connection pool methods; it does not clear cachedProperties.
	 */
	public static void setLocationId(String containerName) {
			locationId = containerName;
	}
	
	public static HashMap<String, String> getMailServerProperties() throws UserException{
		return propertyReaderIntf.getMailServerProperties(implementationInstance);
	}
	
	public static Map<String, String>  getDBProperties(String implementationInstance) throws ResourceNotAvailableException{
		return propertyReaderIntf.getDBProperties(implementationInstance);
	}

	public static Map<String, String> getConfiguredUserConnectionInfoProperty(String implementationInstance) throws ResourceNotAvailableException{
		return propertyReaderIntf.getConfiguredUserConnectionInfoProperty(implementationInstance);
	}
	
	public static Map getDBConnectionPoolProperties(String implementationInstance) throws ResourceNotAvailableException{
		return propertyReaderIntf.getDBConnectionPoolProperties(implementationInstance, locationId);
	}
	
	public static Map getSolutionDBConnectionPoolProperties(String implementationInstance) throws ResourceNotAvailableException{
		return propertyReaderIntf.getSolutionDBConnectionPoolProperties(implementationInstance, locationId);
	}
	
	/**
	 * Asks the reader for the raw value and hands it, with the name, to ConfigDefaults, whose
	 * result is what gets logged and returned. An empty locationId is logged without a container;
	 * a null one takes the container branch.
	 */
	public static String getPropertyValue( String locationId, String strProperty)	throws UserException	{
							
		String recievedProperty = propertyReaderIntf.getPropertyValue(locationId, strProperty);
		
		String strPropertyValue = ConfigDefaults.getInstance()
									.getPropertyOrDefault(strProperty, recievedProperty);
		
		if("".equals(locationId))
		{
			log(strProperty, strPropertyValue);
		}
		else
		{	
			log(locationId, strProperty, strPropertyValue);	
		}	
		
		return strPropertyValue;	
	}
	
	public static String[] getPropertyValues( String locationId, String strProperty) throws UserException	{
		return propertyReaderIntf.getPropertyValues(locationId, strProperty);	
	}
	
	/**
	 * Builds the key from non-empty parts: service "S", model "M" and name "P" give "S|M|P"; a
	 * service alone gives "S|P"; a null or empty service gives plain "P" even with a model. The
	 * lookup always uses the static locationId.
	 */
	public static String getPropertyValue( String serviceName, String modelId, String strProperty)	

	throws UserException
	{
		String strPropertyPrefix  = "";

		if ((serviceName == null)) {
			serviceName = "";
		}

		if (modelId == null) {
			modelId = "";
		}

		if (!serviceName.equalsIgnoreCase("")) {
			if (!modelId.equalsIgnoreCase("")) {
				strPropertyPrefix = serviceName + "|" + modelId + "|";
			} else {
				strPropertyPrefix = serviceName + "|";
			}
		}
						
		String strReturnPropertyValues = getPropertyValue(locationId, strPropertyPrefix + strProperty);
	
		return strReturnPropertyValues;
	}


	public static String getPropertyForService( String serviceName, String strPropertyName)
	throws UserException
	{
		// A JVM system property of the same name answers first, before the cache and the reader.
		String strPropertyValue = getCachedProperty(serviceName, strPropertyName);
		if (strPropertyValue == null) {
			strPropertyValue = getPropertyValue(serviceName, null, strPropertyName);
		}
		log (serviceName, "", strPropertyName, strPropertyValue);
		return strPropertyValue;
	}
	
	public static String getPropertyForService( String serviceName, String strPropertyName, String strDefaultValue)
	throws UserException
	{
		String strPropertyValue = getPropertyForService(serviceName, strPropertyName);
		// An empty read value selects strDefaultValue, which is logged in place of the read value.
		if (strPropertyValue.equalsIgnoreCase("")) {
			log (serviceName, "", strPropertyName, strDefaultValue);
			return strDefaultValue;
		}
		log (serviceName, "", strPropertyName, strPropertyValue);
		return strPropertyValue;
	}
	

	public static String getPropertyForModel( String serviceName, String modelName, String strPropertyName)
	throws UserException
	{
		// The cache key is "serviceName|modelName" with outer whitespace trimmed; the reader
		// fallback passes the untrimmed parts to getPropertyValue.
		String strServiceModel = (serviceName + "|" + modelName).trim();
		String strPropertyValue = getCachedProperty(strServiceModel, strPropertyName);
		if (strPropertyValue == null) {
			strPropertyValue = getPropertyValue(serviceName, modelName, strPropertyName);
		}
		log (serviceName, modelName, strPropertyName, strPropertyValue);
		return strPropertyValue;
	}

	public static String getPropertyForContainer(String strPropertyName) 	throws UserException	{
		// Looks in the cache under the static locationId; the fallback passes a null service and
		// model, so the reader sees the bare property name at that location.
		String strPropertyValue = getCachedProperty(locationId, strPropertyName);
		if (strPropertyValue == null) {
			strPropertyValue = getPropertyValue(null, null, strPropertyName);
		}
		log (locationId, strPropertyName, strPropertyValue);
		return strPropertyValue;
	}
	
	public static String getPropertyForContainer(String strPropertyName, String strDefaultValue) 	throws UserException	{
		String strPropertyValue = getPropertyForContainer(strPropertyName);
		if (strPropertyValue.equalsIgnoreCase("")) {
			return strDefaultValue;
		}
		return strPropertyValue;
	}

	public static String getPropertyForContainer(String strPropertyName, boolean bPropertyShouldBeCached) 	throws UserException, ResourceNotAvailableException	{
		String strPropertyValue = getPropertyForContainer(strPropertyName);
		// Caching uses the container's current location id from Helper, which can differ from the
		// static locationId used for the read above. The value is cached only when that key yields
		// nothing yet, and a system property of that name counts as a value.
		String locId = Helper.getContainer().getLocationId();
		if(bPropertyShouldBeCached) {
			if(getCachedProperty(locId, strPropertyName) == null) {
				LogHelper.debug(containerlg, "Caching property ", strPropertyName, " for ", locId, " :: ", strPropertyValue);
				cacheProperty(locId, strPropertyName, strPropertyValue);
			}
		}
		log (locId, "", strPropertyName);
		return strPropertyValue;
	}


	public static String[] getMultiValuePropertyForContainer(String propertyName) 	throws UserException	{
		return propertyReaderIntf.getPropertyValues(locationId, propertyName);
	}

	/**
	 * System properties win over the cache for every key: with -DPING_INTERVAL=5 set, any key
	 * returns "5" for PING_INTERVAL. Returns null when neither source has the name.
	 */
	public static String getCachedProperty(String strKey, String strPropertyName) {
		String strPropertyValue = System.getProperty(strPropertyName);
		
		if (strPropertyValue ==null) {
			Properties htable = cachedProperties.get(strKey);
			if (htable != null) {
				strPropertyValue = htable.getProperty(strPropertyName);
			}
		}
		
		return strPropertyValue;
	}

	/**
	 * Maps the key to a new Properties holding just this name and value.
	 */
	private static void cacheProperty(String strKey, String strPropertyName, String strPropertyValue) {
		Properties p = new Properties();
		p.setProperty(strPropertyName, strPropertyValue);
		cachedProperties.put(strKey, p);
	}

	/* Reads each of the given properties for the service */
	public static String[] getPropertyValuesForService( String serviceName, String[] strProperties)
	throws UserException
	{
		int iNumProperties = strProperties.length;
		String strReturnPropertyValues [] = new String [iNumProperties];
		for (int i = 0; i < iNumProperties; i++) {
			strReturnPropertyValues[i] = getPropertyForService(serviceName, strProperties[i]);
		}		
		return strReturnPropertyValues;
	}
	
	private static void log(String service, String model, String prop, String strPropertyValue)	{
			LogHelper.debug(containerlg,"Property read is ",prop," for Service ",service ," and Model ", model, " :: ", strPropertyValue);
	}

	private static void log(String containerId, String prop, String strPropertyValue)	{
		if(containerlg != null) {
			LogHelper.debug(containerlg,"Property read is ",prop," for Container ",containerId, " :: " , strPropertyValue);
		}
	}
	private static void log(String prop, String strPropertyValue)	{
		if(containerlg != null) {
			LogHelper.debug(containerlg,"Property read is ",prop, " :: " , strPropertyValue);
		}
	}

	public static Properties getSystemProperties() {
		Properties returnValue = null;
		try{
			// If access is refused, an empty Properties is returned instead, so the result is
			// never null.
			returnValue = System.getProperties();
		}
		catch(AccessControlException ae){
			returnValue = new Properties();
			LogHelper.debug(containerlg,"Got Access Control Exception: " + ae.getMessage() +
										". System properties are ignored.");
		}
		return returnValue;

	}
	
	public static Map<String, String> getAllProperties() throws UserException {
		// Goes to DBPropertyReader directly, whichever reader the factory chose for the other
		// lookups.
		return DBPropertyReader.getInstance().getAllProperties();
	}
	
	public static void updateProperties(Map<String, String> propMap) throws UserException {
		DBPropertyReader.getInstance().updateProperties(propMap);
	}
	
	public static String[] getAllContainersByServiceId(String serviceId) throws ResourceNotAvailableException, UserException, com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, BadInputParamException {
		return propertyReaderIntf.getAllContainersByServiceId(serviceId);
	}
	
	public static String getAuthenticationPropertyValue(String propertyName) 
			throws UserException {
		return propertyReaderIntf.getAuthenticationPropertyValue(implementationInstance, propertyName);
	}
	
}
