package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Control.IdentityInfo;
import com.lorrerio.framework.crypto.KeyToolException;
import com.lorrerio.framework.crypto.ServerSecurityManager;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements the Validation between the certificates of the 
 * client and server
 * 
 */
public class RMIValidateCertificatesImpl implements
		RMIValidateCertificatesInterface {
	
	/**
	 * Holds the Map of remote objects bound to this server
	 */
	private static Map<String,Remote> ObjectsMap = new HashMap<String,Remote>();
	
	/**
	 * Info to be used in Certificate Validation  
	 */
	private static ServerSecurityManager secInfoManager;
	
	static {
		// Loaded once when the class initializes. A failure here makes the class unusable, and
		// first use raises ExceptionInInitializerError.
		try {
			secInfoManager = new ServerSecurityManager("/CertificateInfo.xml");
		} catch (Exception e) {
			// This is a fatal error
			throw new RuntimeException("Parse error in file CertificateInfo.xml.", e);
		}
		
	}
	

	public static void setMap(Map<String,Remote> remoteObjectsMap)
	{
		// Replaces the shared map for every instance; the map passed in is kept and used as is.
		ObjectsMap = remoteObjectsMap;
	}
	
	@Override
	public Remote getRemoteObjectFromServer(
			IdentityInfo clientIdentityInfo,
			String bindName) 
			throws RemoteException, IOException, ParserConfigurationException, SAXException, KeyToolException{
		// The lookup is reached only if authenticate returns normally. An unknown bind name yields
		// null.
		secInfoManager.authenticate(clientIdentityInfo);
		
		// If the client is authenticated only the remote object would be returned.
		return ObjectsMap.get(bindName);
		
	}
	@Override
	public IdentityInfo getServerIdentityInfo(IdentityInfo clientIdentityInfo)
		throws RemoteException, KeyToolException, IOException, ParserConfigurationException, SAXException {
		
		IdentityInfo serverIdentityInfo = secInfoManager.getIdentityInfo(clientIdentityInfo);
		return serverIdentityInfo;
	}
}
