package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DatabaseValidatorTest {
    private static final String TOOL = "com.lorrerio.clemenza.framework.util.DatabaseValidator";

    @Test
    void shippedDetailsExitZero() throws Exception {
        assertEquals(0, Tool.run(null, TOOL, Tool.SETTINGS + "DatabaseValidator.properties").code());
    }

    @Test
    void wrongPasswordExitsOne() throws Exception {
        assertEquals(1, Tool.run(null, TOOL, Tool.withWrongPassword("DatabaseValidator.properties", "password")).code());
    }
}
