package com.lorrerio.services.common;

import org.eclipse.wst.jsdt.debug.rhino.debugger.RhinoDebugger;
import org.mozilla.javascript.Context;

/**
 * This class is a wrapper around the RhinoDebugger class that also tracks the number of open Rhino contexts.
 */
public class UserDebugger 
{
	/** Variable used for holding the debugger object for a particular session i.e. for a particular user & Role*/
	public RhinoDebugger debugger;
	/** Variable used for holding the status for whether Rhino context is created or Destroyed before Releasing Debugger object for a particular session i.e. for a particular user & Role*/
	private boolean isContextCreated = false;
	
	/** User Name corresponding to the session */
	private String userName = "GlobalUser";
	
	/** Role of the currently logged user */
	private String roleName = "GlobalUser";
	
	/** Port Number corresponding to the Debugger object with respect to  UserName and RoleName for the selected session */
	private String port = "";
	
	/**
	 * This counts open Rhino contexts. The created flag is cleared only when the count drops back
	 * to zero or below.
	 */
	private int contextCount = 0;

	public UserDebugger(String configstr){
		debugger = new RhinoDebugger(configstr);
	}
	

	public RhinoDebugger getDebugger(){
		return debugger;
	}
	
	public void contextCreated(Context ctx) {
		// The count goes up before the call is forwarded, so a remover sees this debugger as busy
		// as early as possible.
		increamentContextCount();
		debugger.contextCreated(ctx);
		isContextCreated = true;
		
	}
	
	public void contextReleased(Context ctx) {
		decreamentContextCount();
		debugger.contextReleased(ctx); 
		// Extra releases push the count below zero. A later create then brings it back only to
		// zero, yet still sets the flag.
		if(contextCount <=0){
			isContextCreated = false;
		}	
	}
	
	public boolean isContextCreated(){	
		return isContextCreated;
	}
	
	public void start() throws Exception{
		debugger.start();
	}
	
	public void stop() throws Exception{
		debugger.stop();
	}
	
	public void increamentContextCount(){
		contextCount++;
	}
	
	public void decreamentContextCount(){
		contextCount--;
	}
	
}
