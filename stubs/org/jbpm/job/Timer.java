/*
 * Stand-in for org.jbpm.job.Timer
 * of jBPM 3 (org.jbpm.jbpm3:jbpm-jpdl), which is not served by Maven Central. Written from its
 * only caller, ScriptInterpreter, which reads these members of the ExecutionContext a workflow host
 * passes in its parameters (key "executionContext").
 */
package org.jbpm.job;

/** The name of the timer that fired an action. */
public class Timer {

    private final String name;

    public Timer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
