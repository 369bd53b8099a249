package com.lorrerio.services.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorrerio.framework.blo.UQCScriptManager;
import com.lorrerio.framework.exceptions.UserException;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mail and UQC calls (main below, in its own JVM) against the Control Service (portal and stand-in) and the UQC
 * server stand-in, each started in its own JVM with the shipped settings and keys made here.
 */
class ControlServiceClientsTest {

    @TempDir
    static Path work;
    static final List<Process> started = new ArrayList<>();
    static GreenMail smtp;
    static String controlService;

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts a main in its own JVM and waits until its output shows ready (or its port listens). */
    static void start(String name, String ready, int port, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                work + File.pathSeparator + System.getProperty("java.class.path"),
                "-DControlServiceSettings=" + work.resolve("settings.properties"),
                "-DCTRLSVCINFO=" + controlService,
                "-DATTEMPTS=1", "-Duser.home=" + work));
        cmd.addAll(List.of(args));
        Path out = work.resolve(name + ".out");
        started.add(new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true)
                .redirectOutput(out.toFile()).start());
        for (int i = 0; i < 300; i++) {
            if (ready != null ? Files.readString(out).contains(ready) : listens(port)) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError(name + " did not start: " + Files.readString(out));
    }

    static boolean listens(int port) {
        try (Socket s = new Socket("localhost", port)) {
            return true;
        } catch (IOException notYet) {
            return false;
        }
    }

    @BeforeAll
    static void startServers() throws Exception {
        int smtpPort = freePort();
        smtp = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        Properties settings = new Properties();
        try (InputStream in = ControlServiceClientsTest.class.getResourceAsStream("/ControlServiceSettings.properties")) {
            settings.load(in);
        }
        smtp.setUser(settings.getProperty("config.MAIL_SERVER.USER_EMAIL_ADDRESS"),
                settings.getProperty("config.MAIL_SERVER.USER_EMAIL_ADDRESS"),
                settings.getProperty("config.MAIL_SERVER.USER_EMAIL_PASSWORD"));
        settings.setProperty("config.MAIL_SERVER.MAIL_SERVER_PORT", Integer.toString(smtpPort));
        try (OutputStream out = Files.newOutputStream(work.resolve("settings.properties"))) {
            settings.store(out, null);
        }
        // keys of the portal (/ServerSecurityInfo.xml) and of its clients (/CertificateInfo.xml)
        String pass = "pw" + System.nanoTime();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                "lorrerio", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore",
                work.resolve("key.p12").toString(), "-storepass", pass).inheritIO().start();
        assertEquals(0, keytool.waitFor());
        String entry = "<prop name=\"filePath\" value=\"" + work.resolve("key.p12") + "\"/><prop name=\"storeType\""
                + " value=\"PKCS12\"/><prop name=\"password\" value=\"" + pass + "\"/>";
        String keys = "<SecurityInfo><PrivateKeyInfo>" + entry + "<prop name=\"alias\" value=\"lorrerio\"/></PrivateKeyInfo>"
                + "<TrustedCertificate>" + entry + "<prop name=\"roles\" value=\"Container,ControlService,AdminUI\"/>"
                + "</TrustedCertificate></SecurityInfo>";
        Files.writeString(work.resolve("ServerSecurityInfo.xml"), keys);
        Files.writeString(work.resolve("CertificateInfo.xml"), keys);
        int port = freePort();
        controlService = "localhost:" + port;
        start("portal", null, port, "-DCOMPONENT_IN_USE=CONTROL_SERVICE", "-DOAPort=" + port,
                "com.lorrerio.framework.crypto.ControlServicePortalImpl");
        Path scripts = Files.createDirectories(work.resolve("uqc"));
        Files.writeString(scripts.resolve("add.js"), "'sum=' + (Number(a) + Number(b))");
        Files.writeString(scripts.resolve("broken.js"), "a.noSuchMethod()");
        start("uqc", "registered with the Control Service", 0, "-DCOMPONENT_IN_USE=DEFAULT", "-DCONTAINER_NAME=UQC",
                "com.lorrerio.UQCService.UQCServerStandIn", scripts.toString());
    }

    @AfterAll
    static void stop() {
        started.forEach(Process::destroyForcibly);
        smtp.stop();
    }

    /** Output of a caller run in its own JVM (main below) with the given call. */
    static String call(String what) throws Exception {
        start(what, "done", 0, "-DCOMPONENT_IN_USE=DEFAULT", ControlServiceClientsTest.class.getName(), what);
        return Files.readString(work.resolve(what + ".out"));
    }

    public static void main(String[] args) throws Exception {
        if ("mail".equals(args[0])) {
            MailHelper.send("app@localhost", "App", null, null, List.of("ada@localhost"), null, null, "Hello", "Body");
        } else {
            UQCScriptManager uqc = new UQCScriptManager(new LorrerioServiceUQCConnector());
            System.out.println("result " + uqc.performAction("add", new String[] { "a", "b" }, new String[] { "2", "3" }, null));
            try {
                uqc.performAction("broken", new String[] { "a" }, new String[] { "2" }, null);
            } catch (UserException ex) {
                System.out.println("error " + ex.getExcId());
            }
        }
        System.out.println("done");
        System.exit(0);
    }

    @Test
    void mailReachesTheSmtpServer() throws Exception {
        call("mail");
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("Hello", mail.getSubject());
        assertEquals("ada@localhost", mail.getAllRecipients()[0].toString());
    }

    @Test
    void uqcCallReachesTheServerTheControlServiceNames() throws Exception {
        String out = call("uqc");
        assertTrue(out.contains("result sum=5\n") && out.contains("error 68000020\n"), out);
    }
}
