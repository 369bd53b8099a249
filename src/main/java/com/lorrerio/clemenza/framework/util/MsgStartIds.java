/*
 * Defines the base number of each message and exception id block, one constant per area. Every
 * base is a whole multiple of one million, so each area owns the million ids that follow its base.
 * Callers add an offset below one million to a base to form a concrete id. validateMsgStartId
 * checks that a proposed base sits on a block boundary, and the class keeps no state.
 */
package com.lorrerio.clemenza.framework.util;

/**
 * Following table tabulates the list of source code that has been assigned
 * for each container.
 */
public class MsgStartIds {
	
	/**
	 * Block size shared by every constant below: a block spans base to base + 999,999. For
	 * example, the id 23000197 used in PropertyValidator lies in the JAVA_FRAMEWORK_EXC block, as
	 * 23,000,000 plus offset 197. The largest base here, 84 million, is far below the int limit of
	 * about 2.147 billion.
	 */
	public static final int MILLION = 1000000;	
	/**
	 * Base zero is a valid block start, since 0 % MILLION is 0.
	 */
	public static final int	OLD_EXC							=	0;
	
	/**
	 * Up to multiplier 48, each area takes a pair of adjacent blocks: the _EXC constant on the odd
	 * multiplier and the _MSG constant on the next even one.
	 */
	public static final int	CPP_FRM_EXC						=	(MILLION*1);
	public static final int	CPP_FRM_MSG						=	(MILLION*2);
	public static final int	DS_EXC							=	(MILLION*3);
	public static final int	DS_MSG							=	(MILLION*4);
	public static final int	DSDAS_EXC						=	(MILLION*5);
	public static final int	DSDAS_MSG						=	(MILLION*6);
	public static final int	UQC_EXC							=	(MILLION*7);
	public static final int	UQC_MSG							=	(MILLION*8);
	public static final int	MDS_EXC							=	(MILLION*9);
	public static final int	MDS_MSG							=	(MILLION*10);
	public static final int	CPP_MDProxy_EXC					=	(MILLION*11);
	public static final int	CPP_MDProxy_MSG					=	(MILLION*12);
	public static final int	View_EXC						=	(MILLION*13);
	public static final int	View_MSG						=	(MILLION*14);
	public static final int	SEC_SERV_EXC					=	(MILLION*15);
	public static final int	SEC_SERV_MSG					=	(MILLION*16);
	public static final int	CPP_SEC_PROXY_EXC				=	(MILLION*17);
	public static final int	CPP_SEC_PROXY_MSG				=	(MILLION*18);
	public static final int	FOLDER_SERV_EXC					=	(MILLION*19);
	public static final int	FOLDER_SERV_MSG					=	(MILLION*20);
	public static final int	EXCEL_EXC						=	(MILLION*21);
	public static final int	EXCEL_MSG						=	(MILLION*22);
	public static final int	JAVA_FRAMEWORK_EXC				=	(MILLION*23);
	public static final int	JAVA_FRAMEWORK_MSG				=	(MILLION*24);
	public static final int	WORKSPACE_EXC					=	(MILLION*25);
	public static final int	WORKSPACE_MSG					=	(MILLION*26);
	public static final int	JAVA_MDA_EXC					=	(MILLION*27);
	public static final int	JAVA_MDA_MSG					=	(MILLION*28);
	public static final int	SCENARIO_EXC					=	(MILLION*29);
	public static final int	SCENARIO_MSG					=	(MILLION*30);
	public static final int	MDE_EXC							=	(MILLION*31);
	public static final int	MDE_MSG							=	(MILLION*32);
	public static final int	OBJECT_EXCXPLORER_EXC			=	(MILLION*33);
	public static final int	OBJECT_EXCXPLORER_MSG			=	(MILLION*34);
	public static final int	ROLE_MANAGER_EXC				=	(MILLION*35);
	public static final int	ROLE_MANAGER_MSG				=	(MILLION*36);
	
	/**
	 * Multipliers 37 and 38 are not assigned, nor are 49, 52 to 55 and 65, so ids in those ranges
	 * belong to no constant in this table.
	 */
	public static final int   JAVA_SEC_PROXY_EXC			    =	(MILLION*39);
	public static final int   JAVA_SEC_PROXY_MSG				=	(MILLION*40);
	public static final int	  JAVA_MDPROXY_EXC				    =	(MILLION*41);
	public static final int	  JAVA_MPROXY_MSG				    =	(MILLION*42);
	
	public static final int	  JAVA_DAS_EXC				        =	(MILLION*43);
	public static final int	  JAVA_DAS_MSG				        =	(MILLION*44);
	
	
	public static final int	  LOG_SERV_EXC				        =	(MILLION*45);
	public static final int	  LOG_SERV_MSG				        =	(MILLION*46);
	
	public static final int	  WEB_SERV_EXC				        =	(MILLION*47);
	public static final int	  WEB_SERV_MSG				        =	(MILLION*48);
	
	/**
	 * From here the odd/even pairing no longer holds: UI_EXC sits on 50 and UI_MSG on 51.
	 */
	public static final int	  UI_EXC				        	=	(MILLION*50);
	public static final int	  UI_MSG				        =	(MILLION*51);
	
	/**
	 * Message start Id for the remote interfaces.
	 */
	public static final int	  REMOTE_INTERFACE_EXC			=	(MILLION*56);
	public static final int	  REMOTE_INTERFACE_MSG			=	(MILLION*57);
	
	/**
	 * Constants are not declared in numeric order (59 here, 58 below). What keeps areas apart is
	 * that no multiplier is used twice, so a new constant must pick an unused one.
	 */
	public static final int UI_RESOURCE_MSG 				= 	(MILLION*59);
	
	
	public static final int	  ADMIN_UI_MSG				    =	(MILLION*58);
	
	public static final int	  ADMIN_UI_WEB_MSG				=	(MILLION*60);
	public static final int	  ADMIN_UI_WEB_EXC				=	(MILLION*61);
	public static final int	  ADMIN_UI_EXC				    =	(MILLION*62);

	public static final int   EXPORT_IMPORT_EXC				=	(MILLION*63);
	public static final int   EXPORT_IMPORT_MSG				=	(MILLION*64);
	
	public static final int SERVER_RESOURCES				=	(MILLION*66);
	
	public static final int   ADMIN_UI_RESOURCE_MSG			=	(MILLION*67);
	
	public static final int	  WORKFLOW_EXC					=	(MILLION*68);
	public static final int	  WORKFLOW_MSG					=	(MILLION*69);
	
	public static final int STANDALONE_EXCEL_EXC			=	(MILLION*70);
	public static final int STANDALONE_EXCEL_MSG			=	(MILLION*71);
	
	public static final int   DOC_SERVICES_EXC				=	(MILLION*72);
	public static final int   DOC_SERVICES					=	(MILLION*73);
	
	public static final int   WORKBOOK_MIGRATION_3900_EXC	=	(MILLION*74);
	public static final int   WORKBOOK_MIGRATION_3900_MSG	=	(MILLION*75);
	
	public static final int   CUSTOM_DIMENSION_IMAGES_EXC	=	(MILLION*76);
	public static final int   CUSTOM_DIMENSION_IMAGES_MSG	=	(MILLION*77);
		
	
	public static final int RULE_SERVICE_EXC				= 	(MILLION*78);
	public static final int RULE_SERVICE_MSG				= 	(MILLION*79);
	public static final int RULE_SERVICE_RESOURCE_MSG 		= 	(MILLION*80);
	
	
	public static final int RULE_SERVICE_UI_EXC				= 	(MILLION*81);
	public static final int RULE_SERVICE_UI_MSG				= 	(MILLION*82);
	
	
	public static final int   REPORTING_FRAMEWORK_EXC		=	(MILLION*83);
	public static final int   REPORTING_FRAMEWORK_LOG		=	(MILLION*84);
	
	
	/**
	 * Checks only divisibility: 23000000 passes, while 23000197 leaves remainder 197 and throws a
	 * RuntimeException naming the service. Zero and negative multiples such as -1000000 also pass,
	 * and a base already used by another constant is not detected.
	 */
	public static void validateMsgStartId(String serviceName, int startId) {
		if(startId%MILLION != 0) {
			throw new RuntimeException("Invalid message start id for service '" + serviceName + "'." +
						"Start id must be multiple of " + MILLION);
		}
	}

}
