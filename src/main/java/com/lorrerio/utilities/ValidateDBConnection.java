/*
 * Command-line check that a database can be reached with settings from a properties file. main
 * takes the file path as its first argument and reads the user name, password, JDBC URL and
 * database type. validatDBConnection maps the type to a driver class, loads that class, then opens
 * and closes one connection. Success ends the process with status 0; any failure, including bad
 * arguments or an unreadable file, prints a stack trace and ends with status 1.
 */
package com.lorrerio.utilities;

import com.lorrerio.services.common.DBManagerProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Validates a database connection using settings read from a properties file.
 */
public class ValidateDBConnection
{
	/**
	 * Keys read from the properties file named on the command line.
	 */
	private final static String DB_USERNAME = "DB_USERNAME";
	private final static String DB_PASSWORD = "DB_PASSWORD";
	private final static String DB_TYPE = "DB_TYPE";
	private final static String DB_URL = "DB_URL";

	/**
	 * The main method provided as an entry point for a utility
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		InputStream iStream = null;
		boolean isDBConnectionSuccessful = false;

		try {
			if (args == null) throw new RuntimeException(
					"Incorrect input parameters. Please call utility with required parameters");
			if (args.length < 1) throw new RuntimeException(
					"Incorrect input parameters. Please call utility with required parameters");

			File file = new File(args[0]);
			// The path must name an existing regular file; a directory is rejected.
			if (!file.exists() || file.isDirectory()) throw new RuntimeException(
					"Invalid File path parameter. Please call utility with correct required parameters");

			iStream = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(iStream);

			String userName = getPropertyFromMap(properties, DB_USERNAME);
			String password = getPropertyFromMap(properties, DB_PASSWORD);
			String connectionString = getPropertyFromMap(properties, DB_URL);
			String dbType = getPropertyFromMap(properties, DB_TYPE);

			isDBConnectionSuccessful = validatDBConnection(userName, password, connectionString, dbType);

		} catch (Exception ex) {
			// Every failure above ends here and gives exit status 1.
			isDBConnectionSuccessful = false;
			ex.printStackTrace();
			System.out.println("DB Connection validation failed.");
		} finally {
			// The stream is closed before exiting, because System.exit in this finally block ends
			// the JVM and main never returns normally.
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException ex) {
					System.out.println("Error in closing the inputstream");
				}
			}
			if (isDBConnectionSuccessful) {
				System.exit(0);
			} else {
				System.exit(1);
			}
		}
	}

	/**
	 * This function will check whether the dbConnection is successful with the given parameters
	 * @param userName
	 * @param password
	 * @param connectionString
	 * @param dbType
	 */
	public static boolean validatDBConnection(String userName, String password, String connectionString, String dbType)
	{
		// Returns true only if a connection could be opened; the connection is closed again
		// straight away.
		boolean isDBConnectionSuccessful = false;
		Connection connection = null;
		try {
			// The database type is looked up in DBManagerProperties and the driver class name is
			// trimmed before loading.
			String driverClassName = getDBDriverClassName(dbType);
			loadDriver(driverClassName);
			// DriverManager picks the driver by URL from those registered, including one loaded
			// just above.
			connection = DriverManager.getConnection(connectionString, userName, password);
			isDBConnectionSuccessful = true;
			System.out.println("DB Connection validation is succesful.");
		} catch (Exception ex) {
			// A failure prints its stack trace and yields false instead of throwing.
			ex.printStackTrace();
			isDBConnectionSuccessful = false;
		} finally {
			// The connection is closed even after success; a close error is only reported and does
			// not change the result.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					System.out.println("Error in connection closing.");
				}
			}
		}
		return isDBConnectionSuccessful;
	}

	private static String getDBDriverClassName(String DBType)
	{
		return DBManagerProperties.getDatabaseDriverClass(DBType).trim();
	}

	private static void loadDriver(String driverClassName) throws Exception
	{
		try {
			// Loading and initialising the class lets a JDBC driver register itself with
			// DriverManager; any failure is passed back to the caller.
			Class.forName(driverClassName);
		} catch (Exception e) {
			throw e;
		}
	}

	private static String getPropertyFromMap(Properties properties, String propertyName) throws Exception
	{
		// Looks up the key in the properties loaded from the file.
		String propertyValue = properties.getProperty(propertyName);
		if(propertyName == null){
			throw new RuntimeException("Property '" + propertyName + "' not found.");
		}
		return propertyValue;
	}

}
