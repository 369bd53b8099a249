package com.lorrerio.testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Runs the Control Service (ControlServicePortalImpl with its stand-in) and programs as the README
 * starts them, each in its own JVM, in a work folder, on free ports and with keys made here
 * (conf/lorrerio.p12, named by conf/CertificateInfo.xml and conf/ServerSecurityInfo.xml).
 */
public class ControlServiceRun {
    public final Path work;
    public String controlService;
    /** The Control Service's settings (the shipped ones); change them before start. */
    public final Properties settings = new Properties();
    /** The key store (PKCS12, alias lorrerio) of the Control Service and the programs, and its password. */
    public final Path store;
    public final String storePassword = UUID.randomUUID().toString();
    private final List<Process> started = new ArrayList<>();

    public ControlServiceRun(Path work) throws Exception {
        this(work, "CN=localhost");
    }

    /** dn: the subject of the key made here. */
    public ControlServiceRun(Path work, String dn) throws Exception {
        this.work = work;
        store = Files.createDirectories(work.resolve("conf")).resolve("lorrerio.p12");
        try (InputStream in = ControlServiceRun.class.getResourceAsStream("/ControlServiceSettings.properties")) {
            settings.load(in);
        }
        settings.setProperty("LOG_LOCATION", Files.createDirectories(work.resolve("logs")).toString());
        // user.home of the processes; RMIHelper writes its trust store there
        Files.createDirectories(work.resolve("LorrerioTemp"));
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "lorrerio", "-keyalg", "RSA", "-keysize", "2048", "-dname", dn,
                "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", storePassword)
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        String entry = "<prop name=\"filePath\" value=\"" + store + "\"/><prop name=\"storeType\" value=\"PKCS12\"/>"
                + "<prop name=\"password\" value=\"" + storePassword + "\"/>";
        String xml = "<SecurityInfo><PrivateKeyInfo>" + entry + "<prop name=\"alias\" value=\"lorrerio\"/>"
                + "</PrivateKeyInfo><TrustedCertificate>" + entry
                + "<prop name=\"roles\" value=\"Container,ControlService,AdminUI\"/></TrustedCertificate></SecurityInfo>";
        Files.writeString(work.resolve("conf/CertificateInfo.xml"), xml);
        Files.writeString(work.resolve("conf/ServerSecurityInfo.xml"), xml);
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Writes the settings and starts the Control Service. */
    public ControlServiceRun start() throws Exception {
        try (var out = Files.newOutputStream(work.resolve("settings.properties"))) {
            settings.store(out, null);
        }
        int port = freePort();
        controlService = "localhost:" + port;
        run("portal", "com.lorrerio.framework.crypto.ControlServicePortalImpl",
                "-DCOMPONENT_IN_USE=CONTROL_SERVICE", "-DOAPort=" + port);
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return this;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("Control Service did not start");
    }

    public void stopAll() {
        started.forEach(Process::destroyForcibly);
    }

    /**
     * Starts a main in a new JVM, with work/NAME first on its class path; args starting with "-"
     * are JVM options, the others program arguments. Output goes to work/NAME.out.
     */
    public Process run(String name, String main, String... args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                work.resolve(name) + File.pathSeparator + work.resolve("conf") + File.pathSeparator + System.getProperty("java.class.path"),
                "-DControlServiceSettings=" + work.resolve("settings.properties"), "-DCTRLSVCINFO=" + controlService,
                "-DRMI_PORT=" + freePort(), "-DATTEMPTS=1", "-Djacorb.retries=0", "-Duser.home=" + work,
                "-Djava.rmi.server.ignoreStubClasses=true"));
        List<String> programArgs = new ArrayList<>();
        for (String arg : args) {
            (arg.startsWith("-") ? cmd : programArgs).add(arg);
        }
        cmd.add(main);
        cmd.addAll(programArgs);
        Process p = new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true)
                .redirectOutput(work.resolve(name + ".out").toFile()).start();
        started.add(p);
        return p;
    }

    public String output(String name) throws IOException {
        return Files.readString(work.resolve(name + ".out"));
    }

    /** Runs a main to its end (at most two minutes) and gives its output. */
    public String runToEnd(String name, String main, String... args) throws Exception {
        Process p = run(name, main, args);
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), name + " did not end");
        return output(name);
    }

    /** Runs a main to its end (at most two minutes), checks that it exits with 0 and gives its output. */
    public String runToSuccess(String name, String main, String... args) throws Exception {
        Process p = run(name, main, args);
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), name + " did not end");
        assertEquals(0, p.exitValue(), output(name));
        return output(name);
    }

    public boolean waitForOutput(String name, String text, int seconds) throws Exception {
        for (int i = 0; i < seconds * 5; i++) {
            if (output(name).contains(text)) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    public record Result(int code, String out) {}

    /**
     * Runs a main to its end in a new JVM in folder dir, with the test class path and no Control Service;
     * javaArgs as on the java command line. Each line of its output starting with "Enter " (a prompt)
     * is answered with the next of answers.
     */
    public static Result java(Path dir, List<String> answers, String... javaArgs) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path")));
        cmd.addAll(List.of(javaArgs));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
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
}
