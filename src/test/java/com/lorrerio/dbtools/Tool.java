package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool's main in its own JVM (the tools end with System.exit) against the MariaDB that
 * .ci/run starts: database lorrerio, user lorrerio, on localhost:3306.
 */
final class Tool {
    static final String PASSWORD = "lorrerio";
    static final String SETTINGS = "src/main/resources/db/";

    record Result(int code, String out) {}

    /** A copy of a shipped settings file with a wrong password under the given key. */
    static String withWrongPassword(String settingsFile, String key) throws Exception {
        Path f = Files.createTempFile("db", ".properties");
        f.toFile().deleteOnExit();
        String text = Files.readString(Path.of(SETTINGS, settingsFile));
        return Files.writeString(f, text.replace(key + "=" + PASSWORD, key + "=wrong")).toString();
    }

    static Result run(String stdin, String... javaArgs) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(javaArgs));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        if (stdin != null) {
            p.getOutputStream().write(stdin.getBytes());
        }
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
        return new Result(p.exitValue(), out);
    }
}
