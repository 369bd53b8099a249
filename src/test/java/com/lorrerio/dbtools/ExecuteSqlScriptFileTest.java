package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Against the MariaDB that .ci/run starts: database lorrerio, user lorrerio, on localhost:3306. */
class ExecuteSqlScriptFileTest {
    private static final String TOOL = "com.lorrerio.clemenza.framework.util.ExecuteSqlScriptFile";

    @Test
    void runsTheSchemaScriptAndReportsEachStatement(@TempDir Path work) throws Exception {
        ControlServiceRun run = new ControlServiceRun(work);
        Process p = run.run("sql", TOOL, "-Dsqlfile=" + Path.of("src/main/resources/db/lorrerio-schema.sql").toAbsolutePath(),
                "-Ddbdetails=file");
        // the password, read without a prompt
        p.getOutputStream().write("lorrerio\n".getBytes());
        p.getOutputStream().close();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), run.output("sql"));
        String out = run.output("sql");
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.matches("(?s).*SQL: +CREATE TABLE IF NOT EXISTS EVENTS .*"), out);
        assertTrue(out.contains("9 of 9 SQL statements executed successfully"), out);
    }
}
