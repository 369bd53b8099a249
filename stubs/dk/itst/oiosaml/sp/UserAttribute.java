/*
 * Stand-in for dk.itst.oiosaml.sp.UserAttribute of OIOSAML.java (a SAML 2.0 service provider
 * library on OpenSAML 2), which is not served by Maven Central. Written from its caller SAMLFilter:
 * one attribute of the signed-in user's assertion.
 */
package dk.itst.oiosaml.sp;

import java.io.Serializable;

public class UserAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public UserAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /** The first value of the attribute, or null when it has none. */
    public String getValue() {
        return value;
    }
}
