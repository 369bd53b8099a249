package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrerio.testsupport.ControlServiceRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Against the MariaDB that .ci/run starts: database lorrerio, user lorrerio, on localhost:3306. */
class DatabaseValidatorTest {
    private static final String TOOL = "com.lorrerio.clemenza.framework.util.DatabaseValidator";
    private static final Path SETTINGS = Path.of("src/main/resources/db/DatabaseValidator.properties").toAbsolutePath();

    @Test
    void shippedDetailsExitZero() throws Exception {
        assertEquals(0, ControlServiceRun.java(Path.of("."), List.of(), TOOL, SETTINGS.toString()).code());
    }

    @Test
    void wrongPasswordExitsOne(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("db.properties"), Files.readString(SETTINGS).replace("password=lorrerio", "password=wrong"));
        assertEquals(1, ControlServiceRun.java(dir, List.of(), TOOL, "db.properties").code());
    }

    @Test
    void missingKeyExitsOne(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("db.properties"), Files.readString(SETTINGS).replace("dbtype=MYSQL", ""));
        assertEquals(1, ControlServiceRun.java(dir, List.of(), TOOL, "db.properties").code());
    }
}
