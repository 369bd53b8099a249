/*
 * Stand-in for org.jbpm.graph.def.Action
 * of jBPM 3 (org.jbpm.jbpm3:jbpm-jpdl), which is not served by Maven Central. Written from its
 * only caller, ScriptInterpreter, which reads these members of the ExecutionContext a workflow host
 * passes in its parameters (key "executionContext").
 */
package org.jbpm.graph.def;

/** The name of the action a node runs. */
public class Action {

    private final String name;

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
