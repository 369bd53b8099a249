/*
 * Picks the validator for an RMI binding by its bind name. The four names WorkflowConnection,
 * WorkflowAdminConnection, DocServiceConnection and RuleEngineRemoteConnection, in any letter
 * case, map to WorkflowValidator, and every other name maps to DefaultValidator.
 */
package com.lorrerio.clemenza.framework.RMIValidator;

/**
 *Factory class to serve a separate validator class to a specific factory
 */
public class RMIValidatorFactory {
	/**
	 * Returns a new instance on each call. WorkflowValidator keeps its state in static fields, so
	 * all of its instances share one client count. bindName must not be null.
	 */
	public static RMIValidatorInterface getValidator(String bindName)
	{
		if (bindName.equalsIgnoreCase("WorkflowConnection") || bindName.equalsIgnoreCase("WorkflowAdminConnection") || bindName.equalsIgnoreCase("DocServiceConnection") || bindName.equalsIgnoreCase("RuleEngineRemoteConnection"))
			return new WorkflowValidator();
		else 
			return new DefaultValidator();
	}
	/**
	 * Uses the same four names as getValidator, so the two methods must be changed together or the
	 * class name will not match the instance served.
	 */
	public static String getValidatorName(String bindName) {
		if (bindName.equalsIgnoreCase("WorkflowConnection") || bindName.equalsIgnoreCase("WorkflowAdminConnection") || bindName.equalsIgnoreCase("DocServiceConnection") || bindName.equalsIgnoreCase("RuleEngineRemoteConnection"))
			return WorkflowValidator.class.getName();
		else 
			return DefaultValidator.class.getName();
	}
	
}
