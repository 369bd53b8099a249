/*
 * Gives static access to the running container, RMI registry operations, container pool settings
 * and setup file paths. getContainer and getImplementationInstance go through
 * Container.instance(), and the latter falls back to a cached system property when the container
 * is not up. The RMI methods delegate to RMIHelper and log any failure before rethrowing it. The
 * pool getters each read a container property and fall back to a fixed default on any failure.
 * getValue parses a ';'-separated key=value string.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.Remote;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;

public class Helper{

static String strLog = Helper.class.getName();
static String strSetupPath=null;
static String strResourcePath=null;

private static final Logger containerlg = LogHelper.getLogger(strLog);

/**
 * Returns the result of Container.instance(); when that throws ResourceNotAvailableException, the
 * exception is logged at debug level through log4j's internal LogLog and rethrown unchanged, so
 * callers must handle the container not being up.
 */
public static LocalContainerIntf getContainer() throws com.lorrerio.framework.exceptions.ResourceNotAvailableException
{
    try{

        LocalContainerIntf intf = Container.instance();
        return intf;

    }catch(com.lorrerio.framework.exceptions.ResourceNotAvailableException le){
        LogLog.debug("Container is not up as yet...");
        throw le;
    }
}

/**
 * Returns the name of the active server instance, falling back to the cached system property
 * when the container is not up.
 */
public static String getImplementationInstance(){
	String strImplName = "";
	try{
		LocalContainerIntf intf = Helper.getContainer();
		strImplName = intf.getImplementationInstance();
	}catch(com.lorrerio.framework.exceptions.ResourceNotAvailableException le){
		LogHelper.debug(containerlg,"Container is not up as yet...");
		strImplName =  LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IMPLEMENTATION_INSTANCE");
		// A null or empty cached value yields "VSDEFAULT", so on this fallback path the method
		// never returns null or empty.
		if(strImplName==null || strImplName.equalsIgnoreCase(""))
			strImplName = "VSDEFAULT";
	}
	return strImplName;
}
	
	public static void rebind(String bindName, Remote remObject) throws Exception {
		RMIHelper.rebind(bindName, remObject);
	}
	
	public static Remote lookup(String bindName) throws Exception{
		try{
			return RMIHelper.lookup(bindName);
		}catch(Exception ex){
			LogHelper.printErrorTrace(containerlg,ex);
			throw ex;
		}
	}
	public static Remote lookup(String url, String bindName) throws Exception{
		try{
			return RMIHelper.lookup(bindName);
		}catch(Exception ex){
			LogHelper.printErrorTrace(containerlg,ex);
			throw ex;
		}
	}
	public static void unbind(String bindName) throws Exception{
		try{
			RMIHelper.unbind(bindName);
		}catch(Exception ex){
			LogHelper.printErrorTrace(containerlg,ex);
			throw ex;
		}
	}
	
	public static String getValue(String params,String strInputKey){

		LogHelper.debug(containerlg,"Helper: params = ",params);

		//Scan the ';'-separated key=value list for the input key
		//and return its value

		String strKeyValuePair="";
		String strKey="";
		String strValue="";
		String strOutputValue="";
		
		// Tokens are trimmed and split at the first '=', so a value may itself contain '='. Each
		// token must contain '=', or substring throws StringIndexOutOfBoundsException. Example:
		// params "a=1; B=x=y" with key "b" gives "x=y", because keys are compared ignoring case.
		StringTokenizer strok= new StringTokenizer(params,";",false);
		
		while(strok.hasMoreTokens())
		{	strKeyValuePair=strok.nextToken().trim();
			int iIndex = strKeyValuePair.indexOf("=");			
			strKey=strKeyValuePair.substring(0,iIndex);
			strValue=strKeyValuePair.substring(iIndex+1,strKeyValuePair.length());
			LogHelper.debug(containerlg,"Helper: strKey = ",strKey," strValue = ",strValue);
			
			if(strKey.equalsIgnoreCase(strInputKey))
			{	
				strOutputValue=strValue;
				break;
			}
		}
		
		// A missing key, an empty value and the literal text "null" all return null, so callers
		// cannot tell them apart.
		if(strOutputValue == null || strOutputValue.equals("null") || strOutputValue.equals("")){
			strOutputValue = null;
		}

		LogHelper.debug(containerlg,"Helper: returning = ",strOutputValue);

		return strOutputValue;
	}
	
	public static int getMaximumDBConnections() throws IOException, FileNotFoundException {
		
		// Each pool getter starts from its default and keeps it if the property lookup or
		// Integer.parseInt throws, so TotalDBConnections="abc" gives 10. Because every exception
		// is caught, the declared IOException is never thrown from these bodies.
		int iMaxDBConnections = 10;
		
		try {
			iMaxDBConnections = Integer.parseInt(PropertyReader.getPropertyForContainer("TotalDBConnections","10"));
		} catch (Exception e) {
		}
		
		return iMaxDBConnections;
	}
	
	public static int getIdleConnectionTestPeriod() throws IOException, FileNotFoundException {
		
		int idleConnectionTestPeriod = 1800;
		
		try {
			idleConnectionTestPeriod = Integer.parseInt(PropertyReader.getPropertyForContainer("IdleConnectionTestPeriod","1800"));
		} catch (Exception e) {
		}
		
		return idleConnectionTestPeriod;
	}
	
	public static int getAcquireIncrement() throws IOException, FileNotFoundException {
		
		int acquireIncrement = 3;
		
		try {
			acquireIncrement = Integer.parseInt(PropertyReader.getPropertyForContainer("AcquireIncrement","3"));
		} catch (Exception e) {
		}
		
		return acquireIncrement;
	}
	
	public static int getMaxIdleTimeExcessConnections() throws IOException, FileNotFoundException {
		
		int maxIdleTimeExcessConnections = 1800;
		
		try {
			maxIdleTimeExcessConnections = Integer.parseInt(PropertyReader.getPropertyForContainer("MaxIdleTimeExcessConnections","1800"));
		} catch (Exception e) {
		}
		
		return maxIdleTimeExcessConnections;
	}
	
	public static int getConnectionCheckoutTimeout() {
		
		int connectionCheckoutTimeout = 30;
		
		try {
			connectionCheckoutTimeout = Integer.parseInt(PropertyReader.getPropertyForContainer("ConnectionCheckoutTimeout","30"));
		} catch (Exception ex) {			
			//Do nothing.
		}
		
		return connectionCheckoutTimeout;
	}
	
	private static String getFileseparator() {
		return System.getProperty("file.separator");
	}
	
	/**
	 * Builds a root-anchored path from the platform separator, such as "/setup/app.properties" on
	 * Unix-like systems, without resolving it against any base directory.
	 */
	public static String getSetupFile(String fileName) {
		String strPathseparator = getFileseparator();
		StringBuffer str = new StringBuffer();
		str.append(strPathseparator);
		str.append("setup");
		str.append(strPathseparator);
		str.append(fileName);
		return str.toString();
	}

};
