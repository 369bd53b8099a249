/*
 * Stand-in for dk.itst.oiosaml.common.SAMLUtil of OIOSAML.java (a SAML 2.0 service provider
 * library on OpenSAML 2), which is not served by Maven Central. Written from its callers in
 * LorrerioFileConfiguration and SPFilter; the work is done by OpenSAML 2.
 */
package dk.itst.oiosaml.common;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.parse.XMLParserException;
import org.w3c.dom.Element;

public class SAMLUtil {

    private static boolean bootstrapped;

    private SAMLUtil() {
    }

    /**
     * Starts OpenSAML once per JVM, as DefaultBootstrap.bootstrap() does but without its ESAPI part, which
     * would point ESAPI at OpenSAML's own security configuration: ESAPI stays on the web app's ESAPI.properties.
     */
    public static synchronized void bootstrap() {
        if (!bootstrapped) {
            try {
                OpenSaml.start();
            } catch (ConfigurationException e) {
                throw new IllegalStateException("OpenSAML cannot start", e);
            }
            bootstrapped = true;
        }
    }

    private static final class OpenSaml extends DefaultBootstrap {
        static void start() throws ConfigurationException {
            initializeXMLSecurity();
            initializeXMLTooling();
            initializeArtifactBuilderFactories();
            initializeGlobalSecurityConfiguration();
            initializeParserPool();
            initializeHttpClient();
        }
    }

    /** Reads an XML file into its SAML object (EntityDescriptor, EntitiesDescriptor, ...). */
    public static XMLObject unmarshallElementFromFile(String fileName) {
        try (InputStream in = new FileInputStream(fileName)) {
            return unmarshall(in);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + fileName, e);
        }
    }

    /** Reads XML text into its SAML object. */
    public static XMLObject unmarshallElementFromString(String xml) {
        return unmarshall(new ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    private static XMLObject unmarshall(InputStream in) {
        bootstrap();
        try {
            BasicParserPool parser = new BasicParserPool();
            parser.setNamespaceAware(true);
            Element element = parser.parse(in).getDocumentElement();
            Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(element);
            if (unmarshaller == null) {
                throw new RuntimeException("No SAML object for element " + element.getTagName());
            }
            return unmarshaller.unmarshall(element);
        } catch (XMLParserException e) {
            throw new RuntimeException(e);
        } catch (UnmarshallingException e) {
            throw new RuntimeException(e);
        }
    }
}
