package com.lorrerio.services.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorrerio.Framework.ControlServiceSystemHelper;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.framework.blo.UQCScriptManager;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.testsupport.ControlServiceRun;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    static ControlServiceRun cs;
    static GreenMail smtp;

    @BeforeAll
    static void startServers() throws Exception {
        cs = new ControlServiceRun(work);
        int smtpPort = ControlServiceRun.freePort();
        smtp = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        smtp.setUser(cs.settings.getProperty("config.MAIL_SERVER.USER_EMAIL_ADDRESS"),
                cs.settings.getProperty("config.MAIL_SERVER.USER_EMAIL_ADDRESS"),
                cs.settings.getProperty("config.MAIL_SERVER.USER_EMAIL_PASSWORD"));
        cs.settings.setProperty("config.MAIL_SERVER.MAIL_SERVER_PORT", Integer.toString(smtpPort));
        cs.start();
        Path scripts = Files.createDirectories(work.resolve("uqc"));
        Files.writeString(scripts.resolve("add.js"), "'sum=' + (Number(a) + Number(b))");
        Files.writeString(scripts.resolve("broken.js"), "a.noSuchMethod()");
        cs.run("uqcserver", "com.lorrerio.UQCService.UQCServerStandIn", "-DCOMPONENT_IN_USE=DEFAULT", "-DCONTAINER_NAME=UQC",
                scripts.toString());
        assertTrue(cs.waitForOutput("uqcserver", "registered with the Control Service", 60), cs.output("uqcserver"));
    }

    @AfterAll
    static void stop() {
        cs.stopAll();
        smtp.stop();
    }

    /** Output of a caller run in its own JVM (main below) with the given call. */
    static String call(String what) throws Exception {
        return cs.runToEnd(what, ControlServiceClientsTest.class.getName(), "-DCOMPONENT_IN_USE=DEFAULT", what);
    }

    public static void main(String[] args) throws Exception {
        if ("mail".equals(args[0])) {
            MailHelper.send("app@localhost", "App", null, null, List.of("ada@localhost"), null, null, "Hello", "Body");
        } else if ("register".equals(args[0])) {
            int first = ContainerHelper.registerClient("Twice", null);
            int again = ContainerHelper.registerClient("Twice", null);
            ContainerHelper.unregisterWithControlService(first);
            System.out.println("ids " + first + " " + again + " " + ContainerHelper.registerClient("Twice", null));
        } else if ("info".equals(args[0])) {
            System.out.println("info is the system interface: "
                    + ContainerHelper.getControlServiceInfo()._is_a(ControlServiceSystemHelper.id()));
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

    @Test
    void theInfoInterfaceIsNotTheSystemInterface() throws Exception {
        String out = call("info");
        assertTrue(out.contains("info is the system interface: false"), out);
    }

    @Test
    void aLocationRegisteredAgainKeepsItsIdUntilItUnregisters() throws Exception {
        String out = call("register");
        Matcher ids = Pattern.compile("ids (\\d+) (\\d+) (\\d+)").matcher(out);
        assertTrue(ids.find(), out);
        assertEquals(ids.group(1), ids.group(2));
        assertNotEquals(ids.group(1), ids.group(3));
    }
}
