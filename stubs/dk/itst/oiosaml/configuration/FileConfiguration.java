/*
 * Stand-in for dk.itst.oiosaml.configuration.FileConfiguration of OIOSAML.java (a SAML 2.0
 * service provider library on OpenSAML 2), which is not served by Maven Central. Written from its
 * subclass LorrerioFileConfiguration and from SPFilter.
 *
 * The configuration lives in the directory named by the system property "oiosaml.home"
 * (LorrerioSPFilter sets it): the file oiosaml-sp.properties there, plus the key "oiosaml.home"
 * holding that directory with a trailing separator, so directory keys in the file are relative
 * to it (e.g. common.saml2.metadata.idp.directory=metadata/IdP).
 */
package dk.itst.oiosaml.configuration;

import java.io.File;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class FileConfiguration {

    public static final String PROPERTIES_FILE = "oiosaml-sp.properties";

    /** A new composite of the home setting and the properties file; the first one added wins. */
    public Configuration getSystemConfiguration() throws IllegalStateException {
        String home = System.getProperty("oiosaml.home");
        if (home == null) {
            throw new IllegalStateException("System property oiosaml.home is not set");
        }
        File file = new File(home, PROPERTIES_FILE);
        if (!file.isFile()) {
            throw new IllegalStateException("System not configured: " + file + " not found");
        }
        CompositeConfiguration conf = new CompositeConfiguration();
        BaseConfiguration homeConf = new BaseConfiguration();
        homeConf.addProperty("oiosaml.home", home.endsWith(File.separator) ? home : home + File.separator);
        conf.addConfiguration(homeConf);
        try {
            conf.addConfiguration(new PropertiesConfiguration(file));
        } catch (ConfigurationException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        return conf;
    }
}
