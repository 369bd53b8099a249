package com.lorrerio.framework.crypto;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This is the utility class which encrypts the DB_PASSWORD value present in a
 * properties file</br>
 * 
 * This class will be executed via command line with the following parameters</br>
 * <ul>
 * <li>Paramet1: File Path</li>
 * </ul>
 * 
 * Returns 0 on successful encryption and 1 on failures</br>
 * 
 * The encrypted password value will be printed in stdOut if successfully
 * encrypted</br>
 */
public class EncryptData {

	/**
	 * This will execute the following steps:</br> 1. Do a encryption on the
	 * password read from the file passed in the command line parameter. 2. Print
	 * the result in the standard out on successful encryption.
	 * 
	 * @param args
	 *            The expected parameter is at the position: <ul> <li>args[0]: File Path</li>
	 *            </ul>
	 */
	public static void main(String[] args) {

		// This is set before any file work, so the component setting is already in place when
		// RSAHelper encodes the password.
		ConfigDefaults.COMPONENT_IN_USE = "DEFAULT";

		InputStream iStream = null;
		boolean isEncryptionSuccessful = false;
		try {

			// A missing or null first argument only prints a message and leads to exit status 1;
			// no exception is thrown for it.
			if (args != null && args.length >= 1 && args[0] != null) {
				File file = new File(args[0]);

				// A path that does not exist or that names a directory raises an exception, which
				// the catch below turns into a stack trace and exit status 1.
				if (file.exists() && !file.isDirectory()) {
					iStream = new FileInputStream(file);
					Properties properties = new Properties();
					properties.load(iStream);

					String plainTextPassword = getPropertyFromMap(properties,
              DB_PASSWORD);
          byte[] encryptedByteArr = RSAHelper
							.getControlServiceEncodedData(plainTextPassword);

					// The encoded bytes are turned into a String with the platform default
					// charset, so the printed text depends on that charset.
					String encodedPassword = new String(encryptedByteArr);

					// The fixed prefix on this line lets calling scripts pick the encoded value
					// out of the rest of stdout.
					System.out
							.println("LORRERIO_ENCRYPTED_PASSWORD_TEXT:"
									+ encodedPassword);

					isEncryptionSuccessful = true;
				} else {
					isEncryptionSuccessful = false;
					throw new RuntimeException(
							"Invalid File path parameter. Please call utility with correct required parameters");
				}
			} else {
				System.out.println("Insufficient parameters specified.");
				isEncryptionSuccessful = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			isEncryptionSuccessful = false;
		} finally {
			// The stream is closed on every path, including failures after it was opened; an error
			// while closing is only printed and does not change the exit status.
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException ex) {
					System.out.println("Error in closing the inputstream");
				}
			}
		}

		// System.exit ends the JVM, so the exit code is the only way a caller learns whether
		// encryption succeeded.
		if (isEncryptionSuccessful) {
			System.exit(0);
		} else {
			System.exit(1);
		}
	}

	private static final String DB_PASSWORD = "DB_PASSWORD";

	private static String getPropertyFromMap(Properties map, String dbPassword)
			throws Exception {

		String propertyValue = map.getProperty(dbPassword);

		// A missing key fails loudly, but a key that is present with an empty value is returned
		// and then encoded like any other value.
		if (propertyValue == null) {
			throw new RuntimeException("Property '" + dbPassword
					+ "' not found.");
		}

		return propertyValue;
	}
}
