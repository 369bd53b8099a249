package com.lorrerio.clemenza.framework.util;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

/**
 * Listener that ExecuteSqlScriptFile hands to the Ant project of its SQL task. It prints what the
 * task logs down to the verbose level: each statement as it runs, its row count or failure, and
 * the closing count of statements executed. Debug messages are left out.
 */
public class AntListener implements BuildListener {

    public void buildStarted(BuildEvent event) {
    }

    public void buildFinished(BuildEvent event) {
    }

    public void targetStarted(BuildEvent event) {
    }

    public void targetFinished(BuildEvent event) {
    }

    public void taskStarted(BuildEvent event) {
    }

    public void taskFinished(BuildEvent event) {
    }

    public void messageLogged(BuildEvent event) {
        if (event.getPriority() <= Project.MSG_VERBOSE) {
            System.out.println(event.getMessage());
        }
    }
}
