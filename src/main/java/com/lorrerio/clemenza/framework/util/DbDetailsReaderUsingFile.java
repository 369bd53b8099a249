/*
 * A singleton reader that takes the password as one line from standard input and takes the user
 * name, database type and URL from the cached SystemProperty values. It resolves the driver class
 * from the type. The input map is ignored.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.common.util.TextMaskThread;
import com.lorrerio.services.common.DBManagerProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DbDetailsReaderUsingFile implements DbDetailsReader {

    private DbDetailsReaderUsingFile() {
    }
    private static DbDetailsReaderUsingFile INSTANCE = new DbDetailsReaderUsingFile();  //Singleton class

    public static DbDetailsReaderUsingFile getInstance() {
        return INSTANCE;
    }

    public Map<String, String> readDbDetails(Map<String, Object> input) {
        // Each call wraps System.in in a new reader and takes the first line as the password. At
        // end of input the password is null.
        InputStreamReader reader = new InputStreamReader(System.in);
        BufferedReader in = new BufferedReader(reader);
        String password = null;
        try {
            password = in.readLine();
        } catch (IOException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        String username = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "username");
        String dbType = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "DBType");
        String url = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "connectString");



        // Looks up the driver class from the cached "DBType" value, so the returned driver always
        // matches the returned DB_TYPE.
        String driver = DBManagerProperties.getDatabaseDriverClass(dbType).trim();
        Map<String, String> dbDetailsMap = new HashMap<String, String>();
        dbDetailsMap.put(DbDetailsReader.USERNAME, username);
        dbDetailsMap.put(DbDetailsReader.PASSWORD, password);
        dbDetailsMap.put(DbDetailsReader.CONNECTION_STRING, url);
        dbDetailsMap.put(DbDetailsReader.DRIVER, driver);
        dbDetailsMap.put(DB_TYPE, dbType);
        return dbDetailsMap;
    }

    /**
     * Reads one line from standard input while a TextMaskThread runs on its own thread.
     * stopMasking is reached only when readLine returns normally.
     */
    private static String readDBPassword() {
        BufferedReader inputReader = new BufferedReader(new InputStreamReader(System.in));
        String password = null;

        TextMaskThread maskThread = new TextMaskThread("Enter the database password\n");
        Thread mask = new Thread(maskThread);
        mask.start();

        try {
            password = inputReader.readLine();
        } catch (IOException ex) {
            throw new RuntimeException(ex.getMessage());
        }
        maskThread.stopMasking();
        return password;
    }
}
