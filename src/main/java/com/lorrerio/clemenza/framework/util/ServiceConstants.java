/*
 * Names and version strings of the remote services the framework addresses, kept as
 * ..._ServiceName and ..._ServiceVersion pairs of constants.
 */
package com.lorrerio.clemenza.framework.util;

/**
 * Interface fields are implicitly public static final compile-time constants, so implementing
 * classes can use them unqualified, and code compiled against them keeps its own copy, which means
 * dependents must be rebuilt after a value changes.
 */
public interface ServiceConstants {

	// define service names and versions here	
    String RoleManager_ServiceName = "AccessControlService";
    String RoleManager_ServiceVersion = "";

    String Central_Log_ServiceName = "CentralLoggerService";
    String Central_Log_ServiceVersion = "";
    
    String Desktop_ServiceName = "DesktopService";
    String Desktop_ServiceVersion = "";
    
    String MDE_ServiceName = "MDEService";
    String MDE_ServiceVersion = "";

    String MDProxy_ServiceName = "MDProxy";
    String MDProxy_ServiceVersion = "3.0.00";

    String Meeting_ServiceName = "MeetingService";
    String Meeting_ServiceVersion = "";

    String OE_ServiceName = "ObjectExplorerService";
    String OE_ServiceVersion = "2.96.00";

    String PRJ_ServiceName = "ProjectService";
    String PRJ_ServiceVersion = "";
    
    String SCN_ServiceName = "ScenarioService";
    String SCN_ServiceVersion = "";

    String UQC_ServiceName = "UQCService";
    String UQC_ServiceVersion = "1.0";
    
    String View_ServiceName = "ViewService";
    String View_ServiceVersion = "";

    String WB_ServiceName = "WorkbookService";
    String WB_ServiceVersion = "WorkbookServiceIDVersion";
    
    String WS_ServiceName = "WorkspaceService";
    String WS_ServiceVersion = "2.96.00";
    
    String Sec_ServiceName = "SecurityService";
    String Sec_ServiceVersion = "";
    
    String SecProxy_ServiceName = "SecurityProxyImpl";
    String SecProxy_ServiceVersion = "";
    
    String AlertMessage_ServiceName = "AlertMessageService";
    String AlertMessage_ServiceVersion = "";
}
