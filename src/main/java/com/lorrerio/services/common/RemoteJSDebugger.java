package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.framework.exceptions.UserException;

import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.wst.jsdt.debug.rhino.debugger.RhinoDebugger;

/**
 * This class is in charge of creating JS Debugger Objects for user active
 * sessions and keep them in a list and singleton. Also this class is used to
 * remove the debugger objects for particular users whose session timeout.
 */
public class RemoteJSDebugger {

	//User_Debugger_Map is a map which stores the debugger object with key as 'UserName-RoleName'
	final private static Map<String, Object> User_Debugger_Map = new HashMap<String, Object>();

	//User_Debugger_Port_Map is a map which stores the debugger port number with key as 'UserName-RoleName'
	final private static Map<String, String> User_Debugger_Port_Map = new HashMap<String, String>();

	//Constant to specify debugging is On or Off. 
	static private boolean isDebuggingOn = false;

	private static final Logger lg = LogHelper.getLogger(RemoteJSDebugger.class.getName());

	//Delimiter used in constructing the key for hashmap:User_Debugger_Map and User_Debugger_Port_Map
	private static String delimiter = "-";

	//variable caseSensitiveUserName is used to ignore case-sensitivity of user name while getting the JS Debugger objects from the map
	private static boolean isCaseSensitiveUserName = false;
	/**
	 * createDebuggerForUser_Role is the method which creates a JS debugger object
	 * for a particular user session and keeps that debugger in a list. If the
	 * debugger object is already present in the list, then previous port number is used for this debugger.
	 * 
	 * @param UserName
	 *            Name of the logged in user
	 * @param RoleName
	 *            Role of the logged in user
	 * @return debugger port number for the debugger whose JS context is created,
	 *         or 0 / -1 if no free port is available
	 */
	public static int createDebuggerForUser_Role(String UserName, String RoleName) 
	{

		//Variable port represents Debugger port number
		int PortNumber = 0;
		// The location id is reset to empty before reading properties, so the container-level
		// value of CASE_SENSITIVE_USERNAME is what gets read.
		PropertyReader.setLocationId(""); 
		try {
			String caseSenUserName = PropertyReader.getPropertyForContainer("CASE_SENSITIVE_USERNAME","false");
			// Any value other than "false" makes names case sensitive. If the read fails, the flag
			// and the user name are left as they were.
			if(caseSenUserName.equalsIgnoreCase("false")){
				isCaseSensitiveUserName = false;
				// Upper-casing here means that every lookup, removal and port query has to
				// upper-case the same way, or the keys will not match.
				UserName = UserName.toUpperCase();
			}
			else{
				isCaseSensitiveUserName = true;
			}
		} catch (Exception e) {
			LogHelper.error(lg,72000579);
			LogHelper.printErrorTrace(lg, e);
		}

		//To check , if the debugger is already on and debugger object for the particular user present in the list then return the port number of the debugger  
		if (isDebuggingOn && getDebuggerForUser_Role(UserName, RoleName) != null) {
			// The port map is guarded by the same lock as the debugger map, so the two maps always
			// change together.
			synchronized (User_Debugger_Map) {
				// If the port entry is missing, parseInt receives null and throws
				// NumberFormatException.
				String port =  (String) User_Debugger_Port_Map.get(UserName + delimiter + RoleName);
				return Integer.parseInt(port);
			}

		}

		try {
			//Gets the first free port number which is to be assigned for this debugger
			PortNumber = getFreePort();

			//If no free port available for debugger then return the port-number without creating debugger
			if (PortNumber == -1 || PortNumber == 0) {
				// getFreePortFromRange returns -1 when no port in the range is free. A result of 0
				// is passed straight back to the caller the same way.
				return PortNumber;
			}
		}

		catch (Exception e) {
			// When getFreePort throws, PortNumber stays 0 and is returned without creating a
			// debugger.
			LogHelper.error(lg,23000236);
			LogHelper.printErrorTrace(lg, e);
			return PortNumber;
		}

		// For example, port 5005 gives "transport=socket,suspend=n,address=5005". With suspend=n
		// the debugger does not block waiting for a client to attach.
		String configstr = "transport=socket,suspend=n,address=" + PortNumber;

		//synchronized the User_Debugger_Map , to prevent concurrent users from modifying the list when you are creating the debugger  
		synchronized (User_Debugger_Map) {

			//Creation of debugger object
			UserDebugger User_debugger = new UserDebugger(configstr);

			//Add User and Debugger Objects to Current User_Debugger_Map
			User_Debugger_Map.put(UserName + delimiter + RoleName, User_debugger);
			// The port is stored as a String. Callers read it back with parseInt, or return it as
			// text.
			User_Debugger_Port_Map.put(UserName + delimiter + RoleName, PortNumber + "");

			// The flag is set before start() runs, so it stays true even if starting the debugger
			// fails.
			isDebuggingOn = true;
			User_debugger.toString();
			LogHelper.debug(lg, "Debugger added for UserName :" + UserName + " and RoleName :" + RoleName);

			//Start the debugging process in another thread
			try {
				// If start() fails, the debugger stays registered in both maps and the port is
				// still returned.
				User_debugger.start();
				LogHelper.info(lg, 24000077, UserName, RoleName, PortNumber);
			} catch (Exception ex) {
				LogHelper.error(lg,23000237);
				LogHelper.printErrorTrace(lg, ex);
			}

		}

		return PortNumber;
	}



	/**
	 * isDebuggingOn method is used to check whether debugging is on for any userfor any role 
	 * 
	 * @return isDebuggingOn
	 *            returns debugging is on or not
	 */
	public static boolean isDebuggingOn() {
		//Check whether map is empty or not
		if (User_Debugger_Map.isEmpty()) {
			// The flag is recomputed from the map on every call, so a stale value left by other
			// methods gets corrected here.
			isDebuggingOn = false;
		} else {
			isDebuggingOn = true;
		}

		return (isDebuggingOn);
	}

	/**
	 * getDebuggerForUser_Role is the method which is used to get the debugger object for a
	 * particular user and role from the list 
	 * 
	 * @return userDebugger  returns the debugger object for a particular user & role.
	 */
	public static UserDebugger getDebuggerForUser_Role(String UserName, String RoleName) {

		//synchronized the User_Debugger_Map , to prevent concurrent users from modifying the list when you are getting the debugger 
		synchronized (User_Debugger_Map) {

			//UserDebugger class object
			UserDebugger userDebugger;

			//Check whether case insensitive or case sensitive user name
			if(isCaseSensitiveUserName){
				userDebugger = (UserDebugger) User_Debugger_Map.get(UserName+delimiter+RoleName);
			}
			else{
				// This applies the same upper-casing as creation, so lookups ignore case when
				// names are not case sensitive.
				UserName = UserName.toUpperCase();

				userDebugger = (UserDebugger) User_Debugger_Map.get(UserName+delimiter+RoleName);
			}

			return userDebugger;
		}

	}



	/**
	 * removeDebuggerForUser_Role is the method which removes a JS debugger object
	 * for a particular user from the list 
	 * 
	 * @param userName
	 *            Name of the user whose debugger object needs to be removed from the list
	 * 
	 * @param roleName
	 *            Role of the user whose debugger object needs to be removed from the list
	 * 
	 * @return status
	 *            if debugger is removed , then returns 1 else 0
	 */
	public static int removeDebuggerForUser_Role(String userName, String roleName) {

		//synchronized the User_Debugger_Map , to prevent concurrent users from modifying the list when you are removing the debugger 
		synchronized (User_Debugger_Map) {

			// Check whether the debugger exists in the hashmap or not before removal
			if (!isCaseSensitiveUserName) {
				// Both keys are normalised the same way as in createDebuggerForUser_Role, before
				// the lookup and the removals that follow.
				userName = userName.toUpperCase();
			}
			try {
				UserDebugger userDebugger = (UserDebugger) User_Debugger_Map.get(userName + delimiter + roleName);
				if (userDebugger == null) {
					return 0;
				}
				// A debugger with a live Rhino context is never removed, and this call returns 0
				// for it.
				if (!userDebugger.isContextCreated()) {
					// Get the debugger object from debugger hashmap
					RhinoDebugger rhinoDebugger = userDebugger.getDebugger();
					// Stop the rhino debugger thread
					rhinoDebugger.stop();
					// Remove the debugger hashmap and port hashmap
					User_Debugger_Map.remove(userName + delimiter + roleName);
					User_Debugger_Port_Map.remove(userName + delimiter + roleName);
					LogHelper.info(lg, 24000078, userName, roleName);
					// The flag is recomputed while the lock is still held, so it reflects the map
					// after the removal.
					isDebuggingOn = isDebuggingOn();
					return 1;
				} else {
					LogHelper.error(lg, 23000247, userName, roleName);
					return 0;
				}
			} catch (Exception e) {
				LogHelper.error(lg, 23000238);
				LogHelper.printErrorTrace(lg, e);
				return 0;

			}

		}
	}


	/**
	 * getFreePort is the method which gets free port number for debugger set in property file for the machine
	 * 
	 * @return freePort returns the free port number available, -1 if none in the range is free
	 * @throws UserException if the port range cannot be read or parsed
	 */
	public static int getFreePort() throws UserException 
	{
		//portRange is to get the range string from property file 
		//portRangeStart is the starting port number of the range	 
		//portRangeEnd is the ending port number of the range
		int portRangeStart=0;
		int portRangeEnd=0;
		//freePort is to return the single free port from range
		int freePort=0;
		// This reads the service-level property for WorkflowEntity from the empty location id.
		PropertyReader.setLocationId("");
		try {
			// The expected format is "start-end", for example "9000-9010", giving start 9000 and
			// end 9010. A missing "-" or a non-numeric part ends up as UserException 23000236.
			String portRange = PropertyReader.getPropertyForService("WorkflowEntity","DEBUGGER_PORT_RANGE");

			portRangeStart = Integer.parseInt(portRange.substring(0, portRange.indexOf(delimiter)));
			portRangeEnd = Integer.parseInt(portRange.substring(portRange.indexOf(delimiter)+1));

			//It iterates over the port range till it find free port number	
			freePort =  getFreePortFromRange(portRangeStart, portRangeEnd);

		} catch (Exception ex) {
			throw new UserException (23000236);
		}

		//Returns the free port number 

		return freePort;
	}

	/**
	 * getFreePortFromRange is the sub method of getFreePort() which gets free port number from the given range for machine
	 * 
	 * @param startRange
	 *            start port number
	 * @param endRange
	 *            end port number
	 * @return freePort returns the free port number available
	 */

	public static int getFreePortFromRange(int startRange, int endRange) {

		//int stat variable is used for creating the port which will hold the return status if the port is free
		int stat=0;
		//It iterates over the port range till it find free port number 
		int port=startRange;
		// A port counts as free only when the connection is refused. Connecting successfully means
		// something is listening, so that port is skipped.
		while(port<=endRange )
		{
			try{
				//For each port number perform get a socket for it 
				Socket sock = new Socket("localhost",port);

				//If the port number is used , then close the socket and increment port number	
				stat=0;
				sock.close();
			}
			catch (Exception e) {
				//If the port number is free then try..catch block gives refused message 
				if(e.getMessage().contains("refused")){
					// A failure whose message is null throws NullPointerException here, which
					// escapes the loop. Any other failure without "refused" falls through to the
					// next port.
					stat=port;
					break;
				}
			}
			//If there is no free port number in given range then it comes out of the loop 
			if(port==endRange){
				// When the last port is taken, the result is -1. If start is greater than end, the
				// loop never runs and 0 is returned.
				stat = -1;
				break;
			}
			port=port+1;
		}
		return  stat;
	}


	/**
	 * getDebuggerList is the method which is used to get the keys of debugger objects from the list 
	 * 
	 * @return
	 *          map returns the debugger map which has userName and roleName as the keys
	 */
	public static Map<String, String> getDebuggerList() {


		synchronized (User_Debugger_Map) {
			// The live port map is returned, not a copy, so callers can see later changes or alter
			// it outside the lock.
			Map  map = User_Debugger_Port_Map;
			return map ;
		}


	}

	/**
	 * debuggerCleanUp is the method to remove all debugger objects and port numbers from the list
	 * 
	 * @return status
	 *            returns status of the operation , 1 if success else 0
	 */
	public static int debuggerCleanUp() {

		//synchronized the User_Debugger_Map , to prevent concurrent users from modifying the list when you are removing the debugger 
		synchronized (User_Debugger_Map) {

			//Get all the keys from User_Debugger_Map to list
			Set<String> keys = User_Debugger_Map.keySet();

			//This String array will have userName-RoleName as String elements for each debugger
			String keysArray[] = new String[User_Debugger_Map.size()];
			// Keys are copied into an array first, because removeDebuggerForUser_Role changes the
			// map while we would still be iterating it.
			Iterator<String> keyIterator = keys.iterator();
			int index = 0;
			while (keyIterator.hasNext()) {
				// Get key from the key hashmap iterator
				keysArray[index] = keyIterator.next().toString();
				index++;
			}
			//For  loop iterates over the array elements and removes them from map
			for (int i = 0 ; i < keysArray.length ; i ++) {
				//Get index of first occurrence of the given delimiter value
				int delimiterIndex = keysArray[i].indexOf(delimiter);
				//Get substring from begin=0 to the delimiter index 
				String userName = keysArray[i].substring(0,delimiterIndex);
				//Get substring from delimiterIndex+1 as begin and to end(delimiterIndex+1 to avoid delimiter)
				String roleName = keysArray[i].substring(delimiterIndex+1);
				// The split is at the first "-", so user names that contain "-" are split in the
				// wrong place. A debugger with an active context stays, and cleanup then returns
				// 0.
				removeDebuggerForUser_Role(userName, roleName);
			}


			// Cleanup reports success only if the map is empty afterwards.
			isDebuggingOn = isDebuggingOn();

			//It returns 1 if cleanup is success else 0
			if(isDebuggingOn)
				return 0;
			else
				return 1;
		}

	}

	/**
	 * getDebuggerPortNumberForUserRole is the method which is used to get the port number of a corresponding debugger
	 * 
	 * @param userName
	 *            Name of the user whose debugger port number is needed
	 * 
	 * @param roleName
	 *            Role of the user whose debugger port number is needed
	 * 
	 * @return port
	 *            returns the port number 
	 */
	public static String getDebuggerPortNumberForUserRole(String userName, String roleName) {

		//Variable port represents Debugger port number
		String port="0";

		// synchronized block inside which port map is accessed 
		synchronized (User_Debugger_Map) {
			if(!isCaseSensitiveUserName){
				userName = userName.toUpperCase();
			}
			// The port stays null when no entry exists, and that is mapped to "0" below.
			port = (String)User_Debugger_Port_Map.get(userName+delimiter+roleName);
		}

		if(port != null && !port.equals(""))
			return port;
		else
			return "0";

	}

}
