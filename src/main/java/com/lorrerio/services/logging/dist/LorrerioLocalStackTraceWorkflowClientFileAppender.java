/*
 * Builds a workflow client file appender for stack traces: its file path is the parent's resolved
 * path passed through StringUtil.getAlteredFileName, and it uses a new LorrerioDefaultLogLayout.
 */
package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.StringUtil;

import java.io.IOException;

public class LorrerioLocalStackTraceWorkflowClientFileAppender extends LorrerioWorkflowClientFileAppender {
    

    public LorrerioLocalStackTraceWorkflowClientFileAppender () throws IOException {
        super(new LorrerioDefaultLogLayout(), getFilePath());
    }
    
    
    /**
     * @return the workflow client log path altered for the stack trace file
     */
    protected static String getFilePath() {
        // Qualified with the parent class because this class's own static getFilePath hides it, so
        // an unqualified call would recurse.
        String filePath = LorrerioWorkflowClientFileAppender.getFilePath();

        return StringUtil.getAlteredFileName(filePath);
    }

}
