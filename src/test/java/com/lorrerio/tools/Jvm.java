package com.lorrerio.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a tool's main in its own JVM and folder (the tools end with System.exit or read fixed paths). */
final class Jvm {
    record Result(int code, String out) {}

    /** Each line starting with "Enter " (a prompt) is answered with the next of answers. */
    static Result run(File dir, List<String> answers, String... javaArgs) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", absolute(System.getProperty("java.class.path"))));
        cmd.addAll(List.of(javaArgs));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        Iterator<String> answer = answers.iterator();
        Writer in = p.outputWriter();
        if (!answer.hasNext()) {
            in.close();
        }
        StringBuilder out = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = r.readLine()) != null; ) {
            out.append(line).append('\n');
            if (line.startsWith("Enter ") && answer.hasNext()) {
                in.write(answer.next() + "\n");
                in.flush();
                if (!answer.hasNext()) {
                    in.close();
                }
            }
        }
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out.toString());
        return new Result(p.exitValue(), out.toString());
    }

    /** Makes keys/lorrerio.p12 and keys/lorrerio.cer in dir, as the shipped CertificateInfo.xml names them. */
    static void makeKeys(Path dir, String dn) throws Exception {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        List<String> store = List.of("-alias", "lorrerio", "-keystore", "keys/lorrerio.p12", "-storepass", "lorrerio-keys");
        List<List<String>> steps = List.of(
                List.of("-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1", "-dname", dn, "-storetype", "PKCS12"),
                List.of("-exportcert", "-rfc", "-file", "keys/lorrerio.cer"));
        Files.createDirectories(dir.resolve("keys"));
        for (List<String> step : steps) {
            List<String> cmd = new ArrayList<>(List.of(keytool));
            cmd.addAll(step);
            cmd.addAll(store);
            assertEquals(0, new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start().waitFor());
        }
    }

    /** The test class path with each entry made absolute, as the child runs in another folder. */
    private static String absolute(String classPath) {
        List<String> entries = new ArrayList<>();
        for (String e : classPath.split(File.pathSeparator)) {
            entries.add(new File(e).getAbsolutePath());
        }
        return String.join(File.pathSeparator, entries);
    }
}
