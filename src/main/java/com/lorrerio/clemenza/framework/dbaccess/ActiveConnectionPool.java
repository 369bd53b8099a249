/*
 * Builds a c3p0 pooled DataSource from settings held in static fields, then hands out, takes back
 * and shuts down its connections. Callers first run setProperties, which stores the URL, driver
 * class, database type and user/password that every later construction reads. The constructor then
 * builds the pool from those fields plus a map of c3p0 settings, and loads the driver class.
 * Because those fields are static, each new instance uses whatever values setProperties stored
 * last. Connections come from acquire and go back through release or destroy;
 * destroyAllPooledObjects shuts the whole pool down.
 */
package com.lorrerio.clemenza.framework.dbaccess;

import com.mchange.v2.c3p0.DataSources;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.services.common.DBManagerProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Connection pool that can be used to manage 
 * database connections for a program.
 * 
 */
public class ActiveConnectionPool<T extends Connection> {
	private DataSource dataSource; 
	private static String dbURL;
	private static String driverClassName; 
	private static String dbType;
	private static Properties dbProp;
	private static final Logger containerlg = LogHelper.getLogger(ActiveConnectionPool.class.getName());
	
	/**
	 * The map may be null or empty. setupDataSource fills it with defaults and writes driver, URL
	 * and test query entries into it, so a caller's map is changed in place. The pool is created
	 * before the driver class is loaded by name.
	 */
	public ActiveConnectionPool(Map C3p0Properties) throws Exception {   
		dataSource = setupDataSource(C3p0Properties);
		loadDriver();
   }
	
	private static Properties getDBProperties() throws UserException {
	      try {      	
	    	  // dbProp is built once, lazily, from the container properties; a value already
	    	  // stored by setProperties is returned as it is.
	    	  if (dbProp == null) {
	        		String dbUser = PropertyReader.getPropertyForContainer("DBUser");
	        		if(dbUser == null) {
		      			throw new RuntimeException("Unable to find database user id , please provide database user id, with key 'DBUser'");
	        		}
	        		String dbPass = PropertyReader.getPropertyForContainer("DBPassword");
	        		if(dbPass == null) {
		      			throw new RuntimeException("Unable to find database password , please provide database password, with key 'DBPassword'");
	        		}
	
	        		dbProp= new Properties(); 
	      			dbProp.setProperty("user",dbUser);
	      			dbProp.setProperty("password",dbPass);
	    	  }
	    	  return dbProp;	          
	      } catch (UserException e) {
	    	  throw e;
	      }
	}
    
    /**
     * Replaces the shared settings that every later constructor reads; pools already built keep
     * the data source they were created with.
     */
    public static void setProperties(String driverClassName, String dbURLProp, String dbUser, String dbPass, String dbTypeProp)  {
    	dbType = dbTypeProp;
    	setDriverClassName(dbTypeProp);
    	dbURL = dbURLProp;
	    dbProp= new Properties(); 
	    dbProp.setProperty("user",dbUser);
	    dbProp.setProperty("password",dbPass);	    
    }
    
    private static DataSource setupDataSource(Map C3P0Properties) throws SQLException {
        if (C3P0Properties == null) {
        	C3P0Properties = new HashMap();
        }
        
        // Defaults apply only when no settings are given. A map with even one entry, say
        // maxPoolSize=20, gets none of these, and c3p0 uses its own defaults for the rest.
        if (C3P0Properties.isEmpty()) {
        	C3P0Properties.put("acquireRetryAttempts", "3");
        	C3P0Properties.put("acquireRetryDelay", "6000" );
        	C3P0Properties.put("checkoutTimeout", "30000" );
        	C3P0Properties.put("idleConnectionTestPeriod", "1800");
        	C3P0Properties.put("maxIdleTimeExcessConnections", "1800");
        	C3P0Properties.put("testConnectionOnCheckout", "true");
        	C3P0Properties.put("minPoolSize", "2");
        	C3P0Properties.put("maxPoolSize", "10");
        	C3P0Properties.put("initialPoolSize", "3");
        	C3P0Properties.put("maxIdleTime", "1000");
        	C3P0Properties.put("maxStatements","50");
        }
        
    	// These entries are set on every call and overwrite any caller values under the same keys.
    	C3P0Properties.put("driverClass",driverClassName);
    	C3P0Properties.put("jdbcUrl", dbURL);        	
    	
    	// Oracle needs a FROM clause, so it gets the dual table; any other type, or a null one,
    	// gets the bare select. Calling equalsIgnoreCase on the literal avoids a null check.
    	if("ORACLE".equalsIgnoreCase(dbType)){
    		C3P0Properties.put("preferredTestQuery", "select 1 from dual");	
    	}else{
    		C3P0Properties.put("preferredTestQuery", "select 1");
    	}    	

        // Credentials come from dbProp, so it must be populated first; otherwise this line throws
        // a NullPointerException.
        DataSource ds_unpooled =    DataSources.unpooledDataSource(dbURL, dbProp.getProperty("user"), dbProp.getProperty("password"));
        DataSource cpds = DataSources.pooledDataSource(ds_unpooled,C3P0Properties);
        return cpds;
    }
    
    
    /**
     * The failure is printed and rethrown, so a driver class that cannot be found makes the
     * constructor fail.
     */
    private void loadDriver() throws Exception  {
    	try {
    		Class.forName(driverClassName);
    	}
      	catch (Exception e) {
      		e.printStackTrace();
      		throw e;
      	}
    }
    
    private static void setDriverClassName (String dbType) {
    	driverClassName = DBManagerProperties.getDatabaseDriverClass(dbType).trim();
    }
    
    /**
     * Checkouts are not serialised here; the pooled data source handles concurrent callers. With the
     * default settings a caller can wait up to 30 s while all 10 connections are in use.
     */
    public Connection acquire() throws SQLException {
		return dataSource.getConnection();	
    }
    
 
	/**
	 * Closing a connection taken from the c3p0 pooled data source returns it to the pool rather
	 * than ending the physical link. Close failures are logged at debug level and not rethrown.
	 */
	protected void destroy(Connection obj) throws LorrerioException {
		// Get rid of the database connection   
		try {
			obj.close();
		} catch (SQLException ex) {
			LogHelper.printDebugTrace(containerlg, ex);
		}
		
	}	


	/**
	 * Does the same close as destroy, but is synchronized on the pool instance.
	 */
	public synchronized void release(Connection obj)  throws LorrerioException {
		// Get rid of the database connection   
		try {
			obj.close();
		} catch (SQLException ex) {
			LogHelper.printDebugTrace(containerlg, ex);
		}
	}

	/**
	 * Shutdown failures are logged at debug level and swallowed.
	 */
	public synchronized void destroyAllPooledObjects() throws SQLException, LorrerioException {
		// Get rid of the pooled data source
		try {
			DataSources.destroy(dataSource);
		} catch (SQLException ex) {
			LogHelper.printDebugTrace(containerlg, ex);
		}
	}

	public static String getDbType() {
		return dbType;
	}
	
}
