package com.lorrerio.clemenza.framework.util.web.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.testsupport.ControlServiceRun;
import com.lorrerio.testsupport.WebAppRun;

import java.io.File;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.idp.SamlIdentityProvider;

/**
 * SAML sign-on through web.xml's LorrerioSPFilter (configured by LorrerioFileConfiguration, which decrypts
 * SAML_KEYSTORE_PASSWORD through the Control Service) and SAMLFilter. The Control Service and the web app
 * (main below) run in their own JVMs; the IdP stand-in runs in this one.
 */
class SamlSignOnTest {

    @Test
    void signedResponseSignsTheUserIn(@TempDir Path work) throws Exception {
        ControlServiceRun cs = new ControlServiceRun(work).start();
        try {
            // the SAML key store password, encrypted by EncryptData through the Control Service, in its settings
            Files.writeString(work.resolve("db.properties"), "DB_PASSWORD=saml-store-secret\n");
            Matcher m = Pattern.compile("LORRERIO_ENCRYPTED_PASSWORD_TEXT:(\\S+)")
                    .matcher(cs.runToEnd("encrypt", "com.lorrerio.framework.crypto.EncryptData", "db.properties"));
            assertTrue(m.find(), cs.output("encrypt"));
            cs.stopAll();
            cs.settings.setProperty("SAML_KEYSTORE_PASSWORD", m.group(1));
            cs.start();

            // the web app's SAML settings in work/web/saml (first on its class path), IdP metadata from the IdP
            for (String file : List.of("oiosaml-sp.properties", "metadata/SP/sp-metadata.xml")) {
                Files.createDirectories(work.resolve("web/saml/" + file).getParent());
                try (InputStream in = getClass().getResourceAsStream("/saml/" + file)) {
                    Files.write(work.resolve("web/saml/" + file), in.readAllBytes());
                }
            }
            assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                    "idp", "-keyalg", "RSA", "-dname", "CN=idp", "-storetype", "PKCS12", "-keystore",
                    work.resolve("idp.p12").toString(), "-storepass", "changeit").inheritIO().start().waitFor());
            SamlIdentityProvider idp = new SamlIdentityProvider(0, work.resolve("idp.p12").toFile(), "changeit".toCharArray());
            idp.writeMetadata(work.resolve("web/saml/metadata/IdP/idp-metadata.xml").toFile());
            idp.start();
            try {
                cs.run("web", SamlSignOnTest.class.getName(), "-DCOMPONENT_IN_USE=PRESENTATION",
                        "-DCSRF_TOKEN_VALIDITY_PERIOD=1800", new File("src/main/webapp").getAbsolutePath());
                assertTrue(cs.waitForOutput("web", "jetty port ", 60), cs.output("web"));
                m = Pattern.compile("jetty port (\\d+)").matcher(cs.output("web"));
                assertTrue(m.find());
                String app = "http://localhost:" + m.group(1) + "/lorrerio";
                HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

                // with the SAML filter started, the header sign-on page shows the user and sets the CSRF cookie
                HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(app + "/sso/"))
                        .header("REMOTE_USER", "bob").build(),
                        HttpResponse.BodyHandlers.ofString());
                assertEquals("user=bob", r.body().trim(), r.body());
                assertTrue(r.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("CSRFTOKEN=")));

                // LorrerioSPFilter sends the user to the IdP, which answers a form with its signed response
                r = http.send(HttpRequest.newBuilder(URI.create(app + "/saml/user")).build(),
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
            cs.stopAll();
        }
    }

    /** The web app of the given folder in an embedded Jetty on a free port. */
    public static void main(String[] args) throws Exception {
        Server jetty = WebAppRun.start(args[0]);
        System.out.println("jetty port " + WebAppRun.port(jetty));
    }
}
