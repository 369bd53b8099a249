package com.lorrerio.services.common;

import java.util.Properties;

/**
 * This class is used to store the locations of different services classes
 */
public class ServiceProperties {

	private static Properties props=null;

	/**
	 * The properties are built once, on first use, and the same instance is returned afterwards.
	 * Concurrent first calls may each build a set.
	 */
	public static Properties getServiceProperties() {
		// Callers share this Properties object, so any change made by one caller is seen by all of
		// them.
		if (props == null) 
		{
			props = new Properties();
			//Security Proxy
			props.setProperty("SecurityProxyImpl", "com.lorrerio.clemenza.services.proxy.securityproxy.SecurityProxyImpl");
			//MD Proxy
			props.setProperty("MDProxy", "com.lorrerio.clemenza.services.proxy.mdproxy.MDProxy");
			//Workspace Service
			props.setProperty("WorkspaceService", "com.lorrerio.clemenza.services.workspace.WorkspaceService");
			//Workbook Service
			props.setProperty("WorkbookService", "com.lorrerio.clemenza.services.workbook.WorkbookService");
			//Object Explorer Service
			props.setProperty("ObjectExplorerService", "com.lorrerio.clemenza.services.objectexplorer.ObjectExplorerService");
			//MDE Service
			props.setProperty("MDEService", "com.lorrerio.clemenza.services.dimexplorer.MDEService");
			//Scenario Service
			props.setProperty("ScenarioService", "com.lorrerio.clemenza.services.scenario.ScenarioService");
			//AccessControl Service
			props.setProperty("AccessControlService", "com.lorrerio.clemenza.services.accesscontrol.AccessControlService");
			//Central Logger Service
			props.setProperty("CentralLoggerService", "com.lorrerio.services.logging.server.CentralLoggerService");
			//Alert Mesage Service
			props.setProperty("AlertMessageService", "com.lorrerio.clemenza.services.alertmessage.AlertMessageService");
		}
		return props;
	}
}
