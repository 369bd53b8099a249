/*
 * Callback through which a registrant launches its asynchronous jobs when the registry calls it.
 */
package com.lorrerio.clemenza.framework.util;

public interface WorkflowEntityAsyncJobStarterInterface {
    public void startAsynchronousJobs();
}
