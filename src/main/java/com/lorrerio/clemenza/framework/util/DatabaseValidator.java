/*
 * Runs from the command line to check a database login. It loads a properties file named by the
 * first argument, requires four keys, and passes them to DatabaseUtil.isDatabaseDetailsValid. The
 * process exits with status 0 only when the connection check succeeds and with 1 in every other
 * case.
 */
package com.lorrerio.clemenza.framework.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class DatabaseValidator {

    /**
     * These are the key names expected in the properties file. They differ in spelling from
     * DbDetailsReader's constants, for example "dbtype" here and "DBType" there.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String CONNECTION_STRING = "connectionString";
    public static final String DBTYPE = "dbtype";

    public static void main(String[] args) {



        Properties properties = new Properties();

        // Exits with status 1 before args[0] is read when no file argument is given.
        if (args.length == 0) {
            System.out.println("The file having database details is not specified.");
            System.exit(1);
        }
        String filePath = args[0];

        try {
            properties.load(new FileInputStream(filePath));
            boolean isValid = validateAllDatabasePropertyPresent(properties);
            if (isValid) {
                boolean isDatabaseConnectionValid = DatabaseUtil.isDatabaseDetailsValid(properties.getProperty(USERNAME), properties.getProperty(PASSWORD),properties.getProperty(CONNECTION_STRING),properties.getProperty(DBTYPE));
                // Only the exit status reports a failed connection. Nothing is printed in that
                // case.
                if(isDatabaseConnectionValid){
                    System.exit(0);
                }else {
                    System.exit(1);
                }
            }else {
                // A missing key is a failure: print which keys are needed and exit with 1.
                System.out.println("All the database properties are not supplied. This utility requires "+USERNAME+","+PASSWORD+","+CONNECTION_STRING+","+DBTYPE);
                System.exit(1);
            }
        } catch (FileNotFoundException ex) {
            // Prints the exception message and exits 1 when the file is missing or cannot be read.
            System.out.println(ex.getMessage());
            System.exit(1);
        }catch(IOException ex){
            System.out.println(ex.getMessage());
            System.exit(1);
        }
    }

    private static boolean validateAllDatabasePropertyPresent(Properties properties) {
        boolean isValid = false;
        // A key with an empty value, such as "username=", counts as present. Only an absent key
        // fails here.
        if (null != properties && null != properties.get(DBTYPE) && null != properties.get(CONNECTION_STRING) && null != properties.get(USERNAME) && null != properties.get(PASSWORD)) {
            isValid = true;
        }
        return isValid;
    }
}
