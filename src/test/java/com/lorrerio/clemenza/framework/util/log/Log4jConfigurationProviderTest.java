package com.lorrerio.clemenza.framework.util.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Log4jConfigurationProviderTest {

    @Test
    void everyAppenderTheBrmsClientConfigurationRefersToIsDefined() throws Exception {
        Element config = Log4jConfigurationProvider.getConfigXmlElement(ComponentType.BRMS);
        Set<String> defined = new HashSet<String>();
        NodeList appenders = config.getElementsByTagName("appender");
        for (int i = 0; i < appenders.getLength(); i++) {
            defined.add(((Element) appenders.item(i)).getAttribute("name"));
        }
        NodeList refs = config.getElementsByTagName("appender-ref");
        for (int i = 0; i < refs.getLength(); i++) {
            String ref = ((Element) refs.item(i)).getAttribute("ref");
            assertTrue(defined.contains(ref), ref);
        }
    }
}
