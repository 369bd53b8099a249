package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton class which returns a Connection instance to the database using the DriverManager class. Common db
 * operations such as closing of connections, result sets, statements can also be performed using this class. This class
 * should be used where the system does not depend on Connection pools, example Use cases where DB connection is required
 * at the startup of the application.
 */

public class DBHelper {

    private static final Logger lg = LogHelper.getLogger(DBHelper.class);
    
    /**
     * The maximum number of database reconnection retries.
     */
    private static final int maxDBReconnectRetryAvailable = 3;
	
    private static DBHelper dbHelper = null;

    private static String url;

    private static String username;

    private static String password;
    
    /**
     * Private constructor which sets up the connection parameters from its property 
     * file and returns an instance of this class to the caller.
     */
    private DBHelper() {
        try {
        	// A failure here is logged and swallowed, leaving url, username and password null, so
        	// getConnection fails later.
        	Map<String, String> dbPropMap = PropertyReader.getDBProperties(
            		LorrerioPropertyLoader.getCachedProperty("SystemProperty","IMPLEMENTATION_INSTANCE"));
        	
            Class.forName(dbPropMap.get("DBDriverName"));
            url = dbPropMap.get("DBUrl");
            username = dbPropMap.get("DBUser");
            password = dbPropMap.get("DBPassword");
            
        } catch (ClassNotFoundException ex) {
            LogHelper.printErrorTrace(lg, ex);
        } catch (ResourceNotAvailableException ex) {
        	LogHelper.printErrorTrace(lg, ex);
        }
    }

    /**
     * Gets an instance of DBHelper singleton class.
     * 
     * @return An instance of DBHelper class
     */
    public static DBHelper getInstance() {
        // Unsynchronised lazy creation; concurrent first calls may build more than one instance,
        // each rewriting the static fields.
        if (dbHelper == null) {
            dbHelper = new DBHelper();
        }
        return dbHelper;
    }

    /**
     * Returns a Connection instance to the database.
     * 
     * @return A java sql Connection to interact with the database.
     * @throws SQLException
     *             When a database error has occurred.
     */
    public Connection getConnection() throws SQLException  {
    	Connection conn = null;
    	
    	// Get the connection, retry in case of an error.
    	int retryCount = 0;
    	// Each failure waits 400 ms; with 3 retries there are four attempts and about 1.6 s of
    	// sleep before the last error is thrown.
    	while (retryCount <= maxDBReconnectRetryAvailable) {
    		
    		try {
				conn = DriverManager.getConnection(url, username, password);
				break;
    		} catch(SQLException sqlEx) {
    			// Sleep the thread for a bit before attempting a reconnect.
    			try { Thread.sleep(400); }
    			catch (InterruptedException inte) {}
    			
    			// If we have hit the maximum number of retries, pass on
    			// the exception to the caller.
    			if (++retryCount > maxDBReconnectRetryAvailable) {
    				LogHelper.debug(lg, "Maximum database reconnect attempt count reached.");
    				LogHelper.printErrorTrace(lg, sqlEx);
    				throw sqlEx;
    			} 
    			// Try to get the connection again.
    			else {
    				LogHelper.debug(lg, "Retrying DB Connection...");
    			}
    		} 
    	}
    	// Always non-null here: the loop leaves only by break after a success or by throwing.
    	return conn;
    }

    /**
     * Closes the resultset object if not null.
     * 
     * @param l_rs ResultSet object.
     * 
     */
    
    public static void closeResultSet(ResultSet l_rs) {

        try {
            if (l_rs != null) {
                l_rs.close();
            }
        } catch (SQLException l_sqlExp) {
            LogHelper.printErrorTrace(lg, l_sqlExp);
        }
    }
    
    /**
     * Closes the statement object if not null.
     *
     * @param l_prepStmt DB statement object.
     * 
     */

    
    public static void closeStatement(Statement l_prepStmt) {
        try {
            if (l_prepStmt != null) {
                l_prepStmt.close();
            }
        } catch (SQLException l_sqlExp) {
            LogHelper.printErrorTrace(lg, l_sqlExp);
        }
    }
        
    /**
     * Closes the connection object if not null.
     *
     * @param conn connection object.
     * 
     */
    
    
    public static void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ex) {
                LogHelper.printErrorTrace(lg, ex);
            }
        }        
    }   
    
    /**
     * Closes the result set object, statement object, connection object. If any one them
     * is null, then it does not do anything for that particular object.
     * 
     * @param rs ResultSet object.
     * @param st Statement object.
     * @param conn Connection object.
     * 
     */
    
    public static void closeDatabaseObjects(ResultSet rs, Statement st, Connection conn) {
    	// Closed in reverse order of creation; each close logs and swallows its own failure, so a
    	// failed close does not skip the later ones.
    	closeResultSet(rs);
    	closeStatement(st);
    	closeConnection(conn);
    }

}
