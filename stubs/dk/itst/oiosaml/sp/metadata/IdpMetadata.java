/*
 * Stand-in for dk.itst.oiosaml.sp.metadata.IdpMetadata of OIOSAML.java (a SAML 2.0 service
 * provider library on OpenSAML 2), which is not served by Maven Central. Written from its callers
 * in LorrerioFileConfiguration and SPFilter: the identity providers of SAML metadata, by entity ID.
 */
package dk.itst.oiosaml.sp.metadata;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;

public class IdpMetadata {

    private final Map<String, Metadata> metadata = new LinkedHashMap<String, Metadata>();

    /**
     * @param protocol the configured protocol (oiosaml-sp.protocol); the SAML 2.0 protocol support of
     *            each entity's IdP role is read
     * @param entities the entities; those with no SAML 2.0 IdP role are left out
     */
    public IdpMetadata(String protocol, EntityDescriptor... entities) {
        for (EntityDescriptor entity : entities) {
            IDPSSODescriptor idp = entity.getIDPSSODescriptor(SAMLConstants.SAML20P_NS);
            if (idp != null) {
                metadata.put(entity.getEntityID(), new Metadata(entity.getEntityID(), idp));
            }
        }
    }

    public Collection<String> getEntityIDs() {
        return new ArrayList<String>(metadata.keySet());
    }

    public Metadata getMetadata(String entityID) {
        Metadata md = metadata.get(entityID);
        if (md == null) {
            throw new IllegalArgumentException("No IdP metadata for " + entityID);
        }
        return md;
    }

    /** One identity provider. */
    public static class Metadata {
        private final String entityID;
        private final IDPSSODescriptor idp;

        Metadata(String entityID, IDPSSODescriptor idp) {
            this.entityID = entityID;
            this.idp = idp;
        }

        public String getEntityID() {
            return entityID;
        }

        /** The certificates of the signing (or unspecified use) keys. */
        public Collection<X509Certificate> getCertificates() {
            List<X509Certificate> certificates = new ArrayList<X509Certificate>();
            for (KeyDescriptor kd : idp.getKeyDescriptors()) {
                if (kd.getUse() == UsageType.ENCRYPTION || kd.getKeyInfo() == null) {
                    continue;
                }
                try {
                    certificates.addAll(KeyInfoHelper.getCertificates(kd.getKeyInfo()));
                } catch (CertificateException e) {
                    throw new IllegalStateException("Bad certificate in metadata of " + entityID, e);
                }
            }
            return certificates;
        }

        /** The single sign-on location for a binding, or null. */
        public String getSingleSignonServiceLocation(String binding) {
            for (SingleSignOnService sso : idp.getSingleSignOnServices()) {
                if (binding.equals(sso.getBinding())) {
                    return sso.getLocation();
                }
            }
            return null;
        }
    }
}
