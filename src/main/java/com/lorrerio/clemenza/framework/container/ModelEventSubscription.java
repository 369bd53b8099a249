/*
 * Holds five string fields with package access; only code in the same package can construct it.
 */
package com.lorrerio.clemenza.framework.container;

public class ModelEventSubscription {
	String modelId;
	String serviceName;
	String subscriberService;
	String subscriberModel;
	String eventName;
	
	ModelEventSubscription(){
		
	}
}
