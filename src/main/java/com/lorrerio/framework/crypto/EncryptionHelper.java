/*
 * Wraps JCA calls for loading certificates, keystores and PKCS#8 or X.509-encoded keys, for RSA
 * encryption and decryption, hashing, and MD5-with-RSA signing, turning checked security
 * exceptions into KeyToolException. Overloads that take a path read their input through readFile
 * or getInputStream, which try the file system first and then the classpath, and then delegate to
 * the byte-array or stream versions. Large payloads go through breakEncrypt, which splits data
 * into chunks that one RSA block can hold, and breakDecrypt, which joins the decrypted chunks in
 * order. custSign and custVerify build the signed block by hand from signPaddingBytes and an MD5
 * digest instead of using Signature. All methods are static and share no mutable state.
 */
package com.lorrerio.framework.crypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class EncryptionHelper {

	private static final String fixedToken = "Lorrerio";

	/**
	 * Fixed 18-byte prefix placed before the 16-byte MD5 digest in custSign and custVerify; both
	 * methods must use the same bytes or every verification fails.
	 */
	private static final byte[] signPaddingBytes = { 0x30, 0x20, 0x30, 0x0c,
			0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
			0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 };

	/**
	 * Parses the encrypted PKCS#8 structure, derives a password-based key from passPhrase and
	 * returns the decrypted bytes, which are plain PKCS#8 DER ready for PKCS8EncodedKeySpec. The
	 * algorithmName argument is replaced by the name read from the structure. Each checked failure
	 * is rethrown as KeyToolException with the cause attached.
	 */
	private static byte[] decryptPKCS8PrivateKey(String algorithmName,
			char[] passPhrase, byte[] privatePKCS8) throws KeyToolException {
		try {
			EncryptedPrivateKeyInfo encryptPrivateKeyInfo = new EncryptedPrivateKeyInfo(
					privatePKCS8);
			AlgorithmParameters algParams = encryptPrivateKeyInfo
					.getAlgParameters();
			algorithmName = encryptPrivateKeyInfo.getAlgName();
			// For PBES2 the scheme name alone does not pick the cipher, so the parameters' string
			// form becomes the name for both SecretKeyFactory and Cipher; with null parameters the
			// name from the structure is kept.
			if (("PBES2".equals(algorithmName) || "1.2.840.113549.1.5.13".equals(algorithmName))
					&& algParams != null) {
				algorithmName = algParams.toString();
			}
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(algorithmName);
			PBEKeySpec spec = new PBEKeySpec(passPhrase);
			SecretKey secretKey;

			secretKey = keyFactory.generateSecret(spec);

			Cipher cipher = Cipher.getInstance(algorithmName);
			// algParams carries the salt and iteration count stored in the structure, so the
			// cipher derives the same key material that was used when the key was encrypted.
			cipher.init(Cipher.DECRYPT_MODE, secretKey, algParams);
			return cipher.doFinal(encryptPrivateKeyInfo.getEncryptedData());

		} catch (IllegalBlockSizeException ex) {
			throw new KeyToolException(
					"Failed to decrypt PKCS8 private key while fetching private key from certificate.", ex);
		} catch (BadPaddingException ex) {
			throw new KeyToolException(
					"Failed to decrypt PKCS8 private key while fetching private key from certificate.", ex);
		} catch (InvalidKeyException ex) {
			throw new KeyToolException(
					"Given key is inappropriate for initializing cipher.", ex);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new KeyToolException(
					"Failed to decrypt PKCS8 private key while fetching private key from certificate.", ex);
		} catch (IOException ex) {
			throw new KeyToolException(
					"Failed to decrypt PKCS8 private key while fetching private key from certificate.", ex);
		} catch (NoSuchPaddingException ex) {
			throw new KeyToolException(
					"Failed to decrypt PKCS8 private key while fetching private key from certificate.", ex);		
		} catch (InvalidKeySpecException ex) {
			throw new KeyToolException(
					"Given key is inappropriate for initializing cipher.", ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException(
					"Failed to decrypt PKCS8 private key while fetching private key from certificate.", ex);
		}
		
	}

	/**
	 * Reads one certificate from the stream; the stream is not closed here, so the caller keeps
	 * ownership of it.
	 */
	public static X509Certificate getX509Certificate(InputStream is)
			throws KeyToolException {
		try {
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			return (X509Certificate) fact.generateCertificate(is);
		} catch (CertificateException ex) {
			throw new KeyToolException("Invalid certificate type.", ex);
		}
	}

	/**
	 * Loads a keystore of the given type from its serialized bytes. The password is used for the
	 * integrity check, so a wrong password surfaces as IOException and is reported with that hint.
	 */
	public static KeyStore getKeystore(byte[] publicKeyBytes, char[] password,
			String type) throws KeyToolException {
		try {
			KeyStore keyStore = KeyStore.getInstance(type);
				ByteArrayInputStream in = new ByteArrayInputStream(
						publicKeyBytes);
			keyStore.load(in, password);
			return keyStore;
		} catch (IOException ex) {
			throw new KeyToolException("Could not access keystore. Make sure the given password is correct.",ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException("Could not initialize key store.", ex);
		} catch (CertificateException ex) {
			throw new KeyToolException(
					"Could not load certificates from the keystore.", ex);
		} catch (KeyStoreException ex) {
			throw new KeyToolException("Could not initialize key store.", ex);
		}
	}
	
	/**
	 * Reads the whole keystore file, from disk or the classpath, into memory before delegating.
	 */
	public static KeyStore getKeystore(String filePath, char[] password,
			String type) throws KeyToolException,IOException {
		return getKeystore(readFile(filePath), password, type);
	}

	public static X509Certificate getX509CertificateFromKeystore(
			byte[] publicKeyBytes, char[] password, String alias, String type) throws IOException, KeyToolException {
		// KeyStore.getCertificate returns null for an unknown alias, so callers get null rather
		// than an exception; a certificate that is not X.509 fails the cast with
		// ClassCastException.
		KeyStore keyStore = getKeystore(publicKeyBytes, password, type);
		try {
			return (X509Certificate) keyStore.getCertificate(alias);
		} catch (KeyStoreException ex) {
			throw new KeyToolException("Uninitialized keystore.");
		}
	}

	/**
	 * The same password unlocks both the store and the key entry. An unknown alias makes getKey
	 * return null; the known aliases are then printed to standard output before KeyToolException
	 * is thrown.
	 */
	public static PrivateKey getPrivateKeyFromKeystore(byte[] privateKeyBytes,
			char[] password, String alias, String type)
			throws KeyToolException {
		KeyStore keyStore = getKeystore(privateKeyBytes, password, type);
		try {
			Key key = keyStore.getKey(alias, password);
			if(key == null){
				System.out.println("Cannot find given alias, below is list of alias");
				for (Enumeration<String> aliases = keyStore.aliases();aliases.hasMoreElements();) {
					System.out.println(aliases.nextElement());
				}
				throw new KeyToolException("Cannot find given alias. Please specify proper alias.");
			}
			// A secret-key entry under the alias fails this cast with ClassCastException, which is
			// not wrapped.
			return (PrivateKey) key;
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException("Could not initialize key store.", ex);
		} catch (UnrecoverableKeyException ex) {
			throw new KeyToolException("Failed to recover key from keystore.",
					ex);
		} catch (KeyStoreException e) {
			throw new KeyToolException("Uninitialized keystore");
		}
	}

	/**
	 * The algorithm hint passed to decryptPKCS8PrivateKey is replaced there by the name stored in
	 * the key. The decrypted bytes are tried as RSA first and, on InvalidKeySpecException, as DSA;
	 * when both fail, the KeyToolException carries no cause.
	 */
	public static PrivateKey getPrivateKey_PKCS8(byte[] privateKey,
			char[] password) throws KeyToolException {
		byte[] decryptedKey = decryptPKCS8PrivateKey("PBEWithMD5AndDES",
				password, privateKey);

		PKCS8EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(decryptedKey);
		try {
			KeyFactory privateKeyFactory = KeyFactory.getInstance("RSA");
			return privateKeyFactory.generatePrivate(pkcs8Spec);
		} catch (InvalidKeySpecException ex) {
			try {
				System.out.println("RSA failed! It might be DSA key!");
				KeyFactory privateKeyFactory = KeyFactory.getInstance("DSA");
				return privateKeyFactory.generatePrivate(pkcs8Spec);
			} catch (InvalidKeySpecException ex1) {
				throw new KeyToolException(
						"Failed to fetch private key from PKCS8 certificate.");
			} catch (NoSuchAlgorithmException ex1) {
				throw new KeyToolException(
						"Failed to fetch private key from PKCS8 certificate.");
			}
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException(
					"Failed to fetch private key from PKCS8 certificate.");
		}
	}

	/**
	 * Builds an RSA public key from X.509 SubjectPublicKeyInfo bytes; a key of another algorithm
	 * fails with KeyToolException.
	 */
	public static PublicKey getX509EncodedPublicKey(byte[] encodedKey)
			throws KeyToolException {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(keySpec);
		} catch (InvalidKeySpecException ex) {
			throw new KeyToolException(
					"Failed to fetch public key from X509Certificate.");
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException(
					"Failed to fetch public key from X509Certificate.");
		}
	}
	
	/**
	 * The key's algorithm picks the cipher, so an RSA key gets the provider's default mode and
	 * padding. The result comes from doFinal; with an RSA key, update only buffers the input. Data
	 * longer than one block holds, such as over 245 bytes for a 2048-bit key with PKCS#1 v1.5
	 * padding, raises IllegalBlockSizeException, which breakEncrypt avoids by chunking.
	 */
	public static byte[] encrypt(byte[] data, Key key) throws KeyToolException {
		try{
			Cipher pkCipher = Cipher.getInstance(key.getAlgorithm());
			pkCipher.init(Cipher.ENCRYPT_MODE, key);
			pkCipher.update(data);
			return pkCipher.doFinal();		
		} catch (IllegalBlockSizeException ex) {
			throw new KeyToolException(
					"Failed to encrypt data with given key.", ex);
		} catch (BadPaddingException ex) {
			throw new KeyToolException(
					"Failed to encrypt data with given key.", ex);
		} catch (InvalidKeyException ex) {
			throw new KeyToolException(
					"Given key is inappropriate for initializing cipher.", ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException(
					"Failed to encrypt data with given key.", ex);
		} catch (NoSuchPaddingException ex) {
			throw new KeyToolException(
					"Failed to encrypt data with given key.", ex);		
		}
	}
	
	/**
	 * Mirrors encrypt: the key's algorithm picks the cipher, and a ciphertext that does not match
	 * the key fails in doFinal, reported as KeyToolException.
	 */
	public static byte[] decrypt(byte[] data, Key key) throws KeyToolException {
		try{
			Cipher pkCipher = Cipher.getInstance(key.getAlgorithm());
			pkCipher.init(Cipher.DECRYPT_MODE, key);
			pkCipher.update(data);
			return pkCipher.doFinal();		
		} catch (IllegalBlockSizeException ex) {
			throw new KeyToolException("Failed to decrypt data with given key.", ex);
		} catch (BadPaddingException ex) {
			throw new KeyToolException("Failed to decrypt data with given key.", ex);
		} catch (InvalidKeyException ex) {
			throw new KeyToolException("Given key is inappropriate for initializing cipher.", ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException("Failed to decrypt data with given key.", ex);
		} catch (NoSuchPaddingException ex) {
			throw new KeyToolException("Failed to decrypt data with given key.", ex);		
		}
	}
	
	/**
	 * algoName is any MessageDigest name such as MD5 or SHA-256; an unknown name becomes
	 * KeyToolException.
	 */
	public static byte[] getHash(byte[] data, String algoName) throws KeyToolException {
		try{
			MessageDigest hashCreator = MessageDigest.getInstance(algoName);
			hashCreator.update(data);
			return hashCreator.digest();
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException("Failed to provide hash using given bytes.", ex);
		}
	}
	
	public static String getHash(String data, String algoName) throws KeyToolException {
		// The text is encoded with the platform default charset. The digest is mapped one byte per
		// char through ISO-8859-1, so every byte from 0 to 255 survives and getBytes(ISO_8859_1)
		// gives back the exact digest.
		return new String(getHash(data.getBytes(),algoName), StandardCharsets.ISO_8859_1);
	}
	
	public static PublicKey getPublicKeyFromCert(InputStream is) throws KeyToolException{
		return getX509Certificate(is).getPublicKey();
	}
	
	public static X509Certificate getX509CertificateFromKeystore(
			String publicKeyFile, char[] password, String alias, String type) throws IOException, KeyToolException {
		return getX509CertificateFromKeystore(readFile(publicKeyFile), password, alias, type);
	}
	
	public static PrivateKey getPrivateKeyFromKeystore(String privateKeyFile,
			char[] password, String alias, String type)
			throws IOException, KeyToolException {
		return getPrivateKeyFromKeystore(readFile(privateKeyFile), password, alias, type);
	}
	
	public static PublicKey getPublicKeyFromCert(String publicKeyFile) throws IOException, KeyToolException{
		return getX509Certificate(publicKeyFile).getPublicKey();
	}
	
	/**
	 * The stream comes from the file system or the classpath; a null stream means neither had the
	 * name. It is closed in finally even when parsing fails.
	 */
	public static X509Certificate getX509Certificate(String certFile)
			throws KeyToolException, IOException {
		InputStream is = getInputStream(certFile);
		if (is == null) {
			throw new IOException("Invalid file location " + certFile + ".");
		}
		try {
			return getX509Certificate(is);
		} finally {
			is.close();
		}
	}

	public static String decryptToString(byte[] data, Key key) throws KeyToolException{
		// Uses the platform default charset, so it matches encryptString only when both sides run
		// with the same default.
		return new String(decrypt(data, key));
	}
	
	public static byte[] encryptString(String data, Key key)  throws KeyToolException{
		return encrypt(data.getBytes(), key);
	}
	
	public static PrivateKey getPrivateKey_PKCS8(String privateKeyFile, char[] password)
			throws IOException, KeyToolException {
		return getPrivateKey_PKCS8(readFile(privateKeyFile), password);
	}
	
	public static PublicKey getX509EncodedPublicKey(String publicKeyFile) throws IOException, KeyToolException{
		return getX509EncodedPublicKey(readFile(publicKeyFile));
	}
	
	/**
	 * Reads the whole file or classpath resource into memory and closes the stream in finally; a
	 * name found in neither place gives IOException.
	 */
	private static byte[] readFile(String filePath) throws IOException, FileNotFoundException{
		InputStream fileStream = getInputStream(filePath);
		if (fileStream == null) {
			throw new IOException("Invalid file location " + filePath + ".");
		} else {
			try {
				return fileStream.readAllBytes();
			} finally {
				fileStream.close();
			}
		}
	}
	
	/**
	 * An existing file path wins. Otherwise the name is looked up as a resource relative to this
	 * class's package unless it starts with '/'. getResourceAsStream returns null when nothing is
	 * found, which callers must check.
	 */
	private static InputStream getInputStream(String fileName) throws FileNotFoundException {
	 
		 InputStream is;
		 final File file = new File(fileName);
		 if(file.exists()){
		  is = new FileInputStream(fileName);
		 } else{
		  is = EncryptionHelper.class.getResourceAsStream(fileName);
		 }
		 return is;     
	}

	/**
	 * Prepends 20 bytes from a SHA1PRNG SecureRandom, so the result is token.length + 20 bytes
	 * long and the token starts at index 20.
	 */
	public static byte[] addRandomComponent(byte[] token)
			throws KeyToolException {
		try {
			byte[] randomBytes = new byte[20];
			SecureRandom.getInstance("SHA1PRNG").nextBytes(randomBytes);
			return concatByteArrays(randomBytes, token);
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException(
					"Unsupported algorithm used for adding random component to client token.",
					ex);
		}
	}

	/**
	 * The result holds arr1 followed by arr2; a null argument throws NullPointerException.
	 */
	public static byte[] concatByteArrays(byte[] arr1, byte[] arr2) {
		byte[] conctArray = new byte[arr1.length + arr2.length];
		System.arraycopy(arr1, 0, conctArray, 0, arr1.length);
		System.arraycopy(arr2, 0, conctArray, arr1.length, arr2.length);
		return conctArray;
	}
	
	/**
	 * Compares from the last byte backwards at offset lDiff. Example: main {1,2,3,4,5} and sub
	 * {4,5} give lDiff 3; main[4]==5 and main[3]==4 match, so the result is true. An empty
	 * subArray always gives true.
	 */
	public static boolean endsWith(byte[] mainArray, byte[] subArray){
		if(subArray.length > mainArray.length)
			return false;
		int lDiff = mainArray.length - subArray.length;
		for(int i = subArray.length -1; i >= 0; i--){
			if(mainArray[i+lDiff] != subArray[i])
				return false;
		}
		return true;
	}
	
	/**
	 * Splits longBytes into chunks of chunkSize bytes and encrypts each one on its own, returning
	 * the ciphertexts in order for breakDecrypt.
	 */
	public static byte[][] breakEncrypt(byte[] longBytes, Key key) throws KeyToolException{
		int totalSize = longBytes.length;
		// PKCS#1 v1.5 padding takes 11 bytes of each block
		int chunkSize = ((encrypt("a".getBytes(), key).length) - 11);
		System.out.println("Chunk size=" + chunkSize );
		// Encrypting the one-byte probe yields one block whose length equals the key modulus in
		// bytes. Example: a 2048-bit key gives 256 - 11 = 245; 500 input bytes give vertSize 1 +
		// 500/245 = 3, with chunks of 245, 245 and 10 bytes.
		int vertSize = 1 + (totalSize/chunkSize);
		byte[][] encBytes = new byte[vertSize][];
		int bytesToProcess = totalSize;
		for(int i = 0; i < vertSize; i++){
			int bytesToCopy = bytesToProcess > chunkSize ? chunkSize : bytesToProcess;
			byte[] buffer = new byte[bytesToCopy];
			// The source offset is i * chunkSize, so each chunk starts exactly where the previous
			// full chunk ended.
			System.arraycopy(longBytes, i*chunkSize, buffer, 0, bytesToCopy);
			encBytes[i] = encrypt(buffer, key);
			bytesToProcess -= chunkSize;
		}
		return encBytes;
	}
	
	/**
	 * Decrypts each chunk in array order and appends its plaintext, reversing breakEncrypt; an
	 * empty array gives an empty result.
	 */
	public static byte[] breakDecrypt(byte[][] encBytes, Key key) throws KeyToolException{
		byte[] plainBytes = new byte[0];
		for(int i = 0; i < encBytes.length; i++){
			byte[] decBytes = decrypt(encBytes[i], key);
			plainBytes = concatByteArrays(plainBytes, decBytes);
		}
		return plainBytes;
	}
	
	/**
	 * Standard MD5withRSA signature over data, checked by verify; key or algorithm problems become
	 * KeyToolException.
	 */
	public static byte[] sign(PrivateKey privateKey, byte[] data)
			throws KeyToolException {
		try {
			java.security.Signature instance = java.security.Signature
					.getInstance("MD5withRSA");
			instance.initSign(privateKey);
			instance.update(data);
			return instance.sign();
		} catch (InvalidKeyException ex) {
			throw new KeyToolException("Failed to sign data with given key.", ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException("Failed to sign data with given key.", ex);
		} catch (SignatureException ex) {
			throw new KeyToolException("Failed to sign data with given key.", ex);
		}
	}
	
	/**
	 * Builds the signature block by hand. The MD5 of plaintext, encoded with the platform default
	 * charset, is appended to signPaddingBytes, and the resulting 34 bytes are encrypted with the
	 * private key through encrypt. custVerify checks the result.
	 */
	public static byte[] custSign(PrivateKey privateKey, String plaintext)
			throws NoSuchAlgorithmException, SignatureException, InvalidKeyException, GeneralSecurityException, KeyToolException {
		byte[] md5 = getHash(plaintext.getBytes(), "MD5");
		byte[] paddedMD5 = concatByteArrays(signPaddingBytes, md5);
		return encrypt(paddedMD5, privateKey);
	}


	/**
	 * Returns false when the signature does not match the data; key, algorithm or signature-format
	 * problems are rethrown as KeyToolException with the cause attached.
	 */
	public static boolean verify(PublicKey publicKey, byte[] data,
			byte[] signature) throws KeyToolException {
		try {
			java.security.Signature instance = java.security.Signature
					.getInstance("MD5withRSA");
			instance.initVerify(publicKey);
			instance.update(data);
			return instance.verify(signature);
		} catch (InvalidKeyException ex) {
			throw new KeyToolException(
					"Data verification failed! Singature doesn't match the data.",
					ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException(
					"Data verification failed! Singature doesn't match the data.",
					ex);
		} catch (SignatureException ex) {
			throw new KeyToolException(
					"Data verification failed! Singature doesn't match the data.",
					ex);
		}

	}
	
	/**
	 * Recomputes the expected block from plaintext and compares it with the signature decrypted by
	 * the public key. Arrays.equals also requires equal lengths, so extra or missing bytes give
	 * false. A signature the key cannot decrypt throws KeyToolException instead of returning
	 * false.
	 */
	public static boolean custVerify(PublicKey publicKey, String plaintext,
			byte[] signature) throws NoSuchAlgorithmException,
			SignatureException, InvalidKeyException, GeneralSecurityException, KeyToolException {
		byte[] md5 = getHash(plaintext.getBytes(), "MD5");
		byte[] paddedMD5 = concatByteArrays(signPaddingBytes, md5);
		byte[] decBytes = decrypt(signature, publicKey);
		return Arrays.equals(paddedMD5, decBytes);
	}

}
