/*
 * Ant SQL task usable outside a build file: the constructor gives it a fresh, initialized project
 * whose events go to the supplied listener.
 */
package com.lorrerio.clemenza.framework.common;

import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.SQLExec;

public class SqlExecuter extends SQLExec {

	public SqlExecuter(BuildListener listener){
		Project project=new Project();	
		project.init();
		project.addBuildListener(listener);
		this.setProject(project);
		this.setTaskType("sql");
		this.setTaskName("sql");
			
	}
	
}
