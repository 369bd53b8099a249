package com.lorrerio.standin;

import com.lorrerio.clemenza.framework.util.web.filter.CustomPropertyFetchMethod;
import com.lorrerio.clemenza.framework.util.web.filter.DefaultPropertyFetcher;
import com.lorrerio.clemenza.framework.util.web.filter.PropertyFetcher;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Stand-in for the PropertyFetcher that a web application using the framework as its presentation
 * tier (COMPONENT_IN_USE=PRESENTATION) hands to CustomPropertyFetchMethod: the filters' settings
 * (AuthenticationFilter's AuthType and LoginFilter, the cookie filters' KeyStore, ...) come from the
 * classpath resource /WebAppSettings.properties instead of the Control Service. Registered as the
 * web app's first listener, so it is in place before the filters start.
 */
public class WebAppPropertyFetcher implements PropertyFetcher, ServletContextListener {

    private final Properties settings = new Properties();

    @Override
    public void contextInitialized(ServletContextEvent event) {
        try (InputStream in = WebAppPropertyFetcher.class.getResourceAsStream("/WebAppSettings.properties")) {
            settings.load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        CustomPropertyFetchMethod.setCustomPropertFetcher(this);
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
    }

    @Override
    public String[] getMultiValuePropertyForContainer(String property) {
        String value = settings.getProperty(property);
        return value == null ? null : value.split(",");
    }

    @Override
    public String getAuthenticationProperty(String property) {
        return settings.getProperty(property);
    }

    @Override
    public String getGlobalProperty(String property) {
        return settings.getProperty(property);
    }

    /** Values encrypted for the Control Service are decrypted as the framework's own fetcher does. */
    @Override
    public String getDecryptedPropertyValue(String propertyName, String propertyValue)
            throws UserException, BadInputParamException, ResourceNotAvailableException {
        return new DefaultPropertyFetcher().getDecryptedPropertyValue(propertyName, propertyValue);
    }
}
