package com.lorrerio.clemenza.framework.util.web.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.framework.ntlm.util.ConfigurationProperty;
import com.lorrerio.standin.TokenSignOnServer;
import com.lorrerio.testsupport.WebAppRun;

import java.io.FileInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web app of src/main/webapp in an embedded Jetty, its filters as WEB-INF/web.xml joins them. */
class WebFiltersTest {

    static Server jetty;
    static TokenSignOnServer signOn;
    static String app;
    static String idp;
    static HttpClient http;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        ConfigDefaults.COMPONENT_IN_USE = "PRESENTATION";
        System.setProperty("CSRF_TOKEN_VALIDITY_PERIOD", "1800");
        System.setProperty("ATTEMPTS", "1"); // no Control Service here: SoftBlockFilter gives up on it sooner
        System.setProperty("SLEEP_TIME", "0");
        // the sign-on server's key, trusted by TokenFilter's reference pickup and by this client
        Path keys = dir.resolve("signon.p12");
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "signon", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-storepass", "changeit", "-keystore", keys.toString()).start().waitFor();
        System.setProperty("javax.net.ssl.trustStore", keys.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(keys.toFile()), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        Properties settings = new Properties();
        settings.load(TokenSignOnServer.class.getResourceAsStream("/SecurityServiceUsers.properties"));
        settings.load(TokenSignOnServer.class.getResourceAsStream("/TokenSignOnServer.properties"));
        signOn = new TokenSignOnServer(settings);
        idp = "https://localhost:" + signOn.start(0, ssl);
        // the first value stored wins over web.xml's: point TokenFilter and TokenLogoutFilter at this port
        ConfigurationProperty.getInstance().addProperty("IDPServerLocation", idp + "/login?TARGET=");
        ConfigurationProperty.getInstance().addProperty("SPServerLocation", idp + "/pickup");
        ConfigurationProperty.getInstance().addProperty("LogoutURL", idp + "/logout?TARGET=");

        jetty = WebAppRun.start("src/main/webapp");
        app = "http://localhost:" + WebAppRun.port(jetty) + "/lorrerio";
        http = HttpClient.newBuilder().sslContext(ssl).cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NEVER).build();
    }

    @AfterAll
    static void stop() throws Exception {
        jetty.stop();
        signOn.stop();
    }

    static HttpResponse<String> get(String url) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> post(String url, String form) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void authenticationFilterUsesTheConfiguredLoginFilter() throws Exception {
        // WebAppSettings.properties: AuthType=SSO, LoginFilter=HeaderFilter|username_token=REMOTE_USER
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(app + "/sso/"))
                .header("REMOTE_USER", "bob").build(), HttpResponse.BodyHandlers.ofString());
        assertEquals("user=bob", r.body().trim());
    }

    @Test
    void j2eeFilterGetsTheContainersUserAndTheMapperAnswersNoUser() throws Exception {
        // web.xml's BASIC sign-in on /j2ee/ (WEB-INF/realm.properties): J2EEFilter passes on the container's user
        HttpClient plain = HttpClient.newHttpClient();
        HttpRequest.Builder j2ee = HttpRequest.newBuilder(URI.create(app + "/j2ee/"));
        assertEquals("user=bob", plain.send(j2ee.header("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("bob:bob123".getBytes())).build(), HttpResponse.BodyHandlers.ofString()).body().trim());
        assertEquals(401, plain.send(j2ee.setHeader("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("bob:wrong".getBytes())).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        // the application's resource refuses a request without a user: ApplicationExceptionMapper answers 404
        HttpResponse<String> r = plain.send(HttpRequest.newBuilder(URI.create(app + "/rest/user")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(404, r.statusCode());
        assertTrue(r.body().contains("No user signed in"), r.body());
    }

    @Test
    void tokenSignOnCsrfAndLogout() throws Exception {
        // no user in the session: TokenFilter sends the request to the sign-on server
        HttpResponse<String> r = get(app + "/app/");
        assertEquals(302, r.statusCode());
        assertEquals(idp + "/login?TARGET=" + app + "/app/", r.headers().firstValue("Location").get());

        // signed in there, back with REF: TokenFilter redeems it, the page gets the user and a CSRF token
        r = post(idp + "/login", "user=alice&password=alice123&TARGET=" + URLEncoder.encode(app + "/app/", StandardCharsets.UTF_8));
        String back = r.headers().firstValue("Location").get();
        r = get(back);
        assertEquals("user=alice", r.body().trim());
        String token = r.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("CSRFTOKEN="))
                .findFirst().get().split("[=;]")[1];
        assertEquals("user=alice", get(app + "/app/").body().trim());

        // RequestValidationFilter: a POST without the session's CSRF token is refused
        assertEquals(500, post(app + "/app/", "text=hi").statusCode());
        assertTrue(post(app + "/app/", "text=hi&CSRFTOKEN=" + token).body().contains("posted=hi"));

        // logout: TokenLogoutFilter names the sign-on logout page, the session is gone
        r = get(app + "/app/?mode=logout");
        assertEquals(idp + "/logout?TARGET=" + URLEncoder.encode(app, StandardCharsets.UTF_8),
                r.headers().firstValue("Location").get());
        assertEquals(302, get(app + "/app/").statusCode());
        // the used reference again: the sign-on server no longer knows it, so no user and no page
        assertEquals(401, get(back).statusCode());
    }
}
