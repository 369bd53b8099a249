package com.lorrerio.clemenza.framework.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.util.web.filter.SoftBlockFilter;
import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings read from the Control Service (stand-in, own JVM) by a program in its own JVM: the soft
 * block of SoftBlockFilter. (The database details: dbtools/ControlServiceDatabaseTest.)
 */
class ControlServiceSettingsTest {

    @TempDir
    static Path work;
    static ControlServiceRun cs;

    @AfterAll
    static void stopAll() {
        cs.stopAll();
    }

    @Test
    void softBlockComesFromControlService() throws Exception {
        cs = new ControlServiceRun(work);
        cs.settings.setProperty("BLOCK_USERS", "true");
        cs.settings.setProperty("REFRESH_INTERVAL", "5");
        cs.start();
        String out = cs.runToEnd("readers", Readers.class.getName(), "-DCOMPONENT_IN_USE=DEFAULT", "-DCONTAINER_NAME=LogClient");
        assertTrue(out.contains("soft block every 5000 ms: true"), out);
    }

    /** Prints what the filter reads. */
    static class Readers {
        public static void main(String[] args) throws Exception {
            new SoftBlockFilter() {
                {
                    init(null);
                    updateBlockRequestFlag();
                    System.out.println("soft block every " + getRefreshInterval() + " ms: " + isBlockRequestFlag());
                }
            };
            // the filter's refresh thread keeps running
            System.exit(0);
        }
    }
}
