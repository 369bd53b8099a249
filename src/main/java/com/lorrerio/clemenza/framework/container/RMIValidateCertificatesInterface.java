/*
 * Remote contract for swapping identity information between client and server, and for fetching a
 * server object by bind name once the client's identity is checked.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Control.IdentityInfo;
import com.lorrerio.framework.crypto.KeyToolException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * Implemented for Validating Certificates of 
 * Server and Client
 *
 */
public interface RMIValidateCertificatesInterface extends Remote {
	
	/**
	 * The implementation derives the server identity from the client's identity.
	 */
	public IdentityInfo getServerIdentityInfo(IdentityInfo clientIdentityInfo) 
	throws RemoteException, KeyToolException, IOException, ParserConfigurationException, SAXException;
	
	/**
	 * Returns null if nothing is mapped under bindName.
	 */
	public Remote getRemoteObjectFromServer(IdentityInfo clientIdentityInfo,
			String bindName) 
			throws RemoteException,IOException, ParserConfigurationException, SAXException, KeyToolException;
	
	

}
