/*
 * Obtains an ORB that the hosting environment already provides, through a JNDI lookup of
 * java:comp/ORB, instead of creating one. If the lookup or the narrowing fails, it logs the
 * failure and returns null. Because this ORB is not owned here, destroy leaves it running.
 */
package com.lorrerio.clemenza.framework.util.orb;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.helpers.LogLog;
import org.omg.CORBA.ORB;

public class IBMORBHelper extends ORBHelper {

	protected ORB getORB(String[] args, Properties prop) {
		ORB orb = null;
		log("Start : Retrieve IBM ORB using JNDI approach");
		try {
			Context ctx = new InitialContext();         
			orb = (ORB) PortableRemoteObject.narrow(ctx.lookup("java:comp/ORB"), org.omg.CORBA.ORB.class);
		}
		catch(Exception e){
			log("got exception while retrieving IBM ORB using JNDI approach");
			e.printStackTrace();
		}
		log("End : Retrieve IBM ORB using JNDI approach");
		return orb;
	}
	
	/**
	 * Deactivates only the two servants recorded by getRemoteContainerControl and
	 * getRemoteContainer on the root POA, then drops the ORB reference. If the first deactivation
	 * throws, the second is skipped and only a warning is logged.
	 */
	public void destroy() {
		System.out.println("Start: Deactivate servant references");
		// Deactivate the servants instead of shutting down the ORB.
		try {
			getRootPOA().deactivate_object(getRootPOA().servant_to_id(remoteContainerControl));
			getRootPOA().deactivate_object(getRootPOA().servant_to_id(remoteContainer));
		} catch (Exception ex) {
			LogLog.warn("Exception while deactivate servant refernces.");
			LogLog.warn("Stacktrace", ex);
		}
		orb = null;
		System.out.println("End: Deactivate servant references");
	}
}
