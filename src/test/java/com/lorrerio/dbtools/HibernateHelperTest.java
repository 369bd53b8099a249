package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Against the MariaDB that .ci/run starts: database lorrerio, user lorrerio, on localhost:3306. */
class HibernateHelperTest {
    private static final String TOOL = "com.lorrerio.framework.util.HibernateHelper";

    @Test
    void mainWritesAndReadsAnEventThroughTheUmsConfiguration() throws Exception {
        ControlServiceRun.Result r = ControlServiceRun.java(Path.of("."), List.of(), TOOL);
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().contains("Inserted into EVENTS: 1"), r.out());
        assertTrue(r.out().contains(", Insert By Util]"), r.out());
    }
}
