/*
 * Process-wide registry of job starters: callers register implementations, and
 * startAsyncJobsForServices invokes each one's startAsynchronousJobs in registration order.
 */
package com.lorrerio.clemenza.framework.util;

import java.util.ArrayList;
import java.util.List;

public class WorkflowEntityAsyncJobStarter {

    private WorkflowEntityAsyncJobStarter() {

    }

    /**
     * The holder class creates the single instance lazily on the first getInstance call, relying
     * on the JVM's class initialization.
     */
    private static class SingletonHolder {

        public static final WorkflowEntityAsyncJobStarter instance = new WorkflowEntityAsyncJobStarter();
    }

    public static WorkflowEntityAsyncJobStarter getInstance() {
        return SingletonHolder.instance;
    }

    private List<WorkflowEntityAsyncJobStarterInterface> workflowEntityAsyncJobStarterInterfaces = new ArrayList<WorkflowEntityAsyncJobStarterInterface>();

    public void addWorkflowEntityAsyncJobStarter(WorkflowEntityAsyncJobStarterInterface starter) {
        this.workflowEntityAsyncJobStarterInterfaces.add(starter);
    }

    public void removeWorkflowEntityAsyncJobStarter(WorkflowEntityAsyncJobStarterInterface starter) {
        this.workflowEntityAsyncJobStarterInterfaces.remove(starter);
    }

    /**
     * An exception from one starter ends the loop, so later starters are not run; a starter added
     * twice runs twice.
     */
    public void startAsyncJobsForServices() {
        for (WorkflowEntityAsyncJobStarterInterface controller : workflowEntityAsyncJobStarterInterfaces) {
            controller.startAsynchronousJobs();
        }
    }

}
