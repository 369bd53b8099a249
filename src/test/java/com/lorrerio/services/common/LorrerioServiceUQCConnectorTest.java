package com.lorrerio.services.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrerio.UQCService.UQube;
import com.lorrerio.UQCService.UQubeHelper;
import com.lorrerio.UQCService.UQubeStandIn;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.framework.exceptions.UserException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

class LorrerioServiceUQCConnectorTest {

    @Test
    void runsAScriptOnTheUQCServer(@TempDir Path scripts) throws Exception {
        ConfigDefaults.COMPONENT_IN_USE = "DEFAULT";
        ConfigDefaults.isControlServiceAvailable = false;
        Files.writeString(scripts.resolve("greet.js"), "greeting + ', ' + name + '!'");
        Files.writeString(scripts.resolve("broken.js"), "name.noSuchMethod()");

        Properties props = new Properties();
        props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        ORB orb = ORB.init(new String[0], props);
        try {
            POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
            root.the_POAManager().activate();
            String ior = orb.object_to_string(root.servant_to_reference(new UQubeStandIn(scripts.toFile())));
            new Thread(orb::run).start();
            UQube uqube = UQubeHelper.narrow(orb.string_to_object(ior));

            LorrerioServiceUQCConnector connector = new LorrerioServiceUQCConnector();
            assertEquals("Hello, Ada!", connector.performAction("greet",
                    new String[] { "greeting", "name" }, new String[] { "Hello", "Ada" }, uqube));
            UserException ex = assertThrows(UserException.class, () -> connector.performAction("broken",
                    new String[] { "name" }, new String[] { "Ada" }, uqube));
            assertEquals(68000020, ex.getExcId());
        } finally {
            ConfigDefaults.isControlServiceAvailable = true;
            orb.shutdown(false);
        }
    }
}
