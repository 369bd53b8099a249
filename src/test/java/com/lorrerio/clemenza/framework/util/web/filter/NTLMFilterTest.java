package com.lorrerio.clemenza.framework.util.web.filter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.dc.DomainController;

/**
 * The /ntlm/* chain of the web app (NTLMFilter in front of the RESTEasy servlet with the
 * framework's mappers, settings as in web.xml) in Jetty, against the domain controller stand-in.
 */
class NTLMFilterTest {

    static DomainController dc;
    static Server jetty;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        ConfigDefaults.COMPONENT_IN_USE = "CONTROL_SERVICE_INDEPENDENT_UTILITY";
        dc = new DomainController(0);
        dc.start();
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("localhost");
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        FilterHolder ntlm = context.addFilter(NTLMFilter.class, "/ntlm/*", EnumSet.of(DispatcherType.REQUEST));
        ntlm.setInitParameter("bindhost", "localhost");
        ntlm.setInitParameter("bindport", String.valueOf(dc.getPort()));
        ntlm.setInitParameter("serviceaccount", "LORRERIOWEB$");
        ntlm.setInitParameter("servicePassword", "machine-secret");
        ServletHolder rest = new ServletHolder(HttpServletDispatcher.class);
        rest.setInitParameter("resteasy.providers", "com.lorrerio.clemenza.framework.mappers.ApplicationExceptionMapper,"
                + "com.lorrerio.clemenza.framework.mappers.MethodNotAllowedExceptionMapper");
        rest.setInitParameter("resteasy.resources", "standin.app.UserResource");
        context.addServlet(rest, "/ntlm/*");
        context.addServlet(rest, "/rest/*");
        jetty.setHandler(context);
        jetty.start();
        port = connector.getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        jetty.stop();
        dc.stop();
    }

    @Test
    void ntlmHandshakeThroughTheDomainController() throws Exception {
        try (Socket s = new Socket("localhost", port)) {
            String challenge = send(s, "GET", "/ntlm/user", "NTLM " + Base64.encode(new Type1Message().toByteArray()), false);
            assertTrue(challenge.startsWith("HTTP/1.1 401"), challenge);
            String header = challenge.replaceAll("(?s).*WWW-Authenticate: NTLM (\\S+).*", "$1");
            Type2Message type2 = new Type2Message(Base64.decode(header));
            Type3Message type3 = new Type3Message(type2, "alice-secret", "LORRERIO", "alice", "WS", type2.getFlags());
            String answer = send(s, "GET", "/ntlm/user", "NTLM " + Base64.encode(type3.toByteArray()), true);
            assertTrue(answer.startsWith("HTTP/1.1 200") && answer.contains("alice@LORRERIO"), answer);
        }
    }

    @Test
    void wrongMethodIsAnsweredByTheMapper() throws Exception {
        try (Socket s = new Socket("localhost", port)) {
            String answer = send(s, "DELETE", "/rest/user", null, true);
            assertTrue(answer.startsWith("HTTP/1.1 405") && answer.contains("Method not allowed."), answer);
        }
    }

    /** One request on the connection; reads the head (and the body to the end when closing). */
    private static String send(Socket s, String method, String path, String authorization, boolean close) throws Exception {
        OutputStream out = s.getOutputStream();
        out.write((method + " " + path + " HTTP/1.1\r\nHost: localhost\r\n"
                + (authorization == null ? "" : "Authorization: " + authorization + "\r\n")
                + (close ? "Connection: close\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = s.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            if (close ? false : head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }
}
