package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExecuteSqlScriptFileTest {
    private static final String TOOL = "com.lorrerio.clemenza.framework.util.ExecuteSqlScriptFile";

    @Test
    void runsTheSchemaScriptAndReportsEachStatement() throws Exception {
        Tool.Result r = Tool.run(Tool.PASSWORD + "\n", "-Dsqlfile=" + Tool.SETTINGS + "lorrerio-schema.sql", "-Ddbdetails=file", TOOL);
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().matches("(?s).*SQL: +CREATE TABLE IF NOT EXISTS EVENTS .*"), r.out());
        assertTrue(r.out().contains("8 of 8 SQL statements executed successfully"), r.out());
    }
}
