package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimeZoneValidatorTest {
    private static final String TOOL = "com.lorrerio.clemenza.framework.util.TimeZoneValidator";

    @Test
    void gmtOffsetOnAQuarterHourIsValid() throws Exception {
        ControlServiceRun.Result r = ControlServiceRun.java(Path.of("."), List.of(), TOOL, "GMT+05:45");
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().contains("Successfully validated input timezone value"), r.out());
    }

    /** Minutes other than 0, 30, 45 leave only the zone id lookup, which fails. */
    @Test
    void gmtOffsetOnOtherMinutesFails() throws Exception {
        ControlServiceRun.Result r = ControlServiceRun.java(Path.of("."), List.of(), "-DATTEMPTS=1", TOOL, "GMT+05:20");
        assertEquals(1, r.code(), r.out());
        assertTrue(r.out().contains("Failed to validate input timezone value"), r.out());
    }
}
