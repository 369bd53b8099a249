package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HibernateHelperTest {
    private static final String TOOL = "com.lorrerio.framework.util.HibernateHelper";

    @Test
    void mainWritesAndReadsAnEventThroughTheUmsConfiguration() throws Exception {
        Tool.Result r = Tool.run(null, TOOL);
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().contains("Inserted into EVENTS: 1"), r.out());
        assertTrue(r.out().contains(", Insert By Util]"), r.out());
    }
}
