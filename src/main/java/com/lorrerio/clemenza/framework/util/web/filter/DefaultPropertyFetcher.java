/*
 * Answers property lookups by delegating straight to PropertyReader, and decrypts encrypted values
 * with RSAHelper. Exceptions from that library's common package are converted into the framework's
 * own types, so callers only see the declared exceptions.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.crypto.KeyToolException;
import com.lorrerio.framework.crypto.RSAHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.security.KeyPair;

/**
 * Implementation of {@code PropertyFetcher} which
 * uses {@code PropertyReader} to get property value
 * directly and uses {@code RSAHelper} to decrypt the
 * encrypted property value.
 *
 */
public class DefaultPropertyFetcher implements PropertyFetcher{
    @Override
    public String[] getMultiValuePropertyForContainer(String propertyName) throws UserException, 
            BadInputParamException, ResourceNotAvailableException {
        // Returns the multi-value "KeyStore" container property exactly as PropertyReader gives
        // it, null included.
        String[] keyStore = PropertyReader.getMultiValuePropertyForContainer("KeyStore");
        return keyStore; 
    }

    @Override
    public String getAuthenticationProperty(String propertyName) throws UserException,
            BadInputParamException, ResourceNotAvailableException {
        return  PropertyReader.getAuthenticationPropertyValue(propertyName);
    }

    @Override
    public String getGlobalProperty(String propertyName) throws UserException, 
            BadInputParamException, ResourceNotAvailableException {
        // Global properties are looked up with an empty first argument to PropertyReader.
        return PropertyReader.getPropertyValue("", propertyName);
    }
    
    /**
     * This {@code getDecryptedPropertyValue(String propertyName , String encryptedPropertyValue)} obtains
     * public and private key pair generated from RSAHelper.generateRSAKeyPair() 
     * and decrypts the encrypted property value using RSAHelper.getControlServiceDecryptedData(byte[] encryptedData, PrivateKey key, PublicKey publicKey)
     * 
     */
    @Override
    public String getDecryptedPropertyValue(String propertyName , String encryptedPropertyValue)
    		throws UserException, BadInputParamException, ResourceNotAvailableException {
    	String decryptedPropertyValue;
    	try {
            // A key pair is requested from RSAHelper on each call. Both halves are passed along
            // with the encrypted text's bytes in the platform default encoding.
            KeyPair keyPair = RSAHelper.generateRSAKeyPair();
    		decryptedPropertyValue = RSAHelper.getControlServiceDecryptedData(encryptedPropertyValue.getBytes(), keyPair.getPrivate(), keyPair.getPublic());
    	} catch (com.lorrerio.common.exceptions.UserException ex) {
    		// Each common-package exception is converted to the framework type of the same name
    		// and rethrown, so no common-package type escapes this method.
    		UserException e = ExceptionConversionHelper.convertToJavaException(ex);
            throw e;    		
    	} catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
    		ResourceNotAvailableException e = ExceptionConversionHelper.convertToJavaException(ex);
            throw e;
    	} catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
    		BadInputParamException e = ExceptionConversionHelper.convertToJavaException(ex);
            throw e;
    	} catch (KeyToolException ex) {
    		// Key tool failures become a UserException that carries the property name as its
    		// message argument.
    		throw new UserException(ex, 23000249,new Object[]{propertyName});
    	}
        return decryptedPropertyValue; 
    }
}
