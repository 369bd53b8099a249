/*
 * Picks which log4j configuration to build for a running component and returns its DOM
 * configuration element. The string overload matches a component name without regard to case, maps
 * it to a ComponentType, and hands off to the enum overload. The enum overload switches on the
 * type and asks that type's singleton helper for its element, passing false in every branch. An
 * unrecognized name or an enum constant without its own case ends in DefaultConfigHelper, so an
 * unknown component gets the default configuration rather than an exception.
 */
package com.lorrerio.clemenza.framework.util.log;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * Holds only static methods and no fields, so there is no state to set up before calling either
 * overload.
 */
public class Log4jConfigurationProvider {

	/**
	 * Builds the log4j configuration element for the given component type.
	 * @param componentType
	 * @return the configuration element
	 * @throws ParserConfigurationException 
	 */
	public static Element getConfigXmlElement(ComponentType componentType) throws ParserConfigurationException{
		
		// Starts as null, but every switch arm assigns it, default included, so a null result can
		// come only from a helper returning null.
		Element configXmlElement = null;
		
		// Switching on a null componentType throws NullPointerException before any case runs,
		// unlike the string overload, which maps null to DEFAULT.
		switch (componentType) {
		
		case DAS_CLIENT_CONFIG:
			configXmlElement = DasClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		case LOGGER_CLIENT_CONFIG:
			configXmlElement = LoggerClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case LOGGER_SERVER_CONFIG:
			configXmlElement = LoggerServerConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case LORRERIO_UI_CONFIG:
			configXmlElement = LorrerioUIClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case UOS_CLIENT_CONFIG:
			configXmlElement = UOSClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case PS_CLIENT_CONFIG:
			configXmlElement = PSClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case COLOCATED:
			configXmlElement = ColocatedClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case ADMIN_UI_CONFIG:
			configXmlElement = AdminUIClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case ADMIN_SERVER_CONFIG:
			configXmlElement = AdminServerConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case SNMP:
			configXmlElement = SNMPClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		case WEBSERVICE:
			configXmlElement = WebServiceClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		case WORKFLOW_ADMIN:
			configXmlElement = WorkflowAdminClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		case WORKFLOW_ENTITY_SERVER:
			configXmlElement = WorkflowServerClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		case ENTITY_ADMIN:
			configXmlElement = EntityAdminClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		case ENTITY_ADMIN_CLIENT:
			configXmlElement = EntityAdminClientClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case UTILITY_EXP_IMP_DEL:
			configXmlElement = ExportImportClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		// Uses the same helper as UTILITY_EXP_IMP_DEL, so these two types produce the same
		// configuration.
		case UTILITY_WB_MIGRATION_3950:
			configXmlElement = ExportImportClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		case CONTROL_SERVICE_INDEPENDENT_UTILITY:	
			configXmlElement = ControlServiceIndependentUtilityClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		case CONTROL_SERVICE_DEPENDENT_UTILITY:	
			configXmlElement = ControlServiceDependentUtilityClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;	
				
		case UTILITY_IMG_DIM_CHECKER:
			configXmlElement = ImageDimCheckerClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case UTILITY_EXEC_SQL_FILE:
			configXmlElement = ExecuteSQLFileConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case BRMSUI:
			configXmlElement = BRMSUIClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		case BRMS:
			configXmlElement = BRMSClientConfigHelper.getInstance().getConfigXmlElement(false);
			break;
			
		
		case DEFAULT:
			configXmlElement = DefaultConfigHelper.getInstance().getConfigXmlElement(false);
			break;
		
		// Any ComponentType without its own case above lands here and silently gets the default
		// configuration until a case is written for it.
		default:
			configXmlElement = DefaultConfigHelper.getInstance().getConfigXmlElement(false);
		}
		
		return configXmlElement;
	}
	
	
	/**
	 * Builds the log4j configuration element for the given component name.
	 * @param component
	 * @throws ParserConfigurationException 
	 */
	public static Element getConfigXmlElement(String component) throws ParserConfigurationException{
		// equalsIgnoreCase is called on the literal, so a null component is never dereferenced:
		// each test returns false and control reaches the final else, giving DEFAULT. Example: das
		// matches DAS and returns DasClientConfigHelper's element.
		if("DEFAULT".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.DEFAULT);
		}else if("DAS".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.DAS_CLIENT_CONFIG);
		}else if("CENTRAL_LOGGER".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.LOGGER_CLIENT_CONFIG);
		}else if("CENTRAL_LOGGER_SERVER".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.LOGGER_SERVER_CONFIG);
		}else if("LORRERIO_UI".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.LORRERIO_UI_CONFIG);
		}else if("UOS".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.UOS_CLIENT_CONFIG);
		}else if("PRESENTATION".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.PS_CLIENT_CONFIG);
		}else if("COLOCATED".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.COLOCATED);
		}else if("ADMIN_UI".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.ADMIN_UI_CONFIG);
		}else if("ADMIN_SERVER".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.ADMIN_SERVER_CONFIG);
		}else if("SNMP".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.SNMP);
		}else if("WEBSERVICE".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.WEBSERVICE);
		}else if("WORKFLOW_ADMIN".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.WORKFLOW_ADMIN);
		}else if("WORKFLOW_ENTITY_SERVER".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.WORKFLOW_ENTITY_SERVER);
		}else if("ENTITY_ADMIN".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.ENTITY_ADMIN);
		}else if("EXPORT_IMPORT_DELETE".equalsIgnoreCase(component)){
			return getConfigXmlElement(ComponentType.UTILITY_EXP_IMP_DEL);
		}
		else if("WB_MIGRATION_3900".equalsIgnoreCase(component)){
			// The name WB_MIGRATION_3900 selects UTILITY_WB_MIGRATION_3950; a caller passing
			// WB_MIGRATION_3950 matches nothing and gets the default configuration.
			return getConfigXmlElement(ComponentType.UTILITY_WB_MIGRATION_3950);
		}else if("CONTROL_SERVICE_INDEPENDENT_UTILITY".equalsIgnoreCase(component)){
			// This name and the next two, DSDAS_MIGRATION_UTILITY and
			// COMPARISION_UTILITY_OF_TWO_XML, all map to CONTROL_SERVICE_INDEPENDENT_UTILITY and
			// share one configuration.
			return getConfigXmlElement(ComponentType.CONTROL_SERVICE_INDEPENDENT_UTILITY);
		}else if("DSDAS_MIGRATION_UTILITY".equalsIgnoreCase(component)){	
			return getConfigXmlElement(ComponentType.CONTROL_SERVICE_INDEPENDENT_UTILITY);
		}else if("COMPARISION_UTILITY_OF_TWO_XML".equalsIgnoreCase(component)){	
			return getConfigXmlElement(ComponentType.CONTROL_SERVICE_INDEPENDENT_UTILITY);
		}else if("IMG_DIM_CHECKER".equalsIgnoreCase(component)){	
			return getConfigXmlElement(ComponentType.UTILITY_IMG_DIM_CHECKER);
		} else if("EXECUTE_SQL_FILE".equalsIgnoreCase(component)){	
			return getConfigXmlElement(ComponentType.UTILITY_EXEC_SQL_FILE);
		} else if("LorrerioCustomDimensionImagesUtility".equalsIgnoreCase(component)){	
			// Case is ignored here too, so any casing of this name matches; it is the only name
			// that reaches CONTROL_SERVICE_DEPENDENT_UTILITY.
			return getConfigXmlElement(ComponentType.CONTROL_SERVICE_DEPENDENT_UTILITY);
		}else {
			// ENTITY_ADMIN_CLIENT, BRMSUI and BRMS have no name in this chain, so they can be
			// reached only through the enum overload.
			return getConfigXmlElement(ComponentType.DEFAULT);	//default	
		}
	}
}
