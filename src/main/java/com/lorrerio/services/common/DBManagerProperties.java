package com.lorrerio.services.common;

import java.util.Properties;

public class DBManagerProperties {
	private static Properties props = null;
	/**
	 * This method is used to get the Driver class name for the provided DBType
	 * otherwise it will throw RuntimeException.
	 * 
	 * 
	 * @param DBType
	 *            to get the driver class name for it.
	 * @return the string of driver class name.
	 */
	public static String getDatabaseDriverClass(String DBType) {
		// Keys match exactly in upper case, so "oracle" is rejected. The table is built on the
		// first call.
		if(DBType==null)
			throw new RuntimeException("Database type not mentioned.");
		if(props==null){
			props = new Properties();
			props.setProperty("ORACLE","oracle.jdbc.driver.OracleDriver");
			props.setProperty("TERADATA","com.teradata.jdbc.TeraDriver");
			props.setProperty("SQLSERVER","com.microsoft.sqlserver.jdbc.SQLServerDriver");
			props.setProperty("MYSQL","com.mysql.jdbc.Driver");
			props.setProperty("JTDSSQLSERVER","net.sourceforge.jtds.jdbc.Driver");
		}
		String databaseDriver = (String)props.getProperty(DBType);
		if(null==databaseDriver)
			throw new RuntimeException("Invalid database type: "+DBType);
		return databaseDriver;
	}
}
