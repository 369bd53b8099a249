/*
 * Stand-in for org.jbpm.context.exe.ContextInstance
 * of jBPM 3 (org.jbpm.jbpm3:jbpm-jpdl), which is not served by Maven Central. Written from its
 * only caller, ScriptInterpreter, which reads these members of the ExecutionContext a workflow host
 * passes in its parameters (key "executionContext").
 */
package org.jbpm.context.exe;

import java.util.HashMap;
import java.util.Map;

/** The variables of a process instance: stored ones and transient ones (kept in memory only). */
public class ContextInstance {

    private final Map<String, Object> variables;
    private final Map<String, Object> transientVariables;

    /** Null maps stand for no variables. The maps given are used as they are, not copied. */
    public ContextInstance(Map<String, Object> variables, Map<String, Object> transientVariables) {
        this.variables = variables == null ? new HashMap<String, Object>() : variables;
        this.transientVariables = transientVariables == null ? new HashMap<String, Object>() : transientVariables;
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public boolean hasVariable(String name) {
        return variables.containsKey(name);
    }

    public Object getTransientVariable(String name) {
        return transientVariables.get(name);
    }
}
