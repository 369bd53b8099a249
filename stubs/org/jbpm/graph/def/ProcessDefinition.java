/*
 * Stand-in for org.jbpm.graph.def.ProcessDefinition
 * of jBPM 3 (org.jbpm.jbpm3:jbpm-jpdl), which is not served by Maven Central. Written from its
 * only caller, ScriptInterpreter, which reads these members of the ExecutionContext a workflow host
 * passes in its parameters (key "executionContext").
 */
package org.jbpm.graph.def;

/** Name and deployed version of a process definition. */
public class ProcessDefinition {

    private final String name;
    private final int version;

    public ProcessDefinition(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }
}
