package com.lorrerio.clemenza.framework.util.orb;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Forces the JacORB ORB classes through the standard ORB.init property keys, overriding any set
 * in setVars.
 */
class JacorbORBHelper extends ORBHelper {
    protected ORB getORB(String[] args, Properties prop) {
        prop.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        prop.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        log("Returning JacorbORBHelper");
        return ORB.init(args, prop);
    }
}
