/*
 * Stand-in for org.jbpm.graph.def.Node
 * of jBPM 3 (org.jbpm.jbpm3:jbpm-jpdl), which is not served by Maven Central. Written from its
 * only caller, ScriptInterpreter, which reads these members of the ExecutionContext a workflow host
 * passes in its parameters (key "executionContext").
 */
package org.jbpm.graph.def;

/** The name of the node (state) of a process graph. */
public class Node {

    private final String name;

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
