package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Against the MariaDB that .ci/run starts: database lorrerio, user lorrerio, on localhost:3306. */
class ValidateDBConnectionTest {
    private static final String TOOL = "com.lorrerio.utilities.ValidateDBConnection";
    private static final Path SETTINGS = Path.of("src/main/resources/db/ValidateDBConnection.properties").toAbsolutePath();

    @Test
    void shippedDetailsAreReportedGood() throws Exception {
        ControlServiceRun.Result r = ControlServiceRun.java(Path.of("."), List.of(), TOOL, SETTINGS.toString());
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().contains("DB Connection validation is succesful."), r.out());
    }

    @Test
    void wrongPasswordFailsWithAccessDenied(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("db.properties"), Files.readString(SETTINGS).replace("DB_PASSWORD=lorrerio", "DB_PASSWORD=wrong"));
        ControlServiceRun.Result r = ControlServiceRun.java(dir, List.of(), TOOL, "db.properties");
        assertEquals(1, r.code(), r.out());
        assertTrue(r.out().contains("Access denied for user"), r.out());
    }
}
