/*
 * Server side of a certificate-based handshake built on SecurityInfoManager's trusted-certificate
 * map and own key. authenticate checks a client's signature over its identity and dynamic token
 * against the certificate mapped to that identity, requires the token to end with the fixed token,
 * then replies with a response token encrypted to the client's public key and signed with the
 * server's private key. getIdentityInfo builds the same reply without these checks, and
 * createEncryptedDataResponse encrypts and signs payload data for a known client.
 */
package com.lorrerio.framework.crypto;

import com.lorrerio.Framework.Control.DataResponse;
import com.lorrerio.Framework.Control.IdentityInfo;
import com.lorrerio.common.exceptions.UserException;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ServerSecurityManager extends SecurityInfoManager {
    
    public ServerSecurityManager(InputStream securityInfo) throws ParserConfigurationException,IOException,SAXException,KeyToolException
    {
        // The superclass constructor runs init, so the maps and keys are loaded before any method
        // here can be called.
        super(securityInfo);
    }

    public ServerSecurityManager(String securityInfoFile) throws 
            ParserConfigurationException,IOException,SAXException,KeyToolException
    {
        super(securityInfoFile);
    }
    
    /**
     * This method is used to validate the true identity of the client by
     * validating the dn which was used to sign the params with that of
     * the private corresponding to the public certificate whose dn is provided.
     *
     * @param clientIdentityInfo
     * @throws KeyToolException
     */
    public IdentityInfo authenticate(IdentityInfo clientIdentityInfo) 
        throws KeyToolException
    {
        try {
        	// The client must have signed exactly these bytes: its identity string in the platform
        	// default charset followed by its dynamic token.
        	byte[] paramBytes = EncryptionHelper.concatByteArrays(clientIdentityInfo.identity.getBytes(),
		                											clientIdentityInfo.dynamicToken);
        PublicKey pubKey = getPublicKey(clientIdentityInfo.identity);
        if(pubKey == null)
            throw new KeyToolException("Unauthorized client, no certificate found for dn ="+clientIdentityInfo.identity);
        boolean verifySign = EncryptionHelper.verify(pubKey, paramBytes,
        		 clientIdentityInfo.signature);
        if(!verifySign)
            throw new KeyToolException("Unauthorized client, certificate Authentication failed.");
        
        // Checked after verification, so the fixed suffix is covered by the client's signature.
        if(!EncryptionHelper.endsWith(clientIdentityInfo.dynamicToken, getFixedToken())){
            throw new KeyToolException("Authentication failed! Mismatch between params and signature!");
        }
        // The reply derives from the client's token plus a random component; encrypting it with
        // the client's public key means only the holder of the matching private key can read it,
        // while the signature covers the server DN bytes followed by the unencrypted response.
        byte[] response = EncryptionHelper.addRandomComponent(clientIdentityInfo.dynamicToken);
        byte[] serverToken =  EncryptionHelper.encrypt(response, pubKey);
        String serverDN = getDN();
        byte[] resParamBytes = EncryptionHelper.concatByteArrays(serverDN.getBytes(),
        														response);
        byte[] paramSignature = EncryptionHelper.sign(this.getPrvKey(), resParamBytes);
        return new IdentityInfo(serverDN, serverToken, paramSignature);
	        }catch(KeyToolException ex){
	            // Only the text of the caught exception is carried into the new message; it is not
	            // attached as the cause.
	            throw new KeyToolException("Problem in authentication "+ex+"!");
	        }
    }
    
    /**
     * This method is used to provide the IdentityInfo object to the Client. This method is used to not checking
     * the authentication and authorization.
     * @param clientIdentityInfo
     * @return identityInfo
     * @throws KeyToolException
     */
    public IdentityInfo getIdentityInfo(IdentityInfo clientIdentityInfo) 
    throws KeyToolException
    {
    	try {
    		// Unlike authenticate, there is no null check here, so an identity with no mapped
    		// certificate passes a null key on to encrypt.
    		PublicKey pubKey = getPublicKey(clientIdentityInfo.identity);
			byte[] response = EncryptionHelper.addRandomComponent(clientIdentityInfo.dynamicToken);
            byte[] serverToken =  EncryptionHelper.encrypt(response, pubKey);
            String serverDN = getDN();
            byte[] resParamBytes = EncryptionHelper.concatByteArrays(serverDN.getBytes(),
            														response);
            byte[] paramSignature = EncryptionHelper.sign(this.getPrvKey(), resParamBytes);
            return new IdentityInfo(serverDN, serverToken, paramSignature);
		} catch (KeyToolException ex) {
			throw new KeyToolException("Problem in creating IdentityInfo"+ex+"!");
		}
    	
    }
    
    public DataResponse 
    		createEncryptedDataResponse(IdentityInfo clientIdentity, 
    						IdentityInfo serverIdentityInfo, 
    						byte[] data)
    	throws UserException,KeyToolException
    {
    	try{
    	    Key pubKey = getPublicKey(clientIdentity.identity);
            if(pubKey == null)
                throw new KeyToolException("Unauthorized client, no certificate found for dn ="+clientIdentity.identity);
            // The signature is made over the plaintext data, not over the encrypted parts, so a
            // receiver has to decrypt before it can verify.
            byte[][] encData = EncryptionHelper.breakEncrypt(data, pubKey);
    	    byte[] dataSignature = EncryptionHelper.sign(this.getPrvKey(), data);
    	    return new DataResponse(serverIdentityInfo, encData, dataSignature);
    	}catch(KeyToolException ex){
    		throw new KeyToolException("Problem in providing requested interface:"+ex+"!");
    	}
    }
    
    /**
     * Wraps a token so that equals and hashCode compare array contents rather than array identity,
     * which lets tokens act as keys in hash-based collections.
     */
    private static class TokenHolder{
        private byte[] token;
        TokenHolder(byte[] token){
            this.token = token;
        }
        @Override
        public boolean equals(Object obj){
            return (obj instanceof TokenHolder && Arrays.equals(token,((TokenHolder)obj).token));
        }
        
        @Override
        public int hashCode(){
            return Arrays.hashCode(token);
        }
    }

}
