package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.ClzRemoteObject;
import com.lorrerio.clemenza.framework.util.LogHelper;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;

/**
 * Registry implementation that keeps its bindings in a local map.
 * Call destroyRegistry at the time of Node shutting down to unbind and unexport all objects.
 */
public class RMIFactory extends ClzRemoteObject implements Registry 
{
	/**
	 * Guarded by this instance's synchronized methods.
	 */
	private final Map bindMap=new HashMap();
	
	private static final String rmiFactoryName = "CLEMENZA_RMI_FACTORY";
	
	/**
	 * Either a real RMI registry or, when RMI connections cannot be accepted, an in-process
	 * RMIFactory holding the factory under rmiFactoryName.
	 */
	private static  Registry lookUpReg = null;
	
	/*
	 * Owned by RMIFactory
	 */
	private static Logger lg = LogHelper.getLogger(RMIFactory.class.getName());
	
	/**
	 * This is RMIFactory object bound in the registry.
	 * 
	 */
	private static Registry localRegistry = null;

	/*
	 * Unbound Objects should be put here for clean shutdown
	 */
	private static WeakHashMap<Remote, String> unboundObjectMap = new WeakHashMap<Remote, String>();
	/**
	 * Default Constructor of the RMIFactory object.
	 * @throws RemoteException
	 */
	private RMIFactory() throws RemoteException
	{
		super();
	}
	
	
	/**
	 * Creates the default local registry on the given port and binds the RMIFactory object to it.
	 * @param port
	 * @param sslEnabled
	 * @param keyStoreLoc
	 * @param keyStorePwd
	 * @param keyStoreStorageType
	 * @param trustStoreLoc
	 * @param trustStorePwd
	 * @return
	 * @throws AlreadyBoundException If the RMIFactory is already bound
	 * @throws RemoteException
	 */
	public static synchronized Registry getFactoryBindRegistry(int port, String sslEnabled, String keyStoreLoc,
			String keyStorePwd, String keyStoreStorageType, String trustStoreLoc, String trustStorePwd) throws RemoteException, AlreadyBoundException
	{
		// Once set, later calls get the same registry regardless of port or SSL arguments.
		if(localRegistry!=null)
			return localRegistry;
		if(lookUpReg == null)
				lookUpReg =createDefaultRegistry(port, sslEnabled,
						keyStoreLoc, keyStorePwd, keyStoreStorageType, trustStoreLoc, trustStorePwd);
		try
		{
			// If a factory is already bound there, it is returned without being recorded in
			// localRegistry.
			return (Registry)lookUpReg.lookup(rmiFactoryName);
		}
		catch(NotBoundException ex)
		{
			// A separate RMIFactory is bound inside lookUpReg; this is the registry callers use
			// for their own bindings.
			localRegistry = new RMIFactory();
			lookUpReg.bind(rmiFactoryName, localRegistry);
			return localRegistry;
		}
	}
	
	/**
	 * Creates a local in-process instance of RMIFactory and binds the RMIFactory object to it.
	 * @return
	 * @throws AlreadyBoundException If the RMIFactory is already bound
	 * @throws RemoteException
	 */
	public static synchronized Registry getLocalBindRegistry() throws RemoteException, AlreadyBoundException
	{
		if(localRegistry!=null)
			return localRegistry;
		if(lookUpReg == null)
				lookUpReg = new RMIFactory();
		try
		{
			return (Registry)lookUpReg.lookup(rmiFactoryName);
		}
		catch(NotBoundException ex)
		{
			localRegistry = new RMIFactory();
			lookUpReg.bind(rmiFactoryName, localRegistry);
			return localRegistry;
		}
	}
	


	/**
	 * Needs lookUpReg to have been set by one of the methods above. A factory rebound here is not
	 * recorded in localRegistry.
	 */
	public static Registry getLocalRegistry() throws RemoteException, NotBoundException
	{
		try
		{
			return (Registry)lookUpReg.lookup(rmiFactoryName);
		}
		catch(NotBoundException ex)
		{
			lookUpReg.rebind(rmiFactoryName, new RMIFactory());
			return (Registry)lookUpReg.lookup(rmiFactoryName);
		}
	}
	

	
	/**
	 * Returns the RMI Factory from the remote registry or creates one if not bound to the registry.
	 * @param host
	 * @param port
	 * @return
	 */
	public static Registry getFactoryRegistry(String host, int port, String isSSLEnabled, String trustLoc, String trustPwd)
	throws RemoteException, NotBoundException
	{
		Registry reg=getDefaultRegistry(host, port,isSSLEnabled,trustLoc,trustPwd);
		try
		{
			return (Registry)reg.lookup(rmiFactoryName);
		}
		catch(NotBoundException ex)
		{
			reg.rebind(rmiFactoryName, new RMIFactory());
			return (Registry)reg.lookup(rmiFactoryName);
		}
	}
	
	/**
	 * Return the RMI Factory from the remote registry or creates one if not bound to the registry.
	 * Host and port are taken from a URL of form rmi://host:port.
	 * @param url
	 * @return
	 */
	public static Registry getFactoryRegistry(String url, String isSSLEnabled, String trustLoc, String trustPwd) throws MalformedURLException, RemoteException, NotBoundException
	{
	    URI tempURL = null;
	    try {
	        tempURL = new URI(url);
        } catch (URISyntaxException ex) {
            
            LogHelper.printErrorTrace(lg, ex);
        }
	    
	    String host = tempURL.getHost();
	    int port = tempURL.getPort();
	    
        return getFactoryRegistry(host, port, isSSLEnabled, trustLoc, trustPwd);
	}
	
	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#rebind(java.lang.String, java.rmi.Remote)
	 */
	public synchronized void rebind(String name, Remote objToBind)
	 {
		// Replaces any existing entry silently, unlike bind. The replaced object is not tracked
		// for unexport.
		bindMap.put(name, objToBind);
	 }

	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#lookup(java.lang.String)
	 */
	public synchronized Remote lookup(String name) throws NotBoundException
	{
		Remote remote = (Remote) bindMap.get(name);
		if(remote == null)
		{
			LogHelper.warn(lg, 24000020, name);
			// getFactory* callers treat this exception as the signal to create and bind a factory.
			throw new NotBoundException();
		}
		return remote;
	}
	
	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#unbind(java.lang.String)
	 */
	public synchronized void unbind(String name) throws NoSuchObjectException
	{
		Remote obj=(Remote)bindMap.remove(name);
		if(obj==null)
			throw new NoSuchObjectException("'"+name+"' was not bound with this registry.");
		// Kept weakly so destroyRegistry can unexport unbound objects without keeping them alive;
		// entries disappear once an object is collected.
		unboundObjectMap.put(obj,name);
	}
	
	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#bind(java.lang.String, java.rmi.Remote)
	 */
	public synchronized void bind(String name, Remote obj) throws RemoteException,
			AlreadyBoundException, AccessException
	{
		if(bindMap.containsKey(name))
			throw new AlreadyBoundException("Entry with name '"+name+"' already exist");
		bindMap.put(name, obj);
	}	

	
	/* (non-Javadoc)
	 * @see java.rmi.registry.Registry#list()
	 */
	public synchronized String[] list() throws RemoteException
	{
		// Returns a copy, so destroyRegistry can unbind while walking it.
		return (String[])bindMap.keySet().toArray(new String[0]);
	}
	
	/**
	 * Creates the local registry on the given port, or a plain RMIFactory if RMI connections cannot be accepted.
	 * @param port
	 * @return
	 */
	private static Registry createDefaultRegistry(int port, String sslEnabled, String keyStoreLoc,
			String keyStorePwd, String keyStoreStorageType, String trustStoreLoc, String trustStorePwd) throws RemoteException
	{	
		// Not listening for RMI connections: keep the registry in-process.
		if(!RMIHelper.canAcceptRMIConnections())
			return new RMIFactory();
		
		try
		{
			Registry registry = null;
			// SSL only for "true" in any case; null or any other value gives a plain registry.
			if(sslEnabled!=null && sslEnabled.equalsIgnoreCase("true"))
			{
				// These are JVM-wide properties and apply to every default SSL socket in the
				// process. They are set before the SSL factories are created. The server factory
				// uses default cipher suites and protocols and requires client authentication.
				System.setProperty("javax.net.ssl.keyStore", keyStoreLoc);
				System.setProperty("javax.net.ssl.keyStorePassword", keyStorePwd);
				System.setProperty("javax.net.ssl.keyStoreType", keyStoreStorageType);
				System.setProperty("javax.net.ssl.trustStore",trustStoreLoc);
				System.setProperty("javax.net.ssl.trustStorePassword",trustStorePwd);
				System.setProperty("javax.net.ssl.trustStoreType","JKS");

				RMIClientSocketFactory rmiClientSocketFactory = new SslRMIClientSocketFactory();
				RMIServerSocketFactory rmiServerSockeyFactory = new SslRMIServerSocketFactory(null,null,true);
				
				registry = LocateRegistry.createRegistry(port,rmiClientSocketFactory,rmiServerSockeyFactory);
			}
			else
			{
				registry = LocateRegistry.createRegistry(port);
			}
			return registry;
		}
		catch(RemoteException remoteException)
		{
			// Logged through log4j's internal logger, then rethrown so the caller sees the
			// failure.
			LogLog.error(""+remoteException.getMessage());
			throw remoteException;
		}
	}
	
	
	/**
	 * Returns the remote registry at the given host and port.
	 * @param host
	 * @param port
	 * @return
	 */
	private static Registry getDefaultRegistry(String host, int port, String isSSLEnabled, String trustLoc, String trustPwd) throws RemoteException
	{	
		// Client side needs only the trust store. Setting it changes the JVM-wide SSL defaults.
		if(isSSLEnabled!=null && isSSLEnabled.equalsIgnoreCase("true"))
		{
			
			System.setProperty("javax.net.ssl.trustStore",trustLoc);
			System.setProperty("javax.net.ssl.trustStorePassword",trustPwd);
			System.setProperty("javax.net.ssl.trustStoreType","JKS");
			
			RMIClientSocketFactory rmiClientSocketFactory = new SslRMIClientSocketFactory();
			Registry registry = LocateRegistry.getRegistry(host, port, rmiClientSocketFactory);
			
			return registry;
		}
		else
		{
			return LocateRegistry.getRegistry(host, port);
		}
	}
	
	/**
	 * Call this method to shutdown the Node. Unbinds all objects from the local registry and, when
	 * RMI connections are accepted, makes a best effort to unexport them, the RMIFactory and the registry.
	 */
	public void destroyRegistry() {
		
		String currObject;
		// Works on the static factory, whichever instance this is called on.
		Registry clemenzaRegistry = localRegistry;
		
		if(clemenzaRegistry == null) {

			LogHelper.debug(lg,"Local registry has not been initialized. No cleanup required.");
			return;
		}
		
		try {
		
			String[] list = clemenzaRegistry.list() ;
		
			for(int i=0 ; i< list.length ; i++) {

				currObject = list[i];

				try {

					// Each unbind moves the object into unboundObjectMap for the unexport pass
					// below.
					clemenzaRegistry.unbind(currObject);
				
				} catch (RemoteException e) {
					
					LogHelper.debug(lg,"Remote Exception when unbinding "+currObject+" Continuing on with other objects.");
					LogHelper.printErrorTrace(lg, e);
				
				} catch (NotBoundException e) {

					LogHelper.debug(lg,"NotBoundException when unbinding "+currObject+" Continuing on with other objects.");
					LogHelper.printDebugTrace(lg, e);
				}	
			}
			
		} catch (RemoteException e) {
				
			LogHelper.debug(lg,"Remote Exception while fetching list of remote objects from rmi regsitry.");
   			LogHelper.printErrorTrace(lg, e);
   			
   			// Returns without unexporting anything and leaves lookUpReg set.
   			return;
		}
		
		// Objects are only exported when RMI connections are accepted.
		if(RMIHelper.canAcceptRMIConnections()) {
			
			Set<Entry<Remote,String>> unboundList = unboundObjectMap.entrySet();
            for (Iterator<Entry<Remote,String>> currEntryIter = unboundList.iterator(); currEntryIter.hasNext();) {
                Entry<Remote,String> currEntry = currEntryIter.next();
            try {
               
               // Force is true, so the object is unexported even with calls in progress.
               UnicastRemoteObject.unexportObject(currEntry.getKey(),true);
               
           } catch(NoSuchObjectException e) {
               
               /*
                * Since origin of the unbinding can bind the object elsewhere after unbinding
                * from this registry, at the time of destroy registry it might not be the same
                * object which we are trying to unexport.
                */
               
           }
			}

			try {

				// The factory entry is removed first, then the factory object itself is
				// unexported.
				lookUpReg.unbind(rmiFactoryName);
				
				UnicastRemoteObject.unexportObject(clemenzaRegistry, true);
			
			} catch (RemoteException e) {
				
				LogHelper.debug(lg,"Remote Exception when unbinding clemenza RMI Registry.");
				LogHelper.printErrorTrace(lg, e);
			
			} catch (NotBoundException e) {

				LogHelper.debug(lg,"Remote Exception when unbinding clemenza RMI Registry.");
				LogHelper.printDebugTrace(lg, e);
			}
			
			try {
				
				UnicastRemoteObject.unexportObject(lookUpReg, true);
			
			} catch (RemoteException e) {

				LogHelper.debug(lg,"RemoteException while unexporting the RMI Registry.");
				LogHelper.printErrorTrace(lg, e);
			
			}
		}
		lookUpReg = null;
	}
}
