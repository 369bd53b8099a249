package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidateDBConnectionTest {
    private static final String TOOL = "com.lorrerio.utilities.ValidateDBConnection";

    @Test
    void shippedDetailsAreReportedGood() throws Exception {
        Tool.Result r = Tool.run(null, TOOL, Tool.SETTINGS + "ValidateDBConnection.properties");
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().contains("DB Connection validation is succesful."), r.out());
    }

    @Test
    void wrongPasswordFailsWithAccessDenied() throws Exception {
        Tool.Result r = Tool.run(null, TOOL, Tool.withWrongPassword("ValidateDBConnection.properties", "DB_PASSWORD"));
        assertEquals(1, r.code(), r.out());
        assertTrue(r.out().contains("Access denied for user"), r.out());
    }
}
