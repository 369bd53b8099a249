package com.lorrerio.services.logging.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorrerio.clemenza.framework.common.IORGenerator;
import com.lorrerio.clemenza.framework.container.RMIHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.logging.proxy.LogServerClientManager;
import com.lorrerio.testsupport.ControlServiceRun;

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
import org.omg.CORBA.ORB;

/**
 * Runs the Control Service, the central log server and its clients as the README starts them, each
 * in its own JVM (ControlServiceRun).
 */
@TestMethodOrder(OrderAnnotation.class)
class CentralLogServerTest {

    @TempDir
    static Path work;
    static ControlServiceRun cs;
    static Process server;
    static int rmiPort;

    @BeforeAll
    static void startControlService() throws Exception {
        cs = new ControlServiceRun(work).start();
    }

    @AfterAll
    static void stopAll() {
        cs.stopAll();
    }

    @Test
    @Order(1)
    void serverRefusesToStartWithoutControlService() throws Exception {
        String out = cs.runToEnd("down", "com.lorrerio.services.logging.server.CentralLogServer",
                "-DCTRLSVCINFO=localhost:" + ControlServiceRun.freePort());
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
        String out = cs.runToEnd("nocontainer", "com.lorrerio.services.logging.server.CentralLogServer");
        assertTrue(out.contains("Unable to start log server!"), out);
        assertFalse(out.contains("The central log server is started!"));
    }

    @Test
    @Order(2)
    void serverRefusesToStartWhenItsContainerCannotStart() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            String out = cs.runToEnd("portinuse", "com.lorrerio.services.logging.server.CentralLogServer",
                    "-DRMI_PORT=" + taken.getLocalPort());
            assertTrue(out.contains("Unable to start log server!"), out);
            assertFalse(out.contains("The central log server is started!"));
        }
    }

    @Test
    @Order(3)
    void orbHelperPingsControlService() throws Exception {
        String out = cs.runToEnd("ping", "com.lorrerio.clemenza.framework.util.orb.ORBHelper", "-DCOMPONENT_IN_USE=ORB_PING");
        assertTrue(out.contains("Successfully ping"), out);
    }

    @Test
    @Order(4)
    void serverStartsAndCorbaClientEventReachesLogFile() throws Exception {
        rmiPort = ControlServiceRun.freePort();
        server = cs.run("server", "com.lorrerio.services.logging.server.CentralLogServer", "-DRMI_PORT=" + rmiPort);
        assertTrue(cs.waitForOutput("server", "The central log server is started!", 90), cs.output("server"));
        assertTrue(cs.output("server").contains("The container is started."));

        String checker = cs.runToEnd("checker", "com.lorrerio.clemenza.framework.client.localclient.SecServerContainerChecker",
                "-DCOMPONENT_IN_USE=DEFAULT", "-DCONTAINER_NAME=LogClient", "unused", "CentralLogger");
        assertTrue(checker.contains("Security Server Container found"), checker);

        cs.runToEnd("corbaclient", "com.lorrerio.services.logging.client.CorbaLogClient", "-DCOMPONENT_IN_USE=DEFAULT",
                "-DCONTAINER_NAME=LogClient");
        String log = Files.readString(work.resolve("logs/LorrerioSystem.log"));
        assertTrue(log.contains("Corba Client Test Service"), log + cs.output("corbaclient"));

        // with the central logger's own logging set up, RMILogClient's events go through
        // LorrerioAppender and CentralLogger to the same files
        cs.runToEnd("rmiclient", "com.lorrerio.services.logging.client.RMILogClient", "-DCOMPONENT_IN_USE=CENTRAL_LOGGER",
                "-DCONTAINER_NAME=LogClient");
        log = Files.readString(work.resolve("logs/LorrerioSystem.log"));
        assertTrue(log.contains("Error in measure Test measure of category Testcategory."), log + cs.output("rmiclient"));

        String rmi = cs.runToEnd("rmiconnection", RmiLogConnection.class.getName(), "-DCOMPONENT_IN_USE=DEFAULT",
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
    void webAppEventsReachItsFilesAndServer() throws Exception {
        // the web app's log setup (component PRESENTATION, PSClientConfigHelper), as LogHelper builds it
        Process webApp = cs.run("webapp", WebAppLog.class.getName(), "-DCOMPONENT_IN_USE=PRESENTATION");
        Path logs = work.resolve("logs");
        for (int i = 0; i < 300 && !Files.readString(logs.resolve("LorrerioSystem.log")).contains("web app event"); i++) {
            Thread.sleep(200);
        }
        webApp.destroyForcibly().waitFor();
        assertTrue(Files.readString(logs.resolve("LorrerioSystem.log")).contains("web app event"), cs.output("webapp"));
        assertTrue(Files.readString(logs.resolve("LorrerioWebApp.log")).contains("web app event"), cs.output("webapp"));
        assertTrue(Files.readString(logs.resolve("LorrerioUsers.log")).contains("web app user"), cs.output("webapp"));
    }

    /** Logs an event and one to the users log (LOGUSERS), then runs on as the web app does. */
    static class WebAppLog {
        public static void main(String[] args) throws InterruptedException {
            LogHelper.getLogger(WebAppLog.class).info("web app event");
            LogHelper.getLogger("LOGUSERS").info("web app user");
            Thread.currentThread().join();
        }
    }

    @Test
    @Order(6)
    void secondServerRefusesWhileFirstIsAlive() throws Exception {
        String out = cs.runToEnd("second", "com.lorrerio.services.logging.server.CentralLogServer");
        assertTrue(out.contains("A central log server is already running in container CentralLogger."), out);
        assertTrue(server.isAlive());
    }

    @Test
    @Order(7)
    void idGeneratorHandsOutIdsFromGrantedRanges() throws Exception {
        // each run asks the Control Service for a range of 1024 persistence ids; the exported
        // generator keeps the JVM running
        for (String name : List.of("ids1", "ids2")) {
            Process p = cs.run(name, "com.lorrerio.clemenza.framework.common.IDGenerator", "-DCOMPONENT_IN_USE=DEFAULT",
                    "-DCONTAINER_NAME=LogClient");
            assertTrue(cs.waitForOutput(name, "24. Id:", 60), cs.output(name));
            p.destroyForcibly().waitFor();
        }
        long first = firstId("ids1");
        assertTrue(cs.output("ids1").contains("24. Id: " + (first + 24) + "\n"), cs.output("ids1"));
        assertEquals(first + 1024, firstId("ids2"));
    }

    static long firstId(String name) throws IOException {
        Matcher m = Pattern.compile("\\t0\\. Id: (\\d+)").matcher(cs.output(name));
        assertTrue(m.find(), cs.output(name));
        return Long.parseLong(m.group(1));
    }

    @Test
    @Order(8)
    void iorGeneratorBuildsIorForControlServiceHost() throws Exception {
        String out = cs.runToEnd("ior", "com.lorrerio.clemenza.framework.common.IORGenerator", "-DCOMPONENT_IN_USE=DEFAULT");
        // 127.0.0.1, the address of localhost, in hexadecimal
        assertTrue(out.contains("IOR:") && out.contains("3132372e302e302e31"), out);
    }

    @Test
    @Order(8)
    void iorForAnEightCharacterAddressCanBeRead() throws Exception {
        // a reference whose key length is not aligned is refused with BAD_PARAM
        ORB.init(new String[0], null).string_to_object(IORGenerator.generateIOR("10.0.0.1", 55122));
    }

    @Test
    @Order(9)
    void shutdownStopsServer() throws Exception {
        cs.runToEnd("shutdown", "com.lorrerio.clemenza.framework.util.Shutdown", "-DCOMPONENT_IN_USE=DEFAULT");
        // the server checks the shutdown flag every 30 seconds
        assertTrue(server.waitFor(70, TimeUnit.SECONDS), cs.output("server"));
    }
}
