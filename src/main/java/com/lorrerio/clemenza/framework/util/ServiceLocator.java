/*
 * Static facade over RMIHelper for binding, looking up, exporting and unexporting RMI objects by
 * name. Lookups through getCachedRemoteObject are kept in a static map keyed by name, so later
 * requests for the same name skip the registry. Binding and lookup failures of any type are
 * rethrown as NamingException carrying only the original message, while export and unexport pass
 * RemoteException through.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.clemenza.framework.container.RMIHelper;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.naming.NamingException;

public class ServiceLocator {
	// initialise object
	private static ServiceLocator objServiceLocator = new ServiceLocator();

	private static HashMap hmRemoteObjCache = new HashMap();

	private ServiceLocator() {

	}

	public static ServiceLocator getInstance() {
		if (objServiceLocator == null) {
			objServiceLocator = new ServiceLocator();
		}
		return objServiceLocator;
	}

	public static Remote getCachedRemoteObject(String jndiName) throws NamingException, IOException {
		Remote remoteIntf = null;

		// The first request for a name looks it up and stores the stub; later requests return the
		// stored stub without checking that it still answers, and nothing here removes entries,
		// even after unbind.
		remoteIntf = (Remote) hmRemoteObjCache.get(jndiName);
		if (remoteIntf == null) {
			remoteIntf = (Remote) lookupRMI(jndiName);
			hmRemoteObjCache.put(jndiName, remoteIntf);
		}
		return remoteIntf;
	}

	public static void rebind(String jndiName, Object obj) throws NamingException, IOException {
		try {
			// The cast is inside the try, so a non-Remote obj also ends as NamingException.
			RMIHelper.rebind(jndiName, (Remote) obj);
		} catch (Exception ex) {
			throw new NamingException(ex.getMessage());
		}
	}

	public static void unbind(String jndiName) throws NamingException, IOException {
		try {
			RMIHelper.unbind(jndiName);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NamingException(ex.getMessage());
		}
	}

	public static void bindObject(String objectId, Object obj) throws NamingException, IOException {
		try {
			RMIHelper.rebind(objectId, (Remote) obj);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NamingException(ex.getMessage());
		}
	}

	public static Object lookupRMI(Object key) throws NamingException, IOException {
		try {
			// A null key throws NullPointerException inside the try and so also surfaces as
			// NamingException.
			return RMIHelper.lookup(key.toString());
		} catch (Exception ex) {

			throw new NamingException(ex.getMessage());
		}

	}

	public static void exportObject(Remote rem) throws RemoteException {
		RMIHelper.exportObject(rem);
	}

	public static void unexportObject(Remote rem) throws RemoteException {
		RMIHelper.unexportObject(rem);
	}
}
