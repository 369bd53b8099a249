package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrerio.testsupport.ControlServiceRun;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigureSetVarTest {

    /** The tool edits ../../../dist/UOS/config/setVars.properties from the folder it runs in. */
    @Test
    void answersReplaceValuesAndEnterKeepsThem(@TempDir Path root) throws Exception {
        Path config = Files.createDirectories(root.resolve("dist/UOS/config")).resolve("setVars.properties");
        Files.copy(Path.of("src/main/resources/setVars.properties"), config);
        Path dir = Files.createDirectories(root.resolve("bin/a/b"));

        ControlServiceRun.Result r = ControlServiceRun.java(dir, List.of("ctrlhost", "7144", "", "", "1199", "", ""),
                "com.lorrerio.utilities.ConfigureSetVar", "LOGGER");

        assertEquals(0, r.code(), r.out());
        Properties p = new Properties();
        p.load(new FileReader(config.toFile()));
        assertEquals("ctrlhost", p.getProperty("CTRLSERVHOSTNAME"));
        assertEquals("7144", p.getProperty("CTRLSERVPORT"));
        assertEquals("1199", p.getProperty("RMI_PORT"));
        assertEquals("CentralLogger", p.getProperty("CONTAINER_NAME"));
        assertEquals("Central Logger", p.getProperty("PAYLOAD_NAME"));
    }

    /** Answers pasted or redirected as one block still reach the later prompts. */
    @Test
    void answersGivenAllAtOnceReachLaterPrompts(@TempDir Path root) throws Exception {
        Path config = Files.createDirectories(root.resolve("dist/UOS/config")).resolve("setVars.properties");
        Files.copy(Path.of("src/main/resources/setVars.properties"), config);
        Path dir = Files.createDirectories(root.resolve("bin/a/b"));

        ControlServiceRun.Result r = ControlServiceRun.java(dir, List.of("ctrlhost\n7144\n\n\n1199"),
                "com.lorrerio.utilities.ConfigureSetVar", "LOGGER");

        assertEquals(0, r.code(), r.out());
        Properties p = new Properties();
        p.load(new FileReader(config.toFile()));
        assertEquals("1199", p.getProperty("RMI_PORT"));
    }
}
