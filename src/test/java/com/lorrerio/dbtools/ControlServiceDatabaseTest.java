package com.lorrerio.dbtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.container.ContainerStarter;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.framework.crypto.EncryptionHelper;
import com.lorrerio.testsupport.ControlServiceRun;
import com.lorrerio.testsupport.WebAppRun;

import java.io.File;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The database details of the Control Service (its DATABASE_DETAILS section, the password encrypted
 * as EncryptData stores it, for the Control Service's key made here) used by a container's pool and by
 * ExecuteSqlScriptFile, against the MariaDB that .ci/run starts; and by the web app's sessions kept in the
 * database (WORKFLOW_ENTITY_SERVER, DBHelper).
 */
class ControlServiceDatabaseTest {
    @TempDir
    static Path work;
    static ControlServiceRun cs;

    @BeforeAll
    static void startControlServiceWithEncryptedPassword() throws Exception {
        cs = new ControlServiceRun(work);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(cs.store)) {
            keys.load(in, cs.storePassword.toCharArray());
        }
        // encrypted for the Control Service's key, in Base64; the DAS service's source database takes it too
        String password = Base64.getEncoder().encodeToString(
                EncryptionHelper.encryptString("lorrerio", keys.getCertificate("lorrerio").getPublicKey()));
        cs.settings.setProperty("config.DATABASE_DETAILS.DBPassword", password);
        cs.settings.setProperty("DAS_SERVICE|sourceDBList",
                cs.settings.getProperty("DAS_SERVICE|sourceDBList").replace("ENCRYPTED_PASSWORD", password));
        cs.settings.setProperty("SessionValidationInterval", "1");
        cs.start();
    }

    @AfterAll
    static void stop() {
        cs.stopAll();
    }

    @Test
    void containerPoolHandsOutConnection() throws Exception {
        String out = cs.runToSuccess("pool", PoolUser.class.getName(), "-DCONTAINER_NAME=DBPool");
        assertTrue(out.contains("Database Connection Pool created."), out);
        assertTrue(out.contains("EVENTS table count: 1"), out);
    }

    /** Starts the container and asks its pool for a connection. */
    static class PoolUser {
        public static void main(String[] args) throws Exception {
            ConfigDefaults.COMPONENT_IN_USE = "DEFAULT";
            ContainerStarter.start();
            try (Connection c = Helper.getContainer().getActiveConnectionPool().acquire();
                    ResultSet r = c.createStatement().executeQuery(
                            "SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'EVENTS'")) {
                r.next();
                System.out.println("EVENTS table count: " + r.getInt(1));
            }
            System.exit(0);
        }
    }

    /** main: the DATABASE_DETAILS section; inparea: the source database LORRERIO of the DAS service. */
    @ParameterizedTest
    @ValueSource(strings = { "main", "inparea" })
    void executeSqlScriptFileReadsDetailsFromControlService(String type) throws Exception {
        String out = cs.runToSuccess("sql-" + type, "com.lorrerio.clemenza.framework.util.ExecuteSqlScriptFile",
                "-Dsqlfile=" + Path.of("src/main/resources/db/lorrerio-schema.sql").toAbsolutePath(), "-Ddbdetails=controlservice",
                "-Dtype=" + type, "-Dsourcedb=LORRERIO");
        assertTrue(out.contains("connecting to jdbc:mysql://localhost:3306/lorrerio"), out);
        assertTrue(out.contains("9 of 9 SQL statements executed successfully"), out);
    }

    /**
     * The web app as WORKFLOW_ENTITY_SERVER: the client-certificate sign-in writes the session's UserSession row,
     * a request after the check interval (1 s) sets its LASTUPDATEDTIME, and after the session timeout (2 s, plus
     * the interval) the session token is refused and its row removed.
     */
    @Test
    void webSessionKeptInDatabase() throws Exception {
        cs.run("web", WebApp.class.getName(), "-DCOMPONENT_IN_USE=WORKFLOW_ENTITY_SERVER", "-DCSRF_TOKEN_VALIDITY_PERIOD=1800",
                "-Dweb.keystore=" + cs.store, "-Dweb.truststore=" + cs.store, "-Dweb.keystore.password=" + cs.storePassword,
                "-Djetty.ssl.port=0", new File("src/main/webapp").getAbsolutePath(), new File("src/main/jetty/jetty-https.xml").getAbsolutePath());
        assertTrue(cs.waitForOutput("web", "jetty ssl port ", 60), cs.output("web"));
        assertTrue(Files.exists(work.resolve("logs/LorrerioLocalStackTrace_WorkflowServer.log")));
        Matcher m = Pattern.compile("jetty ssl port (\\d+)").matcher(cs.output("web"));
        assertTrue(m.find());
        String app = "https://localhost:" + m.group(1) + "/lorrerio";
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(cs.store)) {
            keys.load(in, cs.storePassword.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, cs.storePassword.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        CookieManager cookies = new CookieManager();
        HttpClient http = HttpClient.newBuilder().sslContext(ssl).cookieHandler(cookies).build();

        assertTrue(http.send(HttpRequest.newBuilder(URI.create(app + "/ClientCertAuth")).build(),
                HttpResponse.BodyHandlers.ofString()).body().contains("success"));
        String token = cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals("VISTAARAUTHTOKEN"))
                .findFirst().get().getValue();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/lorrerio", "lorrerio", "lorrerio");
                PreparedStatement row = c.prepareStatement("SELECT CLIENTCERTAUTH, LASTUPDATEDTIME FROM UserSession WHERE HTTPSESSIONID = ?")) {
            row.setString(1, token);
            ResultSet r = row.executeQuery();
            assertTrue(r.next());
            assertEquals(1, r.getInt(1));
            Timestamp signedIn = r.getTimestamp(2);

            Thread.sleep(1500);
            http.send(HttpRequest.newBuilder(URI.create(app + "/health")).build(), HttpResponse.BodyHandlers.ofString());
            r = row.executeQuery();
            assertTrue(r.next());
            assertTrue(r.getTimestamp(2).after(signedIn), r.getTimestamp(2) + " after " + signedIn);

            // the token alone (the app restarted, or another node): its row has timed out
            Thread.sleep(3500);
            String refused = HttpClient.newBuilder().sslContext(ssl).build().send(HttpRequest.newBuilder(URI.create(app + "/health"))
                    .header("Cookie", "VISTAARAUTHTOKEN=" + token).build(), HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(refused.contains("23000164"), refused);
            assertFalse(row.executeQuery().next());
        }
    }

    /** The web app of folder args[0] with a session timeout of 2 s, and HTTPS as the Jetty file args[1] adds it. */
    static class WebApp {
        public static void main(String[] args) throws Exception {
            Server jetty = WebAppRun.start(args[0]);
            ((WebAppContext) jetty.getHandler()).getSessionHandler().setMaxInactiveInterval(2);
            new XmlConfiguration(Resource.newResource(new File(args[1]))).configure(jetty);
            ServerConnector https = (ServerConnector) jetty.getConnectors()[1];
            https.start();
            System.out.println("jetty ssl port " + https.getLocalPort());
        }
    }
}
