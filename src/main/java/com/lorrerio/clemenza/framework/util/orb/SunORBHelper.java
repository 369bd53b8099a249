/*
 * Creates the runtime's default ORB from the arguments alone, ignoring the supplied properties.
 */
package com.lorrerio.clemenza.framework.util.orb;

import java.util.Properties;

import org.omg.CORBA.ORB;

public class SunORBHelper extends ORBHelper {
	
	protected ORB getORB(String[] args, Properties prop) {
		return ORB.init(args, null);
	}
		
}
