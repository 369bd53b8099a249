package com.lorrerio.clemenza.framework.util.web.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.idp.SamlIdentityProvider;

/**
 * SAML sign-on through web.xml's LorrerioSPFilter (configured by LorrerioFileConfiguration, which decrypts
 * SAML_KEYSTORE_PASSWORD through the Control Service) and SAMLFilter. The Control Service and the web app
 * (main below) run in their own JVMs in a folder with keys made here; the IdP stand-in runs in this one.
 */
class SamlSignOnTest {

    @TempDir
    static Path work;
    final List<Process> started = new ArrayList<>();

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts a main in its own JVM in work (work first on its class path); waits for ready in its output, or its port. */
    Path start(String name, String ready, int port, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                work + File.pathSeparator + System.getProperty("java.class.path"), "-Duser.home=" + work));
        cmd.addAll(List.of(args));
        Path out = work.resolve(name + ".out");
        Process p = new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true)
                .redirectOutput(out.toFile()).start();
        started.add(p);
        for (int i = 0; i < 300; i++) {
            if (ready != null ? Files.readString(out).contains(ready) : listens(port)) {
                return out;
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

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        cmd.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(cmd).directory(work.toFile()).inheritIO().start().waitFor());
    }

    @Test
    void signedResponseSignsTheUserIn() throws Exception {
        try {
            // keys of the shipped CertificateInfo.xml / ServerSecurityInfo.xml, and the IdP's
            Files.createDirectories(work.resolve("keys"));
            keytool("-genkeypair", "-alias", "lorrerio", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                    "-keystore", "keys/lorrerio.p12", "-storepass", "lorrerio-keys");
            keytool("-exportcert", "-rfc", "-alias", "lorrerio", "-keystore", "keys/lorrerio.p12", "-storepass",
                    "lorrerio-keys", "-file", "keys/lorrerio.cer");
            keytool("-genkeypair", "-alias", "idp", "-keyalg", "RSA", "-dname", "CN=idp", "-storetype", "PKCS12",
                    "-keystore", "idp.p12", "-storepass", "changeit");

            // the SAML key store password, encrypted by EncryptData through the Control Service
            String portal = "com.lorrerio.framework.crypto.ControlServicePortalImpl";
            int port = freePort();
            start("portal1", null, port, "-DCOMPONENT_IN_USE=CONTROL_SERVICE", "-DOAPort=" + port, portal);
            Files.writeString(work.resolve("db.properties"), "DB_PASSWORD=saml-store-secret\n");
            Path out = start("encrypt", "LORRERIO_ENCRYPTED_PASSWORD_TEXT:", 0, "-DCTRLSVCINFO=localhost:" + port,
                    "com.lorrerio.framework.crypto.EncryptData", "db.properties");
            Matcher m = Pattern.compile("LORRERIO_ENCRYPTED_PASSWORD_TEXT:(\\S+)").matcher(Files.readString(out));
            assertTrue(m.find());
            started.forEach(Process::destroyForcibly);

            // the Control Service again, with the setting SAML_KEYSTORE_PASSWORD
            try (InputStream in = getClass().getResourceAsStream("/ControlServiceSettings.properties")) {
                Files.write(work.resolve("settings.properties"), in.readAllBytes());
            }
            Files.writeString(work.resolve("settings.properties"), "\nSAML_KEYSTORE_PASSWORD=" + m.group(1) + "\n",
                    java.nio.file.StandardOpenOption.APPEND);
            port = freePort();
            start("portal2", null, port, "-DCOMPONENT_IN_USE=CONTROL_SERVICE", "-DOAPort=" + port,
                    "-DControlServiceSettings=" + work.resolve("settings.properties"), portal);

            // SAML settings in work/saml (before target/classes on the class path), IdP metadata from the IdP
            for (String file : List.of("oiosaml-sp.properties", "metadata/SP/sp-metadata.xml")) {
                Files.createDirectories(work.resolve("saml/" + file).getParent());
                try (InputStream in = getClass().getResourceAsStream("/saml/" + file)) {
                    Files.write(work.resolve("saml/" + file), in.readAllBytes());
                }
            }
            SamlIdentityProvider idp = new SamlIdentityProvider(0, work.resolve("idp.p12").toFile(), "changeit".toCharArray());
            idp.writeMetadata(work.resolve("saml/metadata/IdP/idp-metadata.xml").toFile());
            idp.start();
            try {
                out = start("web", "jetty port ", 0, "-DCOMPONENT_IN_USE=PRESENTATION", "-DCTRLSVCINFO=localhost:" + port,
                        "-DATTEMPTS=1", "-DCSRF_TOKEN_VALIDITY_PERIOD=1800", SamlSignOnTest.class.getName(),
                        new File("src/main/webapp").getAbsolutePath());
                m = Pattern.compile("jetty port (\\d+)").matcher(Files.readString(out));
                assertTrue(m.find());
                String app = "http://localhost:" + m.group(1) + "/lorrerio";
                HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

                // LorrerioSPFilter sends the user to the IdP, which answers a form with its signed response
                HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(app + "/saml/user")).build(),
                        HttpResponse.BodyHandlers.ofString());
                assertEquals(302, r.statusCode(), r.body());
                r = http.send(HttpRequest.newBuilder(URI.create(r.headers().firstValue("Location").get()))
                        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:alice-secret".getBytes()))
                        .build(), HttpResponse.BodyHandlers.ofString());
                StringBuilder form = new StringBuilder();
                m = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(r.body());
                while (m.find()) {
                    form.append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2).replace("&amp;", "&"),
                            StandardCharsets.UTF_8)).append('&');
                }
                // posted to the SP: back at the RelayState, SAMLFilter takes the user from the attribute upn
                r = http.send(HttpRequest.newBuilder(URI.create(app + "/saml/")).header("Content-Type",
                        "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form.toString()))
                        .build(), HttpResponse.BodyHandlers.ofString());
                assertEquals(302, r.statusCode(), r.body());
                r = http.send(HttpRequest.newBuilder(URI.create(app + "/saml/user")).build(),
                        HttpResponse.BodyHandlers.ofString());
                assertEquals("alice@lorrerio.test", r.body().trim());
            } finally {
                idp.stop();
            }
        } finally {
            started.forEach(Process::destroyForcibly);
        }
    }

    /** The web app of the given folder in an embedded Jetty on a free port. */
    public static void main(String[] args) throws Exception {
        Server jetty = new Server(0);
        WebAppContext context = new WebAppContext(args[0], "/lorrerio");
        context.setParentLoaderPriority(true);
        context.setAttribute("org.eclipse.jetty.containerInitializers",
                List.of(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        context.setThrowUnavailableOnStartupException(true);
        jetty.setHandler(context);
        jetty.start();
        System.out.println("jetty port " + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort());
    }
}
