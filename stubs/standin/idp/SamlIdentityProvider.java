/*
 * Stands in for a SAML 2.0 identity provider (a sign-in service), so that the web app's SAML
 * filters (LorrerioSPFilter, SAMLFilter) run their own code against it.
 *
 * Signs with the first key of a PKCS12 key store (made by keytool: see README; no key is checked
 * in) and writes its metadata (entity ID, HTTP-Redirect single sign-on location, signing
 * certificate) to the file the SP reads as IdP metadata. GET /sso takes an AuthnRequest
 * (HTTP-Redirect binding), signs the user in with HTTP Basic against /standin/idp-users.properties
 * (NAME=password, NAME.ATTRIBUTE=value) and answers an HTML form that POSTs a signed Response
 * (HTTP-POST binding) with the RelayState to the request's AssertionConsumerServiceURL.
 *
 * java standin.idp.SamlIdentityProvider PORT KEYSTORE STOREPASS METADATA_FILE
 */
package standin.idp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dk.itst.oiosaml.common.SAMLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.InflaterInputStream;
import java.util.zip.Inflater;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Response;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.XMLHelper;

public class SamlIdentityProvider {

    private final String entityId;
    private final BasicX509Credential credential = new BasicX509Credential();
    private final Properties users = new Properties();
    private HttpServer server;

    public SamlIdentityProvider(int port, File keyStore, char[] storePass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, storePass);
        }
        String alias = ks.aliases().nextElement();
        credential.setEntityCertificate((X509Certificate) ks.getCertificate(alias));
        credential.setPrivateKey((PrivateKey) ks.getKey(alias, storePass));
        try (InputStream in = SamlIdentityProvider.class.getResourceAsStream("/standin/idp-users.properties")) {
            users.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/sso", this::sso);
        entityId = "http://localhost:" + server.getAddress().getPort() + "/idp";
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The IdP metadata that the SP trusts. */
    public void writeMetadata(File file) throws Exception {
        String cert = Base64.getEncoder().encodeToString(credential.getEntityCertificate().getEncoded());
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\""
                + " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" entityID=\"" + entityId + "\">\n"
                + " <md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">\n"
                + "  <md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:X509Data><ds:X509Certificate>" + cert
                + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>\n"
                + "  <md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\""
                + entityId.replace("/idp", "/sso") + "\"/>\n"
                + " </md:IDPSSODescriptor>\n</md:EntityDescriptor>\n";
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    private void sso(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            AuthnRequest request = (AuthnRequest) SAMLUtil.unmarshallElementFromString(inflate(query.get("SAMLRequest")));
            String user = signIn(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"IdP stand-in\"");
                send(exchange, 401, "Sign in required\n");
                return;
            }
            String response = Base64.getEncoder().encodeToString(signedResponse(request, user).getBytes(StandardCharsets.UTF_8));
            String relayState = query.get("RelayState");
            send(exchange, 200, "<html><body onload=\"document.forms[0].submit()\">\n"
                    + "<form method=\"post\" action=\"" + escape(request.getAssertionConsumerServiceURL()) + "\">\n"
                    + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + response + "\"/>\n"
                    + (relayState == null ? "" : "<input type=\"hidden\" name=\"RelayState\" value=\"" + escape(relayState) + "\"/>\n")
                    + "</form></body></html>\n");
        } catch (Exception e) {
            send(exchange, 400, "Bad request: " + e + "\n");
        }
    }

    /** The user of a Basic Authorization header whose password matches, else null. */
    private String signIn(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        String user = colon < 0 ? pair : pair.substring(0, colon);
        String password = users.getProperty(user);
        return colon > 0 && user.indexOf('.') < 0 && password != null && password.equals(pair.substring(colon + 1))
                ? user : null;
    }

    private String signedResponse(AuthnRequest request, String user) throws Exception {
        DateTime now = new DateTime();
        String sp = request.getIssuer().getValue();
        String acs = request.getAssertionConsumerServiceURL();
        StringBuilder attributes = new StringBuilder();
        for (String name : users.stringPropertyNames()) {
            if (name.startsWith(user + ".")) {
                attributes.append("<saml:Attribute Name=\"").append(escape(name.substring(user.length() + 1)))
                        .append("\"><saml:AttributeValue xsi:type=\"xs:string\">").append(escape(users.getProperty(name)))
                        .append("</saml:AttributeValue></saml:Attribute>");
            }
        }
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\""
                + " IssueInstant=\"" + now + "\" Destination=\"" + escape(acs) + "\" InResponseTo=\"" + escape(request.getID()) + "\">"
                + "<saml:Issuer>" + entityId + "</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + "<saml:Assertion xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\"" + now + "\">"
                + "<saml:Issuer>" + entityId + "</saml:Issuer>"
                + "<saml:Subject><saml:NameID>" + escape(user) + "</saml:NameID>"
                + "<saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\"><saml:SubjectConfirmationData"
                + " InResponseTo=\"" + escape(request.getID()) + "\" Recipient=\"" + escape(acs) + "\" NotOnOrAfter=\""
                + now.plusMinutes(5) + "\"/></saml:SubjectConfirmation></saml:Subject>"
                + "<saml:Conditions NotBefore=\"" + now.minusMinutes(1) + "\" NotOnOrAfter=\"" + now.plusMinutes(5) + "\">"
                + "<saml:AudienceRestriction><saml:Audience>" + escape(sp) + "</saml:Audience></saml:AudienceRestriction></saml:Conditions>"
                + "<saml:AuthnStatement AuthnInstant=\"" + now + "\" SessionNotOnOrAfter=\"" + now.plusHours(8) + "\">"
                + "<saml:AuthnContext><saml:AuthnContextClassRef>urn:oasis:names:tc:SAML:2.0:ac:classes:Password</saml:AuthnContextClassRef>"
                + "</saml:AuthnContext></saml:AuthnStatement>"
                + (attributes.length() == 0 ? "" : "<saml:AttributeStatement>" + attributes + "</saml:AttributeStatement>")
                + "</saml:Assertion></samlp:Response>";
        Response response = (Response) SAMLUtil.unmarshallElementFromString(xml);
        Assertion assertion = response.getAssertions().get(0);
        Signature signature = (Signature) Configuration.getBuilderFactory().getBuilder(Signature.DEFAULT_ELEMENT_NAME)
                .buildObject(Signature.DEFAULT_ELEMENT_NAME);
        signature.setSigningCredential(credential);
        signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        assertion.setSignature(signature);
        response.releaseDOM();
        response.releaseChildrenDOM(true);
        Configuration.getMarshallerFactory().getMarshaller(response).marshall(response);
        Signer.signObject(signature);
        return XMLHelper.nodeToString(response.getDOM());
    }

    private static String inflate(String deflatedBase64) throws IOException {
        byte[] deflated = Base64.getMimeDecoder().decode(deflatedBase64);
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated), new Inflater(true))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<html>") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: SamlIdentityProvider PORT KEYSTORE.p12 STOREPASS METADATA_FILE");
            System.exit(2);
        }
        SamlIdentityProvider idp = new SamlIdentityProvider(Integer.parseInt(args[0]), new File(args[1]), args[2].toCharArray());
        idp.writeMetadata(new File(args[3]));
        idp.start();
        System.out.println("SAML IdP stand-in " + idp.entityId + " ready");
    }
}
