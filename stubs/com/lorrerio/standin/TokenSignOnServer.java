package com.lorrerio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside token sign-on server (identity provider with reference-id pickup) that
 * TokenFilter and TokenLogoutFilter send users to. Serves over HTTPS with the key store named by
 * javax.net.ssl.keyStore / javax.net.ssl.keyStorePassword:
 * <ul>
 * <li>/login?TARGET=url: sign-in form; a good user name and password sends the user back to
 * TARGET with REF=reference, a bad one gets 401;</li>
 * <li>/pickup?REF=reference: for a caller whose headers ping.uname and ping.pwd match, answers
 * {"subject":"user"} once per reference (ping.pwd is checked only if set);</li>
 * <li>/logout?TARGET=url: sends the user back to TARGET.</li>
 * </ul>
 * Users (user.NAME.password) come from the classpath resource /SecurityServiceUsers.properties, the
 * user file of the security service stand-in; the caller allowed to redeem references (ping.uname,
 * ping.pwd) from the file named by the system property TokenSignOnServer, else the classpath
 * resource /TokenSignOnServer.properties. Argument: the port (default 9031).
 */
public class TokenSignOnServer {

    private final Properties settings = new Properties();
    private final Map<String, String> references = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public TokenSignOnServer(Properties settings) {
        this.settings.putAll(settings);
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        String file = System.getProperty("TokenSignOnServer");
        for (InputStream in : new InputStream[] {
                TokenSignOnServer.class.getResourceAsStream("/SecurityServiceUsers.properties"),
                file != null ? new java.io.FileInputStream(file)
                        : TokenSignOnServer.class.getResourceAsStream("/TokenSignOnServer.properties") }) {
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9031;
        new TokenSignOnServer(settings).start(port, SSLContext.getDefault());
        System.out.println("Token sign-on server on https://localhost:" + port);
    }

    public int start(int port, SSLContext ssl) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/login", this::login);
        server.createContext("/pickup", this::pickup);
        server.createContext("/logout", this::logout);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String user = params.get("user");
            String password = settings.getProperty("user." + user + ".password");
            if (password != null && password.equals(params.get("password"))) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                StringBuilder ref = new StringBuilder();
                for (byte b : bytes) {
                    ref.append(String.format("%02x", b));
                }
                references.put(ref.toString(), user);
                String target = params.get("TARGET");
                ex.getResponseHeaders().set("Location", target + (target.contains("?") ? "&" : "?") + "REF=" + ref);
                send(ex, 302, "");
                return;
            }
            send(ex, 401, form(params.get("TARGET"), "Wrong user name or password."));
            return;
        }
        send(ex, 200, form(params.get("TARGET"), ""));
    }

    private void pickup(HttpExchange ex) throws IOException {
        String caller = ex.getRequestHeaders().getFirst("ping.uname");
        String callerPassword = ex.getRequestHeaders().getFirst("ping.pwd");
        String password = settings.getProperty("ping.pwd");
        if (caller == null || !caller.equals(settings.getProperty("ping.uname"))
                || (password != null && !password.equals(callerPassword))) {
            send(ex, 403, "");
            return;
        }
        String user = references.remove(String.valueOf(parse(ex.getRequestURI().getRawQuery()).get("REF")));
        if (user == null) {
            send(ex, 404, "");
            return;
        }
        send(ex, 200, "{\"subject\":\"" + user + "\"}");
    }

    private void logout(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Location", parse(ex.getRequestURI().getRawQuery()).get("TARGET"));
        send(ex, 302, "");
    }

    private static String form(String target, String message) {
        return "<html><body><p>" + message + "</p><form method=\"post\" action=\"/login\">"
                + "<input type=\"hidden\" name=\"TARGET\" value=\"" + String.valueOf(target).replace("\"", "&quot;") + "\">"
                + "User <input name=\"user\"> Password <input type=\"password\" name=\"password\">"
                + " <input type=\"submit\" value=\"Sign in\"></form></body></html>";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
