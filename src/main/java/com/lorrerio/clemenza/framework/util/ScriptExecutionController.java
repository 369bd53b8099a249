package com.lorrerio.clemenza.framework.util;

/**
 * 
 * ScriptExecutionController is an interface. Instances of this interface will be used to start and stop script
 * execution.
 * 
 */
public interface ScriptExecutionController {
    /**
     * This method starts the script execution.
     */
    public void startScriptExecution();
    /**
     * This method stops the script execution.
     */
    public void stopScriptExecution();
}
