/*
 * Enumerates component kinds as constants, from DEFAULT through client, server, UI and utility
 * configurations to BRMSUI and BRMS. Declaration order fixes ordinal() and compareTo, so inserting
 * a constant mid-list shifts every later ordinal.
 */
package com.lorrerio.clemenza.framework.util.log;

/**
 * Enum defining some component types.
 */
public enum ComponentType {
	DEFAULT, 
	DAS_CLIENT_CONFIG, 
	LOGGER_SERVER_CONFIG, 
	LOGGER_CLIENT_CONFIG, 
	LORRERIO_UI_CONFIG, 
	UOS_CLIENT_CONFIG, 
	PS_CLIENT_CONFIG,
	COLOCATED, 
	ADMIN_UI_CONFIG, 
	ADMIN_SERVER_CONFIG, 
	SNMP, 
	WEBSERVICE,
	WORKFLOW_ADMIN,
	WORKFLOW_ENTITY_SERVER,
	ENTITY_ADMIN,
	ENTITY_ADMIN_CLIENT,
	UTILITY_EXP_IMP_DEL,
	UTILITY_WB_MIGRATION_3950,
	UTILITY_IMG_DIM_CHECKER,
	UTILITY_EXEC_SQL_FILE,
	CONTROL_SERVICE_INDEPENDENT_UTILITY,
	CONTROL_SERVICE_DEPENDENT_UTILITY,
	BRMSUI,BRMS
	
}
