/*
 * Stand-in for dk.itst.oiosaml.sp.UserAssertion of OIOSAML.java (a SAML 2.0 service provider
 * library on OpenSAML 2), which is not served by Maven Central. Written from its callers SAMLFilter
 * and SPFilter: the verified assertion of the signed-in user, kept in the HTTP session under
 * "dk.itst.oiosaml.userassertion".
 */
package dk.itst.oiosaml.sp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;

public class UserAssertion implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String subject;
    private final long notOnOrAfter;
    private final List<UserAttribute> attributes = new ArrayList<UserAttribute>();

    /** Takes the subject, the attributes and the end of the session from a verified assertion. */
    public UserAssertion(Assertion assertion) {
        subject = assertion.getSubject() == null || assertion.getSubject().getNameID() == null ? null
                : assertion.getSubject().getNameID().getValue();
        DateTime end = assertion.getConditions() == null ? null : assertion.getConditions().getNotOnOrAfter();
        for (AuthnStatement statement : assertion.getAuthnStatements()) {
            if (statement.getSessionNotOnOrAfter() != null) {
                end = statement.getSessionNotOnOrAfter();
            }
        }
        notOnOrAfter = end == null ? Long.MAX_VALUE : end.getMillis();
        for (AttributeStatement statement : assertion.getAttributeStatements()) {
            for (Attribute attribute : statement.getAttributes()) {
                List<XMLObject> values = attribute.getAttributeValues();
                attributes.add(new UserAttribute(attribute.getName(), values.isEmpty() ? null : text(values.get(0))));
            }
        }
    }

    private static String text(XMLObject value) {
        if (value instanceof XSString) {
            return ((XSString) value).getValue();
        }
        if (value instanceof XSAny) {
            return ((XSAny) value).getTextContent();
        }
        return value.getDOM() == null ? null : value.getDOM().getTextContent();
    }

    public Collection<UserAttribute> getAllAttributes() {
        return new ArrayList<UserAttribute>(attributes);
    }

    /** The NameID of the subject. */
    public String getSubject() {
        return subject;
    }

    /** True while the session the IdP granted has not ended. */
    public boolean isAuthenticated() {
        return System.currentTimeMillis() < notOnOrAfter;
    }
}
