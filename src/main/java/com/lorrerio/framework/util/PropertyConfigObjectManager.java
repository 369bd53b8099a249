package com.lorrerio.framework.util;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import org.apache.log4j.Logger;

public class PropertyConfigObjectManager extends ConfigObjectHelper {

	private static final Logger lg = 
			LogHelper.getLogger(PropertyConfigObjectManager.class);
	
	protected static class PropertyDefinition {
		private final boolean isRererence;
		private final String property;
		private final Object value;

		/**
		 * Define property for config method.
		 * 
		 * @param property Property name
		 * @param value Property value
		 * @param reference Specifies if the property is a reference to an object managed by Config object. 
		 * Reference objects are fetched by calling getObject on ConfigObjManager
		 */
		public PropertyDefinition(String property, Object value, boolean reference) {
			this.property = property;
			this.value = value;
			this.isRererence = reference;
		}
	}

	/**
	 * Resolves a fixed set of ids. The "default.*" ids return the name of another id, not an
	 * object, and unknown ids return null. Objects for these ids are built by reflection and their
	 * properties are set from system properties or from other ids.
	 */
	@Override
	public Object getObject(String id) throws LorrerioException {
		if("default.JavascriptInterpreter".equals(id)) {
			return "lorrerio.javascriptInterpreter.Rhino";
		} else if("lorrerio.javascriptInterpreter.Rhino".equals(id)) {
			return getObject(id, "com.lorrerio.services.common.ScriptInterpreter", null, true);
		} else if("default.BRMS.connector".equals(id)) {
			return "lorrerio.BRMS.connector.Local";
		} else if("lorrerio.BRMS.connector.Local".equals(id)) {
			PropertyDefinition[] props = new PropertyDefinition[] {
				new PropertyDefinition("ruleManager", "lorrerio.BRMS.ruleManager.ES", true)
			};
			// isSingleton is false here, so each lookup builds a new connector. Its ruleManager is
			// still resolved through the singleton ES rule manager.
			return getObject(id, "com.lorrerio.rules.services.RuleManagerWrapperConnector", props, false);
		} else if("default.documentServiceProvider".equals(id)) {
			return "lorrerio.documentServiceProvider";
		} else if("lorrerio.documentServiceProvider".equals(id)) {
			PropertyDefinition[] props = new PropertyDefinition[] {
			     new PropertyDefinition("docServiceRmiHost", getPropValue("ES_HOST"), false),
			     new PropertyDefinition("docServiceRmiPort", getPropValue("ES_PORT"), false)
			};
			return getObject(id, "com.lorrerio.docserver.provider.DocumentServiceRMIProvider", props, true);
		} else if("lorrerio.BRMS.ruleManager.ES".equals(id)) {
			PropertyDefinition[] props = new PropertyDefinition[] {
			     new PropertyDefinition("javascriptInterpreter", "lorrerio.javascriptInterpreter.Rhino", true),
			     new PropertyDefinition("entityServiceConnector", "lorrerio.documentServiceProvider", true)
			};
			return getObject(id, "com.lorrerio.rules.services.EntityBasedRuleServiceManager", props, true);			
		} else if("lorrerio.BRMS.ruleManager.FS".equals(id)) {
			PropertyDefinition[] props = new PropertyDefinition[] {
			     new PropertyDefinition("javascriptInterpreter", "lorrerio.javascriptInterpreter.Rhino", true),
			     new PropertyDefinition("folder", getPropValue("RESOURCE_FOLDER"), false)
			};
			return getObject(id, "com.lorrerio.rules.services.FileSystemRuleServiceManager", props, true);			
		} else if("lorrerio.BRMS.ruleManager.REST".equals(id)) {
			// A fresh RESTCommunicator is created every time this id is resolved. Once the
			// RuleServiceRESTConnector singleton is cached, later calls do not reach this code
			// again.
			String restHost = getPropValue("REST_HOST");
			String restPort = getPropValue("REST_PORT");
			RESTCommunicator restCommunicator = 
					new RESTCommunicator("false", restHost, restPort);
			PropertyDefinition[] props = new PropertyDefinition[] {
					new PropertyDefinition("restCommunicator",restCommunicator,false)};
			return getObject(id, "com.lorrerio.rules.services.RuleServiceRESTConnector", props, true);
		}
		return null; //id is not identifiable
	}

	/**
	 * Fetch property value finding from cache, throw error if not found
	 * 
	 * @param property Property name
	 * @return Value of the property.
	 */
	public String getPropValue(String property) {
		// Reads from the cached "SystemProperty" group. A missing value is logged and fails with
		// an unchecked exception rather than a LorrerioException.
		String value = LorrerioPropertyLoader.getCachedProperty("SystemProperty", property);
		if(value == null) {
			LogHelper.error(lg, 81000042, property);
			throw new RuntimeException("Unable to find value for property '" + property + "'");
		}
		return value;
	}

	/**
	 * Construct/Create an object and return it. Objects can be singleton or prototypes. Object is singleton if it is stored 
	 * in InMemoryObjectManager.
	 */
	protected Object getObject(String id, String cls, PropertyDefinition[] props, boolean isSingleton) throws LorrerioException {
		// Singletons are looked up in InMemoryObjectManager first. Prototypes always skip the
		// lookup and are rebuilt every time.
		Object obj = isSingleton ? InMemoryObjectManager.getObject(id) : null;
		if(obj == null) {
			try {
				Class objCls = Class.forName(cls);
				obj = objCls.newInstance();
				if(props != null) {
					for(PropertyDefinition propDef : props) {
						Object value = propDef.isRererence ?
								getObject((String)propDef.value) : propDef.value;
						setProperty(obj, propDef.property, value);
					}
				}
			} catch (LorrerioException ex) {
				// LorrerioExceptions from nested resolution are passed through unchanged. All other
				// reflection or setter failures become a UserException 81000010 without the cause.
				throw ex;
			} catch(Exception ex) {
				throw new UserException(81000010);
			}
			// The object is cached only after all properties are set, so a failed build leaves
			// nothing in the cache.
			if(isSingleton) {
				InMemoryObjectManager.addObjectToRepository(id, obj, null);
			}
		}
		return obj;
	}

}
