/*
 * Builds a workflow file appender for stack traces: its file path is the parent's resolved path
 * passed through StringUtil.getAlteredFileName, and it uses a new LorrerioDefaultLogLayout.
 */
package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.StringUtil;

import java.io.IOException;

public class LorrerioLocalStackTraceWorkflowFileAppender extends LorrerioWorkflowFileAppender {


    public LorrerioLocalStackTraceWorkflowFileAppender() throws IOException {
        super(new LorrerioDefaultLogLayout(), getFilePath());
    }

    /**
     * @return the workflow log path altered for the stack trace file
     */
    protected static String getFilePath() {
        // Qualified with the parent class because this static method hides it, so an unqualified
        // call would call itself.
        String filePath = LorrerioWorkflowFileAppender.getFilePath();
        return StringUtil.getAlteredFileName(filePath);
    }
}
