/*
 * Fetches a Control Service object reference from a portal through the authenticated handshake. It
 * sends a signed client identity, validates the server's reply and role, then decrypts the signed
 * IOR and checks its signature. Every failed step throws, so a returned string has passed every
 * check.
 */
package com.lorrerio.framework.crypto;

import com.lorrerio.Framework.Control.DataResponse;
import com.lorrerio.Framework.Control.IdentityInfo;
import com.lorrerio.Framework.ControlServiceAdmin;
import com.lorrerio.Framework.ControlServiceInfo;
import com.lorrerio.Framework.ControlServicePortal;
import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ResourceNotAvailableException;
import com.lorrerio.common.exceptions.UserException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ControlServiceClientSecurityManager extends ClientSecurityManager {

	public ControlServiceClientSecurityManager(String securityInfoFile) throws ParserConfigurationException, IOException, SAXException, KeyToolException {
		super(securityInfoFile);
	}

	public ControlServiceClientSecurityManager(final InputStream securityInfo) throws ParserConfigurationException, IOException, SAXException, KeyToolException {
		super(securityInfo);
	}

	public String getAuthenticatedServerIOR(ControlServicePortal gateway, Class interfaceClass) throws UserException, ResourceNotAvailableException, BadInputParamException, KeyToolException {
		final IdentityInfo clientIdentity = createIdentityInfo();
		final DataResponse response;
		// Matching is by exact Class identity, so any other class, subtypes included, falls
		// through to the RuntimeException.
		if (interfaceClass == ControlServiceSystem.class) {
			response = gateway.getControlServiceSystemInterfaceWithAuthentication(clientIdentity);
		} else if (interfaceClass == ControlServiceAdmin.class) {
			response = gateway.getControlServiceAdminInterfaceWithAuthentication(clientIdentity);
		} else if (interfaceClass == ControlServiceInfo.class) {
			response = gateway.getControlServiceInfoInterfaceWithAuthentication(clientIdentity);
		} else {
			throw new RuntimeException("Cannot find method to get interface of type ");
		}
		// Identity and role are checked before the payload is touched. The server DN must hold the
		// "ControlService" role.
		validateServerIdentity(clientIdentity, response.serverIdentity);
		validateRole(response.serverIdentity.identity, "ControlService");
		// The payload is decrypted with the client's private key. Its signature is then checked
		// with the public key of the server DN validated above.
		final byte[] iorBytes = EncryptionHelper.breakDecrypt(response.encryptedData, getPrvKey());
		if (!EncryptionHelper.verify(getPublicKey(response.serverIdentity.identity), iorBytes, response.dataSignature)) {
			throw new KeyToolException("Unauthorized server, data signature verification failed.");
		}
		// Builds the IOR string using the platform default charset.
		return new String(iorBytes);
	}

}
