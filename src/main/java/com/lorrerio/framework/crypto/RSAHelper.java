package com.lorrerio.framework.crypto;

import com.lorrerio.Framework.publicKey;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ResourceNotAvailableException;
import com.lorrerio.common.exceptions.UserException;
import com.lorrerio.framework.exceptions.CryptoException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Class provides helper functions to handle RSA key pair and
 * get further encrypted or decrypted data
 */
public class RSAHelper {

	/**
	 * Static variable to hold RSA key pair 
	 */
	private static KeyPair keyPair;

	/**
	 * Key pair generation algorithm
	 */
	private static final String KEY_PAIR_GENERATION_ALGORITHM = "RSA";

	/**
	 * Key size in bits
	 */
	private static final int KEY_SIZE = 2048;

	/**
	 * Radix used to convert key components to and from hexadecimal strings.
	 */
	private static final int BASE_HEXADECIMAL = 16;

	/**
	 * Method to generate key pair
	 * 
	 * @return {@code KeyPair}
	 * @throws KeyToolException
	 */
	public static final KeyPair generateRSAKeyPair() throws KeyToolException {

		try {
			KeyPairGenerator kpg = 
				KeyPairGenerator.getInstance(KEY_PAIR_GENERATION_ALGORITHM);
			kpg.initialize(KEY_SIZE);
			// Each call replaces the stored static pair and returns the pair it just made.
			keyPair = kpg.genKeyPair();
		}
		catch (NoSuchAlgorithmException e) {
			throw new KeyToolException("Error generating RSA key pair.", e);
		}

		return keyPair;
	}

	/**
	 * Method returns Private key of the key pair
	 * 
	 * @param keyPair
	 * @return {@code PrivateKey}
	 * @throws KeyToolException
	 */
	public static final PrivateKey getRSAPrivateKey(KeyPair keyPair) throws KeyToolException {

		if(keyPair == null) {

			throw new KeyToolException("Invalid Key pair.");
		}

		return keyPair.getPrivate();
	}

	/**
	 * Method returns Public key of the key pair
	 * 
	 * @param keyPair
	 * @return {@code PublicKey}
	 * @throws KeyToolException
	 */
	public static final PublicKey getRSAPublicKey(KeyPair keyPair) throws KeyToolException {

		if (keyPair == null) {

			throw new KeyToolException("Invalid Key pair.");
		}

		return keyPair.getPublic();
	}

	/*
	 * This method returns RSA public key from the provided modulus and exponent
	 */
	public static final PublicKey getRSAPublicKey(BigInteger modulus, BigInteger exponent) 
	throws NoSuchAlgorithmException, InvalidKeySpecException {

		// Builds an RSA public key from its raw modulus and public exponent.
		RSAPublicKeySpec spec 	= 	new RSAPublicKeySpec(modulus, exponent);
		KeyFactory factory 		= 	KeyFactory.getInstance("RSA");
		PublicKey publicKey 	= 	factory.generatePublic(spec);
		return publicKey;
	}

	/**
	 * Method gets IDL public key from {@code PublicKey}
	 * @param pubKey
	 * @return{@code publicKey}
	 */
	public static final publicKey getIDLPublicKey(PublicKey pubKey) {

		// Works only for RSA keys; any other key type fails this cast.
		RSAPublicKey rsaPublicKey 	=	(RSAPublicKey) pubKey;
		BigInteger modulus	 		= 	rsaPublicKey.getModulus();
		BigInteger exponent 		= 	rsaPublicKey.getPublicExponent();
		// Components become lowercase hex with no prefix, for example exponent 65537 becomes
		// "10001". Whatever reads them back must parse with radix 16.
		publicKey key 				= 	new publicKey(modulus.toString(BASE_HEXADECIMAL), exponent.toString(BASE_HEXADECIMAL));
		return key;
	}


	/**
	 * Get control service public key from the container, encrypt the plain text string and returns encrypted string.
	 * 
	 * @param plainText
	 * @return byte[]
	 * @throws UserException 
	 * @throws ResourceNotAvailableException 
	 * @throws BadInputParamException 
	 * @throws CryptoException 
	 */
	public static final byte[] getDataEncryptedWithPublicKeyOfControlService(String plainText) throws UserException, ResourceNotAvailableException, BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, CryptoException {

		byte[] encryptedBytes 				= null;
		// The control service supplies its modulus and exponent as hex strings, parsed with the
		// same radix that getIDLPublicKey writes.
		publicKey controlServiceKey = ContainerHelper.getControlService().getPublicKey();

		try {
			PublicKey key 	= getRSAPublicKey(new BigInteger(controlServiceKey.RSA_N, BASE_HEXADECIMAL),
					new BigInteger(controlServiceKey.RSA_E, BASE_HEXADECIMAL));

			// No splitting happens here, so the plaintext must fit one RSA block. For a 2048-bit
			// key with PKCS#1 v1.5 padding that is at most 245 bytes.
			encryptedBytes 	= EncryptionHelper.encryptString(plainText, key);
		}
		catch (NoSuchAlgorithmException e) {
			// Both key-building failures share one error code, kept separate from the
			// encryption-failure code.
			throw new CryptoException("Failed to generate RSA public key", e, 23000186);
		} catch (InvalidKeySpecException e) {
			throw new CryptoException("Failed to generate RSA public key", e, 23000186);
		} catch (KeyToolException e) {
			throw new CryptoException("Failed to encrypt plain text string with Control service's public key.", e, 23000187);
		}
		return encryptedBytes;
	}

	/**
	 * Method gets the control service encoded data by encrypting plain text using control service's public key 
	 * and by encoding encrypted data. 
	 * 
	 * @param plainText
	 * @return byte[]
	 * @throws UserException 
	 * @throws ResourceNotAvailableException 
	 * @throws BadInputParamException 
	 * @throws CryptoException 
	 */
	public static final byte[] getControlServiceEncodedData(String plainText) throws UserException, ResourceNotAvailableException, BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, CryptoException {

		byte[] encryptedString 	= getDataEncryptedWithPublicKeyOfControlService(plainText);
		// Encryption must come before encoding, since the control service encodes the ciphertext
		// and not the plain text.
		byte[] encodedString	= ContainerHelper.getControlService().encode(encryptedString);
		return encodedString;
	}

	/**
	 * Method gets the control service decrypted data by sending encrypted data using client's public key 
	 * and decrypt it using client's private key.
	 * 
	 * @param encryptedData
	 * @param privateKey
	 * @param publicKey
	 * @return String
	 * @throws UserException 
	 * @throws ResourceNotAvailableException 
	 * @throws BadInputParamException 
	 * @throws KeyToolException 
	 */

	public static final String getControlServiceDecryptedData(byte[] encryptedData, PrivateKey privateKey, PublicKey publicKey) throws UserException, ResourceNotAvailableException, BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, KeyToolException {

		// The control service returns data encrypted for the given public key, so privateKey must
		// belong to the same pair or decryption fails.
		byte[] dataEncryptedWithClientPublicKey 	= ContainerHelper.getControlService().decrypt(encryptedData, getIDLPublicKey(publicKey));
		String decryptedData						= EncryptionHelper.decryptToString(dataEncryptedWithClientPublicKey, privateKey);
		return decryptedData;
	}

	/**
	 * This method returns RSA private key from private key object.
	 * 
	 * @param privateKey
	 * @return {@code PrivateKey}
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */

	public static final PrivateKey getRSAPrivateKey(com.lorrerio.services.common.dataobjects.PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {

		// Arguments follow the RSAPrivateCrtKeySpec constructor order: modulus, public exponent,
		// private exponent, p, q, the two CRT exponents, then the CRT coefficient.
		RSAPrivateKeySpec spec	=  new RSAPrivateCrtKeySpec(privateKey.getRSA_N(), 
				privateKey.getRSA_E(), 
				privateKey.getRSA_D(), 
				privateKey.getRSA_P(), 
				privateKey.getRSA_Q(), 
				privateKey.getRSA_DP(), 
				privateKey.getRSA_DQ(), 
				privateKey.getRSA_QP());

		KeyFactory factory 		= KeyFactory.getInstance("RSA");
		PrivateKey rsaPrivateKey = factory.generatePrivate(spec);
		return rsaPrivateKey;
	}
}
