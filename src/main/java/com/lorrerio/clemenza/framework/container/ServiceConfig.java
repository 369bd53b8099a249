/*
 * Holds the four strings that describe one configured service, which are its ID, version, model
 * and arguments, and writes them to the debug log on request.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;

import org.apache.log4j.Logger;

public class ServiceConfig {
    String serviceId;
    String modelId;
    String arguments;
    String serviceVersion;
    public static final String logCategory = "Container";
    private static final Logger lg = LogHelper.getLogger(logCategory);

    /**
     * The version is the second parameter and the model ID the third, unlike the field order;
     * callers must keep this order.
     */
    ServiceConfig (String serviceId, String serviceVersion, String modelId, String arguments ) {
	this.serviceId = serviceId;
	this.modelId = modelId;
	this.arguments = arguments;
	this.serviceVersion = serviceVersion;
    }
    
    
    void print () {
	LogHelper.debug(lg,
				"Service id ", serviceId, " Version ",serviceVersion, " Model ", modelId, " Arguments :", arguments);
	
    }
}
