package com.lorrerio.services.logging.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorrerio.clemenza.framework.container.RMIHelper;
import com.lorrerio.framework.logging.proxy.LogServerClientManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the Control Service (ControlServicePortalImpl with its stand-in), the central log server and
 * its clients as the README starts them, each in its own JVM, on free ports and with keys made here.
 */
@TestMethodOrder(OrderAnnotation.class)
class CentralLogServerTest {

    @TempDir
    static Path work;
    static String controlService;
    static Process portal, server;
    static int rmiPort;
    static final List<Process> started = new ArrayList<>();

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeAll
    static void startControlService() throws Exception {
        Path conf = Files.createDirectories(work.resolve("conf"));
        Files.createDirectories(work.resolve("logs"));
        // user.home of the processes; RMIHelper writes its trust store there
        Files.createDirectories(work.resolve("LorrerioTemp"));
        String pass = UUID.randomUUID().toString();
        Path store = conf.resolve("lorrerio.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "lorrerio", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", pass)
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        String entry = "<prop name=\"filePath\" value=\"" + store + "\"/><prop name=\"storeType\" value=\"PKCS12\"/>"
                + "<prop name=\"password\" value=\"" + pass + "\"/>";
        String xml = "<SecurityInfo><PrivateKeyInfo>" + entry + "<prop name=\"alias\" value=\"lorrerio\"/>"
                + "</PrivateKeyInfo><TrustedCertificate>" + entry
                + "<prop name=\"roles\" value=\"Container,ControlService,AdminUI\"/></TrustedCertificate></SecurityInfo>";
        Files.writeString(conf.resolve("CertificateInfo.xml"), xml);
        Files.writeString(conf.resolve("ServerSecurityInfo.xml"), xml);
        Properties settings = new Properties();
        try (InputStream in = CentralLogServerTest.class.getResourceAsStream("/ControlServiceSettings.properties")) {
            settings.load(in);
        }
        settings.setProperty("LOG_LOCATION", work.resolve("logs").toString());
        try (var out = Files.newOutputStream(work.resolve("settings.properties"))) {
            settings.store(out, null);
        }
        int port = freePort();
        controlService = "localhost:" + port;
        portal = run("portal", "com.lorrerio.framework.crypto.ControlServicePortalImpl",
                "-DCOMPONENT_IN_USE=CONTROL_SERVICE", "-DOAPort=" + port);
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("Control Service did not start");
    }

    @AfterAll
    static void stopAll() {
        started.forEach(Process::destroyForcibly);
    }

    /**
     * Starts a main in a new JVM, with work/NAME first on its class path; args starting with "-"
     * are JVM options, the others program arguments. Output goes to work/NAME.out.
     */
    static Process run(String name, String main, String... args) throws IOException {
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

    static String output(String name) throws IOException {
        return Files.readString(work.resolve(name + ".out"));
    }

    /** Runs a main to its end (at most two minutes) and gives its output. */
    static String runToEnd(String name, String main, String... args) throws Exception {
        Process p = run(name, main, args);
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), name + " did not end");
        return output(name);
    }

    static boolean waitForOutput(String name, String text, int seconds) throws Exception {
        for (int i = 0; i < seconds * 5; i++) {
            if (output(name).contains(text)) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    @Test
    @Order(1)
    void serverRefusesToStartWithoutControlService() throws Exception {
        String out = runToEnd("down", "com.lorrerio.services.logging.server.CentralLogServer",
                "-DCTRLSVCINFO=localhost:" + freePort());
        assertTrue(out.contains("Service cannot start"), out);
        assertFalse(out.contains("The central log server is started!"));
    }

    @Test
    @Order(2)
    void serverRefusesToStartWithoutContainerName() throws Exception {
        Path dir = Files.createDirectories(work.resolve("nocontainer"));
        Properties setVars = new Properties();
        try (InputStream in = CentralLogServerTest.class.getResourceAsStream("/setVars.properties")) {
            setVars.load(in);
        }
        setVars.remove("CONTAINER_NAME");
        try (var out = Files.newOutputStream(dir.resolve("setVars.properties"))) {
            setVars.store(out, null);
        }
        String out = runToEnd("nocontainer", "com.lorrerio.services.logging.server.CentralLogServer");
        assertTrue(out.contains("Unable to start log server!"), out);
        assertFalse(out.contains("The central log server is started!"));
    }

    @Test
    @Order(3)
    void orbHelperPingsControlService() throws Exception {
        String out = runToEnd("ping", "com.lorrerio.clemenza.framework.util.orb.ORBHelper", "-DCOMPONENT_IN_USE=ORB_PING");
        assertTrue(out.contains("Successfully ping"), out);
    }

    @Test
    @Order(4)
    void serverStartsAndCorbaClientEventReachesLogFile() throws Exception {
        rmiPort = freePort();
        server = run("server", "com.lorrerio.services.logging.server.CentralLogServer", "-DRMI_PORT=" + rmiPort);
        assertTrue(waitForOutput("server", "The central log server is started!", 90), output("server"));
        assertTrue(output("server").contains("The container is started."));

        String checker = runToEnd("checker", "com.lorrerio.clemenza.framework.client.localclient.SecServerContainerChecker",
                "-DCOMPONENT_IN_USE=DEFAULT", "-DCONTAINER_NAME=LogClient", "unused", "CentralLogger");
        assertTrue(checker.contains("Security Server Container found"), checker);

        runToEnd("corbaclient", "com.lorrerio.services.logging.client.CorbaLogClient", "-DCOMPONENT_IN_USE=DEFAULT",
                "-DCONTAINER_NAME=LogClient");
        String log = Files.readString(work.resolve("logs/LorrerioSystem.log"));
        assertTrue(log.contains("Corba Client Test Service"), log + output("corbaclient"));

        // with the central logger's own logging set up, RMILogClient's events go through
        // LorrerioAppender and CentralLogger to the same files
        runToEnd("rmiclient", "com.lorrerio.services.logging.client.RMILogClient", "-DCOMPONENT_IN_USE=CENTRAL_LOGGER",
                "-DCONTAINER_NAME=LogClient");
        log = Files.readString(work.resolve("logs/LorrerioSystem.log"));
        assertTrue(log.contains("Error in measure Test measure of category Testcategory."), log + output("rmiclient"));

        String rmi = runToEnd("rmiconnection", RmiLogConnection.class.getName(), "-DCOMPONENT_IN_USE=DEFAULT",
                "-DCONTAINER_NAME=LogClient", "-DRMI_PORT=" + rmiPort);
        log = Files.readString(work.resolve("logs/LorrerioSystem.log"));
        assertTrue(log.contains("event over RMI"), log + rmi);
    }

    /** Sends an event through the server's RMI log connection (LogServerClientManager). */
    static class RmiLogConnection {
        public static void main(String[] args) throws Exception {
            LogServerClientManager manager = (LogServerClientManager) RMIHelper.lookup(LogServerClientManager.RMI_BIND_NAME);
            manager.getLogServerConnection().log(new LoggingEvent(RmiLogConnection.class.getName(),
                    Logger.getLogger(RmiLogConnection.class), Level.ERROR, "event over RMI", null));
            System.exit(0);
        }
    }

    @Test
    @Order(5)
    void secondServerRefusesWhileFirstIsAlive() throws Exception {
        String out = runToEnd("second", "com.lorrerio.services.logging.server.CentralLogServer");
        assertTrue(out.contains("A central log server is already running in container CentralLogger."), out);
        assertTrue(server.isAlive());
    }

    @Test
    @Order(6)
    void idGeneratorHandsOutIdsFromGrantedRanges() throws Exception {
        // each run asks the Control Service for a range of 1024 persistence ids; the exported
        // generator keeps the JVM running
        for (String name : List.of("ids1", "ids2")) {
            Process p = run(name, "com.lorrerio.clemenza.framework.common.IDGenerator", "-DCOMPONENT_IN_USE=DEFAULT",
                    "-DCONTAINER_NAME=LogClient");
            assertTrue(waitForOutput(name, "24. Id:", 60), output(name));
            p.destroyForcibly().waitFor();
        }
        long first = firstId("ids1");
        assertTrue(output("ids1").contains("24. Id: " + (first + 24) + "\n"), output("ids1"));
        assertEquals(first + 1024, firstId("ids2"));
    }

    static long firstId(String name) throws IOException {
        Matcher m = Pattern.compile("\\t0\\. Id: (\\d+)").matcher(output(name));
        assertTrue(m.find(), output(name));
        return Long.parseLong(m.group(1));
    }

    @Test
    @Order(7)
    void iorGeneratorBuildsIorForControlServiceHost() throws Exception {
        String out = runToEnd("ior", "com.lorrerio.clemenza.framework.common.IORGenerator", "-DCOMPONENT_IN_USE=DEFAULT");
        // 127.0.0.1, the address of localhost, in hexadecimal
        assertTrue(out.contains("IOR:") && out.contains("3132372e302e302e31"), out);
    }

    @Test
    @Order(8)
    void shutdownStopsServer() throws Exception {
        runToEnd("shutdown", "com.lorrerio.clemenza.framework.util.Shutdown", "-DCOMPONENT_IN_USE=DEFAULT");
        // the server checks the shutdown flag every 30 seconds
        assertTrue(server.waitFor(70, TimeUnit.SECONDS), output("server"));
    }
}
