/*
 * Stand-in for org.jbpm.graph.exe.ExecutionContext
 * of jBPM 3 (org.jbpm.jbpm3:jbpm-jpdl), which is not served by Maven Central. Written from its
 * only caller, ScriptInterpreter, which reads these members of the ExecutionContext a workflow host
 * passes in its parameters (key "executionContext").
 */
package org.jbpm.graph.exe;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.Action;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.job.Timer;

/** Where a running process instance stands when an action's script runs. */
public class ExecutionContext {

    private final ProcessDefinition processDefinition;
    private final Node node;
    private final Action action;
    private final Timer timer;
    private final ContextInstance contextInstance;

    /** @param timer the timer that fired the action, or null when none did */
    public ExecutionContext(ProcessDefinition processDefinition, Node node, Action action, Timer timer,
            ContextInstance contextInstance) {
        this.processDefinition = processDefinition;
        this.node = node;
        this.action = action;
        this.timer = timer;
        this.contextInstance = contextInstance;
    }

    public ProcessDefinition getProcessDefinition() {
        return processDefinition;
    }

    public Node getNode() {
        return node;
    }

    public Action getAction() {
        return action;
    }

    public Timer getTimer() {
        return timer;
    }

    public ContextInstance getContextInstance() {
        return contextInstance;
    }
}
