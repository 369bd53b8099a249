/*
 * Client side of a mutual signature handshake built on SecurityInfoManager's key material.
 * createIdentityInfo signs the client's DN together with a fresh token, and validateServerIdentity
 * checks the server's reply against that same token. The IdentityInfo returned by
 * createIdentityInfo must be kept and passed back as clientIdentityInfo.
 */
package com.lorrerio.framework.crypto;

import com.lorrerio.Framework.Control.IdentityInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ClientSecurityManager extends SecurityInfoManager {

	public ClientSecurityManager(final InputStream securityInfo) throws ParserConfigurationException, IOException, SAXException, KeyToolException {
		super(securityInfo);
	}

	public ClientSecurityManager(String securityInfoFile) throws ParserConfigurationException, IOException, SAXException, KeyToolException {
		super(securityInfoFile);
	}

	public IdentityInfo createIdentityInfo() throws KeyToolException {
		final PrivateKey prvKey = getPrvKey();
		// A random part is added to the fixed token so each identity differs. The signature covers
		// the DN bytes followed by this token.
		final byte[] clientToken = EncryptionHelper.addRandomComponent(getFixedToken());
		// getBytes uses the platform default charset, so both peers must encode the DN the same
		// way for the signature to verify.
		final byte[] paramBytes = EncryptionHelper.concatByteArrays(getDN().getBytes(), clientToken);
		final byte[] paramSignature = EncryptionHelper.sign(prvKey, paramBytes);
		return new IdentityInfo(getDN(), clientToken, paramSignature);
	}

	public void validateServerIdentity(IdentityInfo clientIdentityInfo, IdentityInfo serverIdentityInfo) throws KeyToolException {
		final PublicKey pubKey = getPublicKey(serverIdentityInfo.identity);
		if (pubKey == null) {
			throw new KeyToolException("Unauthorized server, no certificate found for dn '"+serverIdentityInfo.identity+"'." );
		}
		// The server's token is decrypted with the client's private key. The signature is then
		// checked over the server DN bytes followed by that plain token.
		final byte[] serverToken = EncryptionHelper.decrypt(serverIdentityInfo.dynamicToken, getPrvKey());
		final byte[] paramBytes = EncryptionHelper.concatByteArrays(serverIdentityInfo.identity.getBytes(), serverToken);
		final boolean verifySign = EncryptionHelper.verify(pubKey, paramBytes, serverIdentityInfo.signature);
		// The decrypted server token must end with the token this client sent, which ties the
		// reply to this request. This runs before the signature result is acted on, so a mismatch
		// reports "Unauthorised server!" even when the signature also fails.
		if (!EncryptionHelper.endsWith(serverToken, clientIdentityInfo.dynamicToken)) {
			throw new KeyToolException("Unauthorised server!");
		}
		if (!verifySign) {
			throw new KeyToolException("Unauthorized server, certificate Authentication failed.");
		}
	}

}
