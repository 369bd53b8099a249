/*
 * Sets up a VisiBroker ORB and obtains the control service reference, choosing between the
 * inherited naming-service path and a direct path driven by system and cached properties. The
 * useNamingService flag, fixed at construction, picks the branch in init and getControlService;
 * the direct path needs OSAGENT_PORT and builds the control service IOR from a cached host and
 * port.
 */
package com.lorrerio.clemenza.framework.util.orb;

import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.ControlServiceSystemHelper;
import com.lorrerio.clemenza.framework.common.IORGenerator;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * This class is used to initialize the ORB on top of Visibroker.
 */
class VisibORBHelper extends ORBHelper {
	
	/**
	 * Fixed at construction; each override checks it to defer to ORBHelper or take the
	 * VisiBroker-specific path.
	 */
	private boolean useNamingService;
	
	protected VisibORBHelper(boolean useNamingService) {
		this.useNamingService = useNamingService;
	}

	/**
	 * @see com.lorrerio.clemenza.framework.util.orb.ORBHelper#getORB(java.lang.String[], java.util.Properties)
	 */
	protected ORB getORB(String args[],Properties p) {
		// These two keys make ORB.init load the VisiBroker classes instead of the JDK default ORB.
		p.put("org.omg.CORBA.ORBClass","com.inprise.vbroker.orb.ORB");
		p.put("org.omg.CORBA.ORBSingletonClass","com.inprise.vbroker.orb.ORBSingleton");
		if(!useNamingService) {
			String op = System.getProperty("OSAGENT_PORT");
			// Without a naming service the agent port is mandatory, so a missing property fails
			// before ORB.init runs.
			if (op == null) {
				RuntimeException re = new RuntimeException("If Visibroker is being used : Then must define OSAGENT port example: -DOSAGENT_PORT=52122.");
				throw re;				
			}
			log("OSAGENT_PORT is:" + op);
			// For example, -DOSAGENT_PORT=52122 becomes ORBagentPort "52122".
			p.put("ORBagentPort",op);
		}
		log("Returning VisibORBHelper useNamingService=" + useNamingService);
		return ORB.init(args,p);		
	}
	
	/**
	 * @see com.lorrerio.clemenza.framework.util.orb.ORBHelper#init(java.lang.String[])
	 */
	protected void init(String args[]) {
		if(useNamingService) {
			super.init(args);
		} else {
			// Assigns the inherited orb field directly, with the system properties as ORB
			// settings.
			orb = this.getORB(args,PropertyReader.getSystemProperties());			
		} 
	}
	
	/**
	 * @see com.lorrerio.clemenza.framework.util.orb.ORBHelper#getControlService()
	 */	
	public ControlServiceSystem getControlService() throws UnknownHostException {
		if(useNamingService) {
			return super.getControlService();
		}else {
			final String hostname = LorrerioPropertyLoader.getCachedProperty("SystemProperty","CTRLSERVHOSTNAME");
		    final String port = LorrerioPropertyLoader.getCachedProperty("SystemProperty","CTRLSERVPORT");		    
			// Integer.parseInt throws NumberFormatException if CTRLSERVPORT is missing or not
			// numeric.
			String ctrlServiceIOR = IORGenerator.generateIOR(hostname,Integer.parseInt(port));
			return ControlServiceSystemHelper.narrow(this.stringToObject(ctrlServiceIOR));
		}
	}
	
	/**
	 * this method is used to bind a servant to an ior and to the coresponding field on the proper *Stub.  Visibroker has
	 * its own way of doing this.
	 */	
	private final Object bind(byte[] name,String poaName,Class helperClass) {
		try {			
			// The helper must declare a public static bind(ORB, String, byte[]); invoking on null
			// needs it static, and any failure is printed and yields null.
			final Method method = helperClass.getMethod("bind",new Class[]{ORB.class,String.class,byte[].class});
			return method.invoke(null,new Object[] {orb,poaName,name});
		}catch(Exception ex) {
			ex.printStackTrace();
		}	
		return null;	
	}
}
