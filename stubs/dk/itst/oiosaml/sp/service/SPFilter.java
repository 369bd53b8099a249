/*
 * Stand-in for dk.itst.oiosaml.sp.service.SPFilter of OIOSAML.java (a SAML 2.0 service provider
 * library on OpenSAML 2), which is not served by Maven Central. Written from its subclass
 * LorrerioSPFilter and from SAMLFilter, which reads what this filter leaves in the session.
 *
 * A request goes on when the session holds a UserAssertion (attribute
 * "dk.itst.oiosaml.userassertion") that has not ended; the request then answers getRemoteUser()
 * with the assertion's NameID. A request carrying a SAMLResponse parameter (HTTP-POST binding) is
 * checked: status Success, issuer = the IdP, signature of the Response or of the Assertion made
 * with a certificate of the IdP metadata, time conditions and audience; its assertion then goes
 * into the session and the browser is sent to the RelayState path. Any other request is sent to
 * the IdP's single sign-on location (HTTP-Redirect binding) with an AuthnRequest.
 *
 * Configuration (see FileConfiguration): the class named by the filter init-param "configuration"
 * (default FileConfiguration) gives common.saml2.metadata.idp.directory/filename (IdP metadata,
 * first IdP used) and common.saml2.metadata.sp.directory/filename (SP metadata: the entity ID is
 * the issuer and audience, the first AssertionConsumerService location is sent in the request).
 */
package dk.itst.oiosaml.sp.service;

import dk.itst.oiosaml.common.SAMLUtil;
import dk.itst.oiosaml.configuration.FileConfiguration;
import dk.itst.oiosaml.sp.UserAssertion;
import dk.itst.oiosaml.sp.metadata.IdpMetadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.configuration.Configuration;
import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.metadata.EntitiesDescriptor;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.SPSSODescriptor;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.util.XMLHelper;
import org.opensaml.xml.validation.ValidationException;

public class SPFilter implements Filter {

    static final String USER_ASSERTION = "dk.itst.oiosaml.userassertion";
    private static final long CLOCK_SKEW = 3 * 60 * 1000L;

    private IdpMetadata.Metadata idp;
    private String spEntityId;
    private String assertionConsumerUrl;
    /** Why init could not read the configuration; the web app still starts, SAML paths answer 503. */
    private String notConfigured;

    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            String confClass = filterConfig.getInitParameter("configuration");
            FileConfiguration fileConf = confClass == null ? new FileConfiguration()
                    : (FileConfiguration) Class.forName(confClass).getDeclaredConstructor().newInstance();
            Configuration conf = fileConf.getSystemConfiguration();
            String home = conf.getString("oiosaml.home");
            List<EntityDescriptor> idps = new ArrayList<EntityDescriptor>();
            XMLObject idpXml = SAMLUtil.unmarshallElementFromFile(home + conf.getString("common.saml2.metadata.idp.directory")
                    + "/" + conf.getString("common.saml2.metadata.idp.filename"));
            if (idpXml instanceof EntitiesDescriptor) {
                idps.addAll(((EntitiesDescriptor) idpXml).getEntityDescriptors());
            } else {
                idps.add((EntityDescriptor) idpXml);
            }
            IdpMetadata metadata = new IdpMetadata(conf.getString("oiosaml-sp.protocol"),
                    idps.toArray(new EntityDescriptor[idps.size()]));
            if (metadata.getEntityIDs().isEmpty()) {
                throw new ServletException("No SAML 2.0 IdP in the IdP metadata");
            }
            idp = metadata.getMetadata(metadata.getEntityIDs().iterator().next());
            EntityDescriptor sp = (EntityDescriptor) SAMLUtil.unmarshallElementFromFile(home
                    + conf.getString("common.saml2.metadata.sp.directory") + "/"
                    + conf.getString("common.saml2.metadata.sp.filename"));
            spEntityId = sp.getEntityID();
            SPSSODescriptor spRole = sp.getSPSSODescriptor(SAMLConstants.SAML20P_NS);
            if (spRole != null && !spRole.getAssertionConsumerServices().isEmpty()) {
                assertionConsumerUrl = spRole.getAssertionConsumerServices().get(0).getLocation();
            }
        } catch (Exception e) {
            notConfigured = "SAML service provider not configured: " + e.getMessage();
            filterConfig.getServletContext().log(notConfigured, e);
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        if (notConfigured != null) {
            res.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, notConfigured);
            return;
        }
        HttpSession session = req.getSession(true);
        final UserAssertion ua = (UserAssertion) session.getAttribute(USER_ASSERTION);
        if (ua != null && ua.isAuthenticated()) {
            chain.doFilter(new HttpServletRequestWrapper(req) {
                @Override
                public String getRemoteUser() {
                    return ua.getSubject();
                }
            }, response);
            return;
        }
        String samlResponse = req.getParameter("SAMLResponse");
        if (samlResponse != null) {
            Assertion assertion;
            try {
                assertion = verify(new String(Base64.getMimeDecoder().decode(samlResponse), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                res.sendError(HttpServletResponse.SC_FORBIDDEN, "SAML response rejected: " + e.getMessage());
                return;
            }
            session.setAttribute(USER_ASSERTION, new UserAssertion(assertion));
            String relayState = req.getParameter("RelayState");
            res.sendRedirect(relayState != null && relayState.startsWith("/") && !relayState.startsWith("//")
                    ? relayState : req.getContextPath() + "/");
            return;
        }
        String location = idp.getSingleSignonServiceLocation(SAMLConstants.SAML2_REDIRECT_BINDING_URI);
        if (location == null) {
            throw new ServletException("IdP " + idp.getEntityID() + " has no HTTP-Redirect single sign-on service");
        }
        String target = req.getRequestURI() + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
        res.sendRedirect(location + (location.contains("?") ? "&" : "?") + "SAMLRequest="
                + URLEncoder.encode(authnRequest(location), "UTF-8") + "&RelayState=" + URLEncoder.encode(target, "UTF-8"));
    }

    public void destroy() {
    }

    /** A deflated, Base64 encoded AuthnRequest for the HTTP-Redirect binding. */
    private String authnRequest(String destination) throws ServletException {
        AuthnRequest ar = build(AuthnRequest.DEFAULT_ELEMENT_NAME);
        ar.setID("_" + UUID.randomUUID());
        ar.setVersion(SAMLVersion.VERSION_20);
        ar.setIssueInstant(new DateTime());
        ar.setDestination(destination);
        ar.setProtocolBinding(SAMLConstants.SAML2_POST_BINDING_URI);
        ar.setAssertionConsumerServiceURL(assertionConsumerUrl);
        Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(spEntityId);
        ar.setIssuer(issuer);
        try {
            String xml = XMLHelper.nodeToString(org.opensaml.xml.Configuration.getMarshallerFactory().getMarshaller(ar).marshall(ar));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DeflaterOutputStream out = new DeflaterOutputStream(bytes, new Deflater(Deflater.DEFLATED, true));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception e) {
            throw new ServletException("Cannot build AuthnRequest", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T build(javax.xml.namespace.QName name) {
        SAMLUtil.bootstrap();
        return (T) org.opensaml.xml.Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
    }

    /** Checks a Response from the IdP and gives its assertion; throws when it cannot be trusted. */
    private Assertion verify(String xml) {
        XMLObject object = SAMLUtil.unmarshallElementFromString(xml);
        if (!(object instanceof Response)) {
            throw new IllegalArgumentException("not a SAML Response");
        }
        Response response = (Response) object;
        if (response.getStatus() == null || response.getStatus().getStatusCode() == null
                || !StatusCode.SUCCESS_URI.equals(response.getStatus().getStatusCode().getValue())) {
            throw new IllegalArgumentException("status is not Success");
        }
        if (response.getAssertions().isEmpty()) {
            throw new IllegalArgumentException("no (unencrypted) assertion");
        }
        Assertion assertion = response.getAssertions().get(0);
        if (assertion.getIssuer() == null || !idp.getEntityID().equals(assertion.getIssuer().getValue())) {
            throw new IllegalArgumentException("assertion not issued by " + idp.getEntityID());
        }
        if (!(signedByIdp(response.getSignature()) || signedByIdp(assertion.getSignature()))) {
            throw new IllegalArgumentException("no valid signature of the IdP");
        }
        long now = System.currentTimeMillis();
        if (assertion.getConditions() != null) {
            DateTime notBefore = assertion.getConditions().getNotBefore();
            DateTime notOnOrAfter = assertion.getConditions().getNotOnOrAfter();
            if (notBefore != null && notBefore.getMillis() > now + CLOCK_SKEW
                    || notOnOrAfter != null && notOnOrAfter.getMillis() <= now - CLOCK_SKEW) {
                throw new IllegalArgumentException("assertion is not valid at this time");
            }
            for (AudienceRestriction restriction : assertion.getConditions().getAudienceRestrictions()) {
                boolean found = false;
                for (Audience audience : restriction.getAudiences()) {
                    found |= spEntityId.equals(audience.getAudienceURI());
                }
                if (!found) {
                    throw new IllegalArgumentException("assertion is for another audience");
                }
            }
        }
        return assertion;
    }

    private boolean signedByIdp(Signature signature) {
        if (signature == null) {
            return false;
        }
        try {
            new SAMLSignatureProfileValidator().validate(signature);
        } catch (ValidationException e) {
            return false;
        }
        for (X509Certificate certificate : idp.getCertificates()) {
            BasicX509Credential credential = new BasicX509Credential();
            credential.setEntityCertificate(certificate);
            try {
                new SignatureValidator(credential).validate(signature);
                return true;
            } catch (ValidationException e) {
                // try the next certificate
            }
        }
        return false;
    }
}
