/*
 * Selects the ORB implementation by putting the standard ORBClass and ORBSingletonClass keys into
 * the supplied properties, which it changes in place, before ORB.init reads them.
 */
package com.lorrerio.clemenza.framework.util.orb;

import java.util.Properties;

import org.omg.CORBA.ORB;

class OrbacusORBHelper extends ORBHelper {
    protected ORB getORB(String[] args, Properties prop) {
        prop.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
        prop.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
        log("Returning ORbacusORBHelper");
        return ORB.init(args, prop);
    }
}
