package com.lorrerio.clemenza.framework.util;

import org.apache.log4j.Logger;

/**
 * This class extends CustomLoggingHandler to provide some custom implementation to get audit enabled/disabled status
 */
public class UOSLoggingHandler extends CustomLoggingHandler {

	private final static Logger lg = LogHelper.getLogger(UOSLoggingHandler.class);
	
	public UOSLoggingHandler(){
		
	}

	/**
	 * This returns true if Audit Log is enabled else false. The property value is read once and cached.
	 * 
	 */
	@Override
	public boolean getAuditLogStatus() {
		try{
			
			// IS_AUDIT is read only on the first call and cached; later calls reuse it.
			if(IS_AUDIT == null){
				IS_AUDIT = PropertyReader.getPropertyValue("", AUDIT_LOG_STR);
				if(IS_AUDIT.equalsIgnoreCase("TRUE")){
					return true;
				}
				else{
					return false;
				}
			}
			else{
				if(IS_AUDIT.equalsIgnoreCase("TRUE")){
					return true;
				}
				return false;
			}
		}catch(Exception e){
			LogHelper.printErrorTrace(lg, e);
		}
		
		return false;
	}
	
	
}
