/*
 * Extends the OIOSAML file configuration so that the system configuration is built once per
 * instance and then extended with three derived settings: a decrypted keystore password, a CRL
 * period and the home URI. getSystemConfiguration guards a lazy, locked initialization.
 * initializeSystemConfiguraiton takes the inherited composite, fills three static values on first
 * use and adds them as a separate configuration. The CRL period comes from scanning the IdP
 * metadata certificates for CRL distribution point or OCSP URLs, and the home URI is the entity ID
 * from the SP metadata. Both metadata file paths are built from keys in the inherited
 * configuration.
 */
package com.lorrerio.clemenza.framework.saml.util;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.crypto.KeyToolException;
import com.lorrerio.framework.crypto.RSAHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import dk.itst.oiosaml.common.SAMLUtil;
import dk.itst.oiosaml.configuration.FileConfiguration;
import dk.itst.oiosaml.sp.metadata.IdpMetadata;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.i18n.filter.UntrustedUrlInput;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.opensaml.saml2.metadata.EntitiesDescriptor;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.xml.XMLObject;

public class LorrerioFileConfiguration extends FileConfiguration {

    private static final Logger lg = LogHelper.getLogger(LorrerioFileConfiguration.class);
    /**
     * Static, so the values filled by the first initialization in the JVM are reused by every
     * later instance without rereading properties or metadata.
     */
    private static String SAMLKeystorePasswordPropValue = null;
    /**
     * Holds "600" or "0" as set by setCRLPeriod, and stays null until then.
     */
    private static String propCRLPeriod = null;
    /**
     * Entity ID read from the SP metadata file and passed on as oiosaml-sp.uri.home.
     */
    private static String SPEntityId = null;
    // from X509Extensions
    private static final String AUTH_INFO_ACCESS = X509Extensions.AuthorityInfoAccess.getId();
    /**
     * Heavy weight object - initialized only once and reused afterwards
     */
    private Configuration systemConfiguration;

    /**
     * Returns the cached configuration without locking once it is set. Otherwise it locks on the
     * static logger, which all instances share, so initializations of different instances also run
     * one at a time.
     */
    @Override
    public Configuration getSystemConfiguration() throws IllegalStateException {

        if (systemConfiguration != null) {
            // If the instance already exists, return it - synchronization
            // blocks are expensive
            return systemConfiguration;
        } else {
            // Hold this block so that only one of the invocations can be
            // active
            synchronized (lg) {

                // Checked again inside the lock because another thread may have finished the
                // initialization while this one waited.
                if (systemConfiguration == null) {
                    // If the instance still doesnt exist, initialize it
                    systemConfiguration = initializeSystemConfiguraiton();
                }
            }
            return systemConfiguration;
        }

    }

    /**
     * Method to load systemConfiguration for first time
     */
    private Configuration initializeSystemConfiguraiton() throws IllegalStateException {

        try {

            // The inherited configuration must be loaded first, because the metadata helpers below
            // read oiosaml.home and the metadata directory and filename keys from it. The cast
            // requires the parent to return a CompositeConfiguration.
            CompositeConfiguration conf = (CompositeConfiguration) super.getSystemConfiguration();
            // Filling static data only once
            if (SAMLKeystorePasswordPropValue == null) {
                // Read with decryption on; a failure here surfaces as one of the checked
                // exceptions handled below.
                SAMLKeystorePasswordPropValue = getGlobalPropety("SAML_KEYSTORE_PASSWORD", true);
            }

            if (propCRLPeriod == null) {
                setCRLPeriod(conf);
            }

            if (SPEntityId == null) {
                setPropertyHome(conf);
            }

            // A Commons Configuration composite answers a lookup from the first configuration that
            // holds the key, so these values apply only where the inherited configuration lacks
            // the same keys.
            Configuration controlConfiguration = new BaseConfiguration();
            controlConfiguration.addProperty("oiosaml-sp.certificate.password", SAMLKeystorePasswordPropValue);
            controlConfiguration.addProperty("oiosaml-sp.crl.period", propCRLPeriod);
            controlConfiguration.addProperty("oiosaml-sp.uri.home", SPEntityId);

            conf.addConfiguration(controlConfiguration);

            LogHelper.info(lg, 24000105);
            return conf;
        } catch (UserException ex) {
            // Each checked exception is logged and replaced by an IllegalStateException; runtime
            // exceptions from reading metadata pass through unchanged.
            LogHelper.printErrorTrace(lg, ex);
            throw new IllegalStateException("System not configured");
        } catch (ResourceNotAvailableException ex) {
            LogHelper.printErrorTrace(lg, ex);
            throw new IllegalStateException("System not configured");
        } catch (BadInputParamException ex) {
            LogHelper.printErrorTrace(lg, ex);
            throw new IllegalStateException("System not configured");
        }

    }

    /**
     * Scans the entity IDs, then each entity's certificates, and stops at the first certificate
     * that names a CRL or OCSP location. For example, if the second IdP's first certificate has a
     * CRL distribution point, the period becomes "600". With no such certificate, including
     * metadata with no entities, it is "0".
     */
    private void setCRLPeriod(Configuration configuration) {
        String protocol = configuration.getString("oiosaml-sp.protocol");
        List<XMLObject> descriptors = getIdpMetadata(configuration);
        IdpMetadata metadata = new IdpMetadata(protocol, descriptors.toArray(new EntityDescriptor[descriptors.size()]));

        for (String entityId : metadata.getEntityIDs()) {

            for (X509Certificate certificate : metadata.getMetadata(entityId).getCertificates()) {
                // Short-circuit: the OCSP extension is parsed only when no CRL URL was found.
                if (checkCRLUrlPresent(certificate) || checkOCSPUrl(certificate)) {
                    propCRLPeriod = "600";
                    return;
                }
            }

        }
        propCRLPeriod = "0";
        return;
    }

    /**
     * Walks every distribution point and keeps the last general name that is an IA5 string, so the
     * result is true when at least one such name exists. A certificate without the extension
     * returns false.
     */
    private boolean checkCRLUrlPresent(X509Certificate certificate) {

        String url = null;
        byte[] val = certificate.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
        if (val != null) {
            try {
                CRLDistPoint point = CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(val));
                for (DistributionPoint dp : point.getDistributionPoints()) {
                    if (dp.getDistributionPoint() != null) {
                        if (dp.getDistributionPoint().getName() instanceof GeneralNames) {
                            GeneralNames gn = (GeneralNames) dp.getDistributionPoint().getName();
                            for (GeneralName g : gn.getNames()) {
                                if (g.getName() instanceof DERIA5String) {
                                    url = ((DERIA5String) g.getName()).getString();
                                }
                            }
                        }
                    }
                }

            } catch (IOException e) {
                // A malformed extension aborts configuration loading with an unchecked exception
                // rather than counting as absent.
                throw new RuntimeException(e);
            }
        }
        if (url == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns one entity for a single EntityDescriptor root, or all children of an
     * EntitiesDescriptor root; any other root element throws.
     */
    private List<XMLObject> getIdpMetadata(Configuration configuration) {
        List<XMLObject> descriptors = new ArrayList();
        // Values to detect the directory where metadata is present
        String homeDir = configuration.getString("oiosaml.home");

        // Get the idp filename from config
        String idpFileName = homeDir + configuration.getString("common.saml2.metadata.idp.directory") + "/"
                + configuration.getString("common.saml2.metadata.idp.filename");

        // The path is oiosaml.home joined directly to the directory key, then "/" and the
        // filename. Home "/opt/saml", directory "/metadata/idp" and file "idp.xml" give
        // "/opt/saml/metadata/idp/idp.xml", so the directory value must supply its own leading
        // separator.
        File md = new File(idpFileName);

        try {

            XMLObject descriptor = SAMLUtil.unmarshallElementFromFile(md.getAbsolutePath());

            if (descriptor instanceof EntityDescriptor) {
                descriptors.add(descriptor);
            } else if (descriptor instanceof EntitiesDescriptor) {
                EntitiesDescriptor desc = (EntitiesDescriptor) descriptor;
                descriptors.addAll(desc.getEntityDescriptors());
            } else {
                throw new RuntimeException("Metadata file " + md + " does not contain an EntityDescriptor. Found "
                        + descriptor.getElementQName() + ", expected " + EntityDescriptor.ELEMENT_QNAME);
            }

        } catch (RuntimeException e) {
            throw e;
        }
        return descriptors;
    }

    /**
     * Returns true when the certificate's Authority Information Access extension lists at least
     * one OCSP URI; any exception while reading the extension gives false.
     */
    private boolean checkOCSPUrl(X509Certificate certificate) {
        // Add support for OCSP
        String url = null;
        byte[] bytes = certificate.getExtensionValue(AUTH_INFO_ACCESS);
        ASN1InputStream aIn = null;
        AuthorityInformationAccess authInfoAcc = null;
        try {
            aIn = new ASN1InputStream(bytes);
            // getExtensionValue returns the DER octet string that wraps the extension, so it is
            // unwrapped once before the inner structure is parsed.
            ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
            aIn = new ASN1InputStream(octs.getOctets());
            DERObject auth_info_acc = (DERObject) aIn.readObject();
            if (auth_info_acc != null) {
                authInfoAcc = AuthorityInformationAccess.getInstance(auth_info_acc);
            }
        } catch (Exception e) {

            return false;
        } finally {
            // Close errors are swallowed so they cannot change the result.
            if (aIn != null) {
                try {
                    aIn.close();
                } catch (IOException e) {
                }
            }
        }

        List<String> ocspUrls = getOCSPUrls(authInfoAcc);
        Iterator<String> urlIt = ocspUrls.iterator();
        UntrustedUrlInput ocspUrl = null;
        // The loop leaves url as the last OCSP URL wrapped by UntrustedUrlInput; the result
        // depends only on whether any URL existed.
        while (urlIt.hasNext()) {
            ocspUrl = new UntrustedUrlInput((String) urlIt.next());
            url = ocspUrl.toString();
        }
        if (url == null) {
            return false;
        }
        return true;
    }

    /**
     * Keeps only access descriptions whose method is OCSP and whose location is a URI general
     * name; a null input gives an empty list.
     */
    private List<String> getOCSPUrls(AuthorityInformationAccess authInfoAccess) {
        List<String> urls = new ArrayList<String>();
        if (authInfoAccess != null) {
            AccessDescription[] ads = authInfoAccess.getAccessDescriptions();
            for (int i = 0; i < ads.length; i++) {
                if (ads[i].getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
                    GeneralName name = ads[i].getAccessLocation();
                    if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
                        String url = ((DERIA5String) name.getName()).getString();
                        urls.add(url);
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Plain read with no decryption.
     */
    protected String getGlobalPropety(String propertyName) throws UserException, ResourceNotAvailableException,
            BadInputParamException {
        return getGlobalPropety(propertyName, false);
    }

    /**
     * With isEncryptedProperty false, the raw property value is returned. Otherwise its bytes are
     * passed to RSAHelper with a key pair generated on each call, and the resulting text is
     * returned.
     */
    protected String getGlobalPropety(String propertyName, boolean isEncryptedProperty) throws UserException,
            ResourceNotAvailableException, BadInputParamException {
        String propertyValue = PropertyReader.getPropertyValue("", propertyName);
        if (isEncryptedProperty) {
            try {
                KeyPair keyPair = RSAHelper.generateRSAKeyPair();
                // Decrypt the data using the generated key pair
                String decryptedPropertyValue = RSAHelper.getControlServiceDecryptedData(propertyValue.getBytes(),
                        keyPair.getPrivate(), keyPair.getPublic());
                return decryptedPropertyValue;
            } catch (com.lorrerio.common.exceptions.UserException ex) {
                // Exceptions from the common package are converted to the framework's equivalents
                // so that callers see the declared types.
                UserException e = ExceptionConversionHelper.convertToJavaException(ex);
                throw e;
            } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
                ResourceNotAvailableException e = ExceptionConversionHelper.convertToJavaException(ex);
                throw e;
            } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
                BadInputParamException e = ExceptionConversionHelper.convertToJavaException(ex);
                throw e;
            } catch (KeyToolException ex) {
                // Key-pair errors are not declared, so they are logged and become the same
                // IllegalStateException that initializeSystemConfiguraiton throws.
                LogHelper.printErrorTrace(lg, ex);
                throw new IllegalStateException("System not configured");
            }
        } else {
            return propertyValue;
        }
    }

    private void setPropertyHome(Configuration configuration) {
        // Stored statically, so the SP metadata file is read only by the first initialization.
        SPEntityId = getSPMetaData(configuration).getEntityID();
    }

    /**
     * Builds the SP path the same way getIdpMetadata builds the IdP path: oiosaml.home plus the
     * directory key, then "/" and the filename.
     */
    private EntityDescriptor getSPMetaData(Configuration configuration) {
        String homeDir = configuration.getString("oiosaml.home");
        String filename = configuration.getString("common.saml2.metadata.sp.filename");
        String directory = homeDir + configuration.getString("common.saml2.metadata.sp.directory");
        String spMetadataFileName = directory + "/" + filename;
        XMLObject unmarshallElementFromFile = null;

        try {
            unmarshallElementFromFile = SAMLUtil.unmarshallElementFromFile(spMetadataFileName);
        } catch (Exception e) {
            throw new RuntimeException("Unable to find SP metadata file. Tries to look for: " + spMetadataFileName);
        }
        // A root element other than EntityDescriptor fails this cast with a ClassCastException.
        return (EntityDescriptor) unmarshallElementFromFile;

    }
}
