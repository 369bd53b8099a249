package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.Control.IdentityInfo;
import com.lorrerio.clemenza.framework.RMIValidator.DefaultValidator;
import com.lorrerio.clemenza.framework.RMIValidator.RMIValidatorFactory;
import com.lorrerio.clemenza.framework.RMIValidator.RMIValidatorInterface;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.crypto.ClientSecurityManager;
import com.lorrerio.framework.crypto.KeyToolException;
import com.lorrerio.framework.crypto.SecurityInfoManager;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.xml.sax.SAXException;

/**
 * This class is used for any Remote Method Invocation or Interprocess communication. All components can use this class for RMI.
 * Methods are available to do rebind, unbind, exporObject, unexportObject, lookup etc.
 */

public class RMIHelper { 
	private static Registry bindReg;
	private static final Map lookupRegistryCache = new Hashtable(2);
	private static final String defaultLookupURL;
	private static Process rmiProcess;
	private static char[] trustPass;
	private static String keyPath, keyPass, keyType, trustPath;

	public static final String RMI_HOST = "RMI_HOST";
	public static final String RMI_PORT = "RMI_PORT";
	public static final String OBJECT_EXPORT_PORT = "OBJECT_EXPORT_PORT";
	
	private static final String IS_RMI_SECURITY_ENABLED = "INTER_PROCESS_SECURITY_ENABLED";
	private static final String IMPORT_SELF_CERTIFICATE = "IMPORT_SELF_CERTIFICATE";
	
	
	private static final Logger containerlg = LogHelper.getLogger(RMIHelper.class.getName());

	static {
		boolean varReplicated = false;
		try{
			varReplicated = setIsReplicated();
		}catch (UserException ex) {
			throw new RuntimeException("Internal error occurred in reading property IS_REPLICATED", ex);
		}		
		// The isReplicated field is declared below this block without an initializer, so the value
		// assigned here is kept.
		isReplicated = varReplicated;
		if(varReplicated){
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		}
	}
	
	/**
	 * Whether the IS_REPLICATED property is set. If 'true', all RMI communication uses 127.0.0.1.
	 */
	private static boolean isReplicated;

	private static final String host = LorrerioPropertyLoader.getCachedProperty("SystemProperty", RMI_HOST);
	private static String port;
	private static String objectExportPort;

	private static String acceptRMIConnections = "true";
	private static int[] rmiPortsInt;
	private static int[] objectExportPortsInt;
	private static Map<String,RMIValidatorInterface> rmiValidatorMap = new HashMap<String,RMIValidatorInterface>();
	private static Map<String, Remote> remoteObjectsMap = new HashMap<String, Remote>();
	private static RMIValidatorInterface rmiValidator;
	private static RMIValidatorInterface defaultValidator;
	
	private static final String isRMISecurityEnabled = LorrerioPropertyLoader.getCachedProperty("SystemProperty", IS_RMI_SECURITY_ENABLED);
	
	static {
		// When RMI_PORT is not set, the port becomes the sentinel "-1". Lookup URLs that end in -1
		// are then served from remoteObjectsMap instead of a real registry (see getRemoteObject).
		String tempPort = LorrerioPropertyLoader.getCachedProperty("SystemProperty", RMI_PORT); 
		if (tempPort == null) {
			port = "-1";
		} else {
			port = tempPort;
		}
		objectExportPort = LorrerioPropertyLoader.getCachedProperty("SystemProperty", OBJECT_EXPORT_PORT);
		defaultLookupURL = getLookupURL(host, port);
		if(!"-1".equals(port)){
			try {
				rmiPortsInt = getPortsFromRange(port, RMI_PORT);
			} catch (BadInputParamException ex) {
				throw new RuntimeException(ex.getMessage());
			}
		} else {
			rmiPortsInt = new int[] {-1};
		}	
		// If OBJECT_EXPORT_PORT is absent or empty, objectExportPortsInt stays null, and
		// exportObject then exports on an anonymous port.
		if(objectExportPort != null && !objectExportPort.equals("")){
			try {
				objectExportPortsInt = getPortsFromRange(objectExportPort, OBJECT_EXPORT_PORT);
			} catch (BadInputParamException ex) {
				throw new RuntimeException(ex.getMessage());
			}
		}
		
	}	
	
	private static final String importSelfCert = LorrerioPropertyLoader.getCachedProperty("SystemProperty", IMPORT_SELF_CERTIFICATE);
	
	/**
	 * Variable to hold the security information manager of the container
	 */
	private static SecurityInfoManager secInfoMngr;
	
	static{
		
		if(isRMISecurityEnabled != null && isRMISecurityEnabled.equalsIgnoreCase("true")){
			LogHelper.debug(containerlg, "Bi-directional authentication is enabled. Reading security configurations from CertificateInfo.xml file.");

			try {
				
				secInfoMngr = new SecurityInfoManager("/CertificateInfo.xml");
				KeyStore ks = secInfoMngr.createKeystoreFromCerts("JKS", importSelfCert);
				trustPass = getRandomPassword();
				keyPath = secInfoMngr.getPrivateKeyFilePath();
				keyPass = secInfoMngr.getPrivateKeyPassword();
				keyType = secInfoMngr.getPrivateKeyStorageType();
				// The keystore holds the certificates from CertificateInfo.xml; the random password
				// protects the stored file.
				DateFormat df = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
				trustPath = System.getProperty("user.home") + System.getProperty("file.separator") + "LorrerioTemp/lorrerioTrustStore_" + df.format(new Date()) + ".jks";
				// The truststore file name carries a timestamp down to the second, so two
				// containers under the same user home get separate files unless they start within
				// the same second. The LorrerioTemp folder under user.home is created if missing.
				new File(trustPath).getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(trustPath);
				ks.store(fos, trustPass);
				fos.close();

			} catch (NoSuchAlgorithmException ex) {
				throw new RuntimeException("Internal error occurred while initializing keystore.", ex);
			} catch (CertificateException ex) {
				throw new RuntimeException("Failed to load certficates while initializing keystore.", ex);
			} catch (ParserConfigurationException ex) {
				throw new RuntimeException("Parse error in file CertificateInfo.xml.", ex);
			} catch (IOException ex) {
				throw new RuntimeException("Could not access keystore.", ex);
			} catch (SAXException ex) {
				throw new RuntimeException("Parse error in file CertificateInfo.xml.", ex);
			} catch (KeyToolException ex) {
				throw new RuntimeException("Internal error occurred while initializing keystore.", ex);
			} catch (KeyStoreException ex) {
				throw new RuntimeException("Internal error occurred while initializing keystore.", ex);
			}

		} else {
			LogLog.warn("RMIHelper: Bi-directional authentication is disabled.");
		}
		// The identifier is set here, when the class loads, and stays the same for the life of the
		// JVM. The field is declared at the end of the class without an initializer, so this value
		// is not overwritten.
		generateAndSetUniqueIdentifier();
	}

	private static Map<String, String> RMILookupURLForClient = new HashMap<String, String>();

	private static ClientSecurityManager clientSecInfoManager = null;

	public static void setRMILookupURLForClient(String serverUniqueIdentifier, String RMILookupURLForClient) {
		RMIHelper.RMILookupURLForClient.put(serverUniqueIdentifier, RMILookupURLForClient);
	}

	public static String getRMILookupURLForClient(String serverUniqueIdentifier) {
		return RMILookupURLForClient.get(serverUniqueIdentifier);
	}

	public static void resetRMILookupURLForClient(String serverUniqueIdentifier) {
		RMILookupURLForClient.remove(serverUniqueIdentifier);
	}
	
	public static void deleteCert(){
		if(isRMISecurityEnabled != null && isRMISecurityEnabled.equalsIgnoreCase("true")){
			new File(trustPath).delete();
			// The key file is deleted only when its path lies under LorrerioTemp/lorrerioKeyStore. A
			// private key kept anywhere else is left in place.
			if(keyPath.contains("LorrerioTemp/lorrerioKeyStore")){
				new File(keyPath).delete();
			}			
		}
	}
	
	/**
	 * Builds a 15-character alphanumeric password by rejection sampling. nextInt(125) yields 0 to
	 * 124, which covers 'z' (122). Values that are not digits or ASCII letters are dropped, so the
	 * loop only advances when it accepts a character.
	 */
	private static char[] getRandomPassword(){
		
		SecureRandom randomNumber = new SecureRandom();
		char[] password = new char[15];
		int value;
		for(int i=0;i<15;){
			
			value = randomNumber.nextInt(125);
			if((value >= (int)'0' && value <= (int)'9') || (value >= (int)'A' && value <= (int)'Z') || (value >= (int)'a' && value <= (int)'z')){

				password[i] = (char)value;
				i++;
			}
		}
		return password;
	}
	
	/**
	 * The javax.net.ssl properties are JVM-wide, so setting them affects every SSL connection in
	 * the process. They are set again before each secured lookup and each secured export.
	 */
	private static void setAllSystemProperty(){
		
		System.setProperty("javax.net.ssl.keyStore", keyPath);
		System.setProperty("javax.net.ssl.keyStorePassword", keyPass);
		System.setProperty("javax.net.ssl.keyStoreType", keyType);
		System.setProperty("javax.net.ssl.trustStore", trustPath);
		System.setProperty("javax.net.ssl.trustStorePassword", new String(trustPass));
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		
	}
	
	private static void exportValidatorObject(String bindName) throws RemoteException, ResourceNotAvailableException{
		
		// The validator and the "ValidateCerts" object are exported and bound straight into the
		// registry (addEntryToMap is false), because clients look them up there before they ask
		// for any other object.
		rmiValidator = RMIValidatorFactory.getValidator(bindName);
		exportObject(rmiValidator);
		RMIHelper.rebind(rmiValidator.getClass().getName(), rmiValidator,false);
		
		RMIValidateCertificatesInterface RMIValidateCerts = new RMIValidateCertificatesImpl();
		exportObject(RMIValidateCerts);
		RMIHelper.rebind("ValidateCerts", RMIValidateCerts,false);
		
		// When the configured validator is a custom one, a DefaultValidator is exported and bound
		// as well, so both names can be resolved in the registry.
		if(!(rmiValidator instanceof DefaultValidator)){
			
			defaultValidator = new DefaultValidator();
			exportObject(defaultValidator);
			RMIHelper.rebind(defaultValidator.getClass().getName(), defaultValidator,false);
		}
	}
	
	private static boolean lookupValidate(String url, String bindName, Map connectionDetails) throws BadInputParamException, ResourceNotAvailableException, RemoteException, NotBoundException{
		
		// The validator is found under the name that RMIValidatorFactory derives from bindName,
		// not under bindName itself.
		RMIValidatorInterface currentRMIValidator = (RMIValidatorInterface)getLookupRegistry(url).lookup(RMIValidatorFactory.getValidatorName(bindName));
		
		// The validator is remembered for each server unique name, so that ping and shutdown
		// notices reach every server this client has connected to.
		if(connectionDetails != null && connectionDetails.containsKey("SERVER_UNIQUE_NAME")){
			
			rmiValidatorMap.put((String)connectionDetails.get("SERVER_UNIQUE_NAME"), currentRMIValidator);
		}
		// When no details are passed, a fresh map holding only BIND_NAME is built. Otherwise the
		// caller's map is changed in place: the client identifier is added to it.
		if(connectionDetails == null){
			connectionDetails = new HashMap();
			connectionDetails.put("BIND_NAME", bindName);
		}
		connectionDetails.put("RMI_CLIENT_UNIQUE_IDENTIFIER", clientUniqueIdentifier);
		return currentRMIValidator.validate(connectionDetails);
	}
	
	/**
	 * Does nothing unless connectionDetails has SERVER_UNIQUE_NAME. The caller's map gets
	 * RMI_CLIENT_UNIQUE_IDENTIFIER added to it.
	 */
	public static void notifyShutdownEvent(Map connectionDetails) throws ResourceNotAvailableException, BadInputParamException, RemoteException, NotBoundException{
		
		if(connectionDetails != null && connectionDetails.containsKey("SERVER_UNIQUE_NAME")){
		
			RMIValidatorInterface rmiValidatorInterface = rmiValidatorMap.get((String)connectionDetails.get("SERVER_UNIQUE_NAME"));
			connectionDetails.put("RMI_CLIENT_UNIQUE_IDENTIFIER", clientUniqueIdentifier);
			rmiValidatorInterface.notifyShutdownEvent(connectionDetails);
		}
	}
	
	public static void notifyShutdownEvent() throws ResourceNotAvailableException, BadInputParamException, RemoteException, NotBoundException{
		
		Map connectionDetails = new HashMap();
		connectionDetails.put("RMI_CLIENT_UNIQUE_IDENTIFIER", clientUniqueIdentifier);
		// Notifies every validator recorded by lookupValidate, and passes only the client
		// identifier.
		Set<String> rmiValidatorSet = rmiValidatorMap.keySet();
		for(String rmiValidatorKey : rmiValidatorSet){
			rmiValidatorMap.get(rmiValidatorKey).notifyShutdownEvent(connectionDetails);
		}				
	}
	
	/**
	 * Parses a port specification into ports. "1099-1101" gives {1099,1100,1101}, "1099,2000"
	 * gives {1099,2000}, and "1099" or "-1" gives a single element. A range whose end is below its
	 * start, such as "1101-1099", is rejected with code 23000199.
	 */
	public static int[] getPortsFromRange(String rmiPorts, String proptertyName) throws BadInputParamException{

		int[] ports;
		// "-1" contains a dash, but it is the no-registry sentinel, so it is not treated as a
		// range.
		if(rmiPorts.contains("-") && !rmiPorts.equals("-1")){
			String[] rmiPortsRange = rmiPorts.split("-");
			int firstPort = 0, lastPort = 0;
			try{
				firstPort = Integer.parseInt(rmiPortsRange[0]);
			}catch (NumberFormatException ex) {
				throw new BadInputParamException(ex, 23000153, new Object[]{rmiPortsRange[0]});
			}
			try{
				lastPort = Integer.parseInt(rmiPortsRange[1]);
			}catch (NumberFormatException ex) {
				throw new BadInputParamException(ex, 23000153, new Object[]{rmiPortsRange[1]});
			}
			// The size is last-first+1. For example, 1099-1101 gives 3 slots.
			if((lastPort-firstPort)+1 > 0 ){
				ports = new int[(lastPort-firstPort)+1];
			}else{
				throw new BadInputParamException(23000199, new Object[]{proptertyName,firstPort,lastPort});
			}
			int index = 0;
			while(firstPort <= lastPort){
				ports[index++] = firstPort++;
			}
		}else if(rmiPorts.contains(",")){

			String[] portsArray = rmiPorts.split(",");
			int portsArrayLength = portsArray.length;
			ports = new int[portsArrayLength];
			for(int i = 0; i < portsArrayLength; i++){
				try{
					ports[i] = Integer.parseInt(portsArray[i]);
				}catch (NumberFormatException ex) {
					throw new BadInputParamException(ex, 23000153, new Object[]{portsArray[i]});
				}
			}
		}else{
			return (new int[] {Integer.parseInt(rmiPorts)});
		}
		
		return ports;
	}
	
	private static void generateAndSetUniqueIdentifier(){
		
		clientUniqueIdentifier = "PS_" + System.currentTimeMillis();
	}
	
	/**
	 * The order matters here. The client identity is sent first, the returned server identity is
	 * checked locally, and only then is the remote object requested.
	 */
	private static Remote validateCertsAndReturnRemoteObj(String lookupURL, String bindName) throws ResourceNotAvailableException, BadInputParamException, RemoteException, NotBoundException, AccessException, KeyToolException, IOException, ParserConfigurationException, SAXException{
		
		IdentityInfo clientIdentityInfo;
		IdentityInfo serverIdentityInfo;
		
		RMIValidateCertificatesInterface RMIValCerts = (RMIValidateCertificatesInterface)getLookupRegistry(lookupURL).lookup("ValidateCerts");
		
		// Double-checked creation, so the ClientSecurityManager is built at most once even when
		// several threads look up objects at the same time.
		if(clientSecInfoManager == null){
		    synchronized(lockObject){
                if(clientSecInfoManager == null){
					clientSecInfoManager = new ClientSecurityManager("/CertificateInfo.xml");
                }
            }
		}
		clientIdentityInfo = clientSecInfoManager.createIdentityInfo();
		serverIdentityInfo = RMIValCerts.getServerIdentityInfo(clientIdentityInfo);
		clientSecInfoManager.validateServerIdentity(clientIdentityInfo, serverIdentityInfo);
		
		return RMIValCerts.getRemoteObjectFromServer(clientIdentityInfo, bindName);
	
	
	}
	private static PollingThread th;
	private RMIHelper(){
	}
	
	private static class PollingThread extends Thread {
		boolean stopPing = false;
		public void run() {
			String pingInterval = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "PING_INTERVAL");
			// PING_INTERVAL is in seconds. When it is missing or not a number, 180 seconds is
			// used, and it is then converted to milliseconds.
			long sleepTime = 180;
			
			Map connectionDetails = new HashMap();
			connectionDetails.put("RMI_CLIENT_UNIQUE_IDENTIFIER", clientUniqueIdentifier);
									
			try {
				sleepTime = Long.parseLong(pingInterval);
			} catch (NumberFormatException ex) {
				LogHelper.warn(containerlg, 24000016, "PING_INTERVAL", 180);
			}
			sleepTime = sleepTime * 1000;
			while (true) {
				// RemoteExceptions from a ping are ignored, so a single unreachable server
				// does not end the polling.
				Set<String> rmiValidatorSet = rmiValidatorMap.keySet();
				for(String rmiValidatorKey : rmiValidatorSet){
					try {
						rmiValidatorMap.get(rmiValidatorKey).pingServer(connectionDetails);
					} catch (RemoteException ex) {
					}
				}				
				// stopPing is checked after each round of pings and before the sleep, so one more
				// round of pings may run after stopPolling is called, and the thread can take up
				// to one full interval to exit.
				if (stopPing){ 
					return;
				}
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
	public static void stopRMIRegistry() {
		if (rmiProcess == null) {
			return;
		}
		LogHelper.debug(containerlg, "Stopping RMIRegistory on port: " + port);
		rmiProcess.destroy();

	}

	/**
	 * Starts the RMI registry and registers a shutdown hook that stops it.
	 */

	public static void startRMIRegistryWithShutdownHook() {
		// The finally block makes sure the shutdown hook is registered even when starting the
		// registry throws.
		try {
			startRMIRegistry();
		}finally{
			Runtime.getRuntime().addShutdownHook(
					new Thread(){
						public void run() {
							stopRMIRegistry();
						}
					}
			);
		}

	}

	/**
	 * This method is used to start RMI registry. An operating system process of rmiregistry is run on the RMI_PORT port,
	 * and its error output is logged.
	 */
	public static void startRMIRegistry() {

		LogHelper.debug(containerlg, "Starting RMIRegistry on port: ", port);
		// The registry process is started on a separate thread, so rmiProcess can still be null
		// right after this method returns. In that case stopRMIRegistry does nothing. The
		// process's error stream is drained and logged until the process exits, which keeps the
		// process from blocking on a full pipe.
		Thread rmiThread = new Thread() {
			public void run() {
				try {
					rmiProcess = Runtime.getRuntime().exec("rmiregistry " + port);
					BufferedReader isStream = new BufferedReader(new InputStreamReader(rmiProcess.getErrorStream()));
					String line = null;
					LogHelper.debug(containerlg, "Printing Error messages from RMI Process... (if any)");
					while ((line = isStream.readLine()) != null) {
						LogHelper.debug(containerlg, line);
					}

				} catch (IOException e) {
					LogHelper.printErrorTrace(containerlg, e);

				}
			}
		};
		rmiThread.start();
	}

	/**
	 * This method is used to get bind registry on the first available port among the configured RMI ports.
	 * @param bindName which is the name whose validator objects are exported once the registry is obtained.
	 * @return bind registry if available, else throws an exception.
	 * @throws ResourceNotAvailableException raised if none of the ports is available.
	 */
	private static Registry getBindRegistry(String bindName) throws ResourceNotAvailableException {

		int currentPortIndex = 0;
		// The bind registry is created once and then reused. Callers reset bindReg to null to
		// force a new attempt. The configured ports are tried in order, and the first one that
		// works is kept.
		if (bindReg == null) {
			RMIValidateCertificatesImpl.setMap(remoteObjectsMap);
			while(currentPortIndex < rmiPortsInt.length){
				try {
					String currentPort = String.valueOf(rmiPortsInt[currentPortIndex]);
					LogHelper.debug(containerlg, "Getting bind registry on ", currentPort);
					
					if(isRMISecurityEnabled != null && isRMISecurityEnabled.equalsIgnoreCase("true")){
						bindReg = RMIFactory.getFactoryBindRegistry(Integer.parseInt(currentPort),isRMISecurityEnabled, keyPath, keyPass, keyType, trustPath, new String(trustPass));
					}else{						
						bindReg = RMIFactory.getFactoryBindRegistry(Integer.parseInt(currentPort),isRMISecurityEnabled, keyPath, keyPass, keyType, trustPath, "");
					}
					LogHelper.debug(containerlg, "Got bind registry on ", currentPort, " reg is ", bindReg);
					// The registry is cached under both the local host address and the configured
					// RMI_HOST, so that lookups through either URL reach this same registry object
					// instead of opening a new connection.
					String url = getLookupURL(InetAddress.getLocalHost().getHostAddress(), currentPort);
					lookupRegistryCache.put(url, bindReg);
					lookupRegistryCache.put(getLookupURL(host, currentPort), bindReg);
					
					// The validator objects are exported once a registry is obtained. A
					// RemoteException or AlreadyBoundException thrown here also moves the loop on
					// to the next port.
					exportValidatorObject(bindName);
					
					break;
				} catch (RemoteException ex) {
					currentPortIndex++;
					if(currentPortIndex == rmiPortsInt.length){
						throw new ResourceNotAvailableException(ex, 23000152, new Object[] {});
					}
				} catch (AlreadyBoundException ex) {
					currentPortIndex++;
					if(currentPortIndex == rmiPortsInt.length){
						throw new ResourceNotAvailableException(ex, 23000152, new Object[] {});
					}
				} catch (UnknownHostException ex) {
					currentPortIndex++;
					if(currentPortIndex == rmiPortsInt.length){
						throw new ResourceNotAvailableException(ex, 23000152, new Object[] {});
					}
				} catch (ResourceNotAvailableException ex) {
					currentPortIndex++;
					if(currentPortIndex == rmiPortsInt.length){
						throw ex;
					}
				}
			}	
		}
		return bindReg;
	}

	/**
	 * This method is used to get the lookup registry on the RMI_HOST on the RMI_PORT.
	 * @return Registry which is the registry registered on RMI_HOST and RMI_PORT.
	 * @throws BadInputParamException if the RMI_PORT is invalid, i.e., it is some invalid value.
	 * @throws ResourceNotAvailableException is thrown if the port is invalid or some internal RemoteException occurs.
	 */
	private static Registry getLookupRegistry() throws BadInputParamException, ResourceNotAvailableException {
		// Only the defaultLookupURL key is used. When RMI connections are not accepted, the local
		// registry is used instead of RMI_HOST:RMI_PORT.
		Registry lookupReg = (Registry) lookupRegistryCache.get(defaultLookupURL);
		if (lookupReg == null) {
			try {
				if (!canAcceptRMIConnections()){
					LogHelper.debug(containerlg, "Acessing local lookup registry... ");
					lookupReg = RMIFactory.getLocalRegistry();
				} else {
					LogHelper.debug(containerlg, "Acessing registry on ", host, " : ", port);
					
					if(isRMISecurityEnabled != null && isRMISecurityEnabled.equalsIgnoreCase("true")){
						
						lookupReg = RMIFactory.getFactoryRegistry(host, Integer.parseInt(port), isRMISecurityEnabled, trustPath, new String(trustPass));
					}else{
						
						lookupReg = RMIFactory.getFactoryRegistry(host, Integer.parseInt(port), isRMISecurityEnabled, trustPath, "");						
					}		
				}
			} catch (NumberFormatException ex) {
				throw new BadInputParamException(ex, 23000153, new Object[] { port });
			} catch (RemoteException ex) {
				throw new ResourceNotAvailableException(ex, 23000154, new Object[] { port });
			} catch (NotBoundException ex) {
				throw new ResourceNotAvailableException("Invalid State. This exception should never be thrown.", ex, 23000154, new Object[] { port });
			}
			lookupRegistryCache.put(defaultLookupURL, lookupReg);
		}
		return lookupReg;
	}

	/**
	 * This method is used to get the lookup registry on a given URL
	 * @param String url is the url for which the registry is to be looked up.
	 * @exception ResourceNotAvailableException is thrown if remote exception occurs
	 * @exception BadInputParamException is thrown if the url is malformed.
	 * @return Registry which is the registry on the given url (rmi://host:port)
	 */
	private static Registry getLookupRegistry(String url) throws ResourceNotAvailableException, BadInputParamException {
		// Registries are cached per URL. getRemoteObject removes an entry when a lookup on it
		// fails.
		Registry lookupReg = (Registry) lookupRegistryCache.get(url);
		if (lookupReg == null) {
			try {
				if(isRMISecurityEnabled != null && isRMISecurityEnabled.equalsIgnoreCase("true")){
					
					lookupReg = RMIFactory.getFactoryRegistry(url, isRMISecurityEnabled, trustPath, new String(trustPass));
				}else{
					lookupReg = RMIFactory.getFactoryRegistry(url, isRMISecurityEnabled, trustPath, "");
				}				
			} catch (RemoteException ex) {
				throw new ResourceNotAvailableException(ex, 23000155, new Object[] { url });
			} catch (MalformedURLException ex) {
				throw new BadInputParamException(ex, 23000156, new Object[] { url });
			} catch (NotBoundException ex) {
				throw new ResourceNotAvailableException("Invalid State. This exception should never be thrown.", ex, 23000155, new Object[] { url });
			}
			lookupRegistryCache.put(url, lookupReg);
		}
		return lookupReg;
	}

	/**
	 * This method is used for rebinding to the particular bindName on the registry specified by the rmi port to which the lorrerio container is to be bound.
	 * @param String bindName which is the name to which the registry object is to bind.
	 * @param Remote remObject which is the remote object to which the registry is to be bound.
	 * @exception ResourceNotAvailableException is thrown if RemoteException occurs.
	 */
	public static void rebind(String bindName, Remote remObject) throws ResourceNotAvailableException {
		rebind(bindName, remObject,true);
	}
	
	/**
	 * This method is used for rebinding to the particular bindName on the registry specified by the rmi port to which the lorrerio container is to be bound.
	 * @param String bindName which is the name to which the registry object is to bind.
	 * @param Remote remObject which is the remote object to which the registry is to be bound.
	 * @param addEntryToMap if true, the object is stored in the local remote objects map instead of being bound in the registry.
	 * @exception ResourceNotAvailableException is thrown if RemoteException occurs.
	 */
	
	public static void rebind(String bindName, Remote remObject, Boolean addEntryToMap) throws ResourceNotAvailableException {

		// The registry is tried twice. The second try begins with bindReg set to null, so a
		// registry that has gone stale is dropped and the port search starts over.
		if(!addEntryToMap){		
			try{				
			getBindRegistry(bindName).rebind(bindName, remObject);
			return;
			}catch (RemoteException ex) {
				LogHelper.warn(containerlg, 24000034, bindName);
			} catch (ResourceNotAvailableException ex) {
				LogHelper.warn(containerlg, 24000034, bindName);
			}
			bindReg = null;			
			try {
				getBindRegistry(bindName).rebind(bindName, remObject);
			} catch (RemoteException ex) {
				throw new ResourceNotAvailableException(ex, 23000157, new Object[] { bindName });

			} catch (ResourceNotAvailableException ex) {
				ex.addContext(23000157, bindName);
				throw ex;
			}
		}else{
			
			// Objects kept in the map still need the bind registry, because getBindRegistry
			// exports the validator and ValidateCerts objects on first use.
			getBindRegistry(bindName);
			remoteObjectsMap.put(bindName, remObject);
		}
	}

	/**
	 * This method is used for looking up into a bind registry and returning a remote object with the bindName which can be a typecast into the required remote interface.
	 * @param String bindName which is the name of the binding whose remote object is to be returned.
	 * @return Remote remObject which is the remote object for the given bind name.
	 * @exception ResourceNotAvailableException is thrown if remote exception occurs.
	 * @exception BadInputParamException is thrown if the bind name is invalid i.e. not present in bind registry.
	 */
	public static Remote lookup(String bindName) throws BadInputParamException, ResourceNotAvailableException {
		return lookup(defaultLookupURL, bindName);
	}

	/**
	 * This method is used for looking up into a bind registry and returning a remote object with the bindName which can be a typecast into the required remote interface.
	 * @param String bindName which is the name of the binding whose remote object is to be returned.
	 * @return Remote remObject which is the remote object for the given bind name.
	 * @exception ResourceNotAvailableException is thrown if remote exception occurs.
	 * @exception BadInputParamException is thrown if the bind name is invalid i.e. not present in bind registry.
	 */
	public static Remote lookup(String url, String bindName, Map connectionDetails) throws BadInputParamException, ResourceNotAvailableException {
		
		// The URL may list several hosts and ports. Each expanded URL is tried in order, and only
		// a ResourceNotAvailableException moves on to the next one. Any other failure ends the
		// lookup at once with code 23000255.
		String[] lookupURLs = getLookupURLs(url);
		int currentLookupIndex = 0;
		
		Remote object = null;
		while(true){
			try{
				object = getRemoteObject(lookupURLs[currentLookupIndex], bindName, connectionDetails);
				return object;
			}catch (ResourceNotAvailableException ex) {
				currentLookupIndex++;
				if(currentLookupIndex == lookupURLs.length){
					throw ex;
				}
				if(currentLookupIndex >= lookupURLs.length)
					break;			
			} catch (AccessException ex) {
				throw new BadInputParamException(ex, 23000255, new Object[0]);
			} catch (IOException ex) {
				throw new BadInputParamException(ex, 23000255, new Object[0]);
			} catch (ParserConfigurationException ex) {
				throw new BadInputParamException(ex, 23000255, new Object[0]);
			} catch (SAXException ex) {
				throw new BadInputParamException(ex, 23000255, new Object[0]);
			} catch (KeyToolException ex) {
				throw new BadInputParamException(ex, 23000255, new Object[0]);
			}
		}
		return object;	
	}

	public static Remote getRemoteObject(String lookupURL, String bindName, Map connectionDetails) throws BadInputParamException, ResourceNotAvailableException, AccessException, IOException, ParserConfigurationException, SAXException, KeyToolException{

		boolean canConnect = false;
		try {
			// Any exception from validation only counts as "cannot connect". It is not passed on
			// to the caller.
			if(isRMISecurityEnabled != null && isRMISecurityEnabled.equalsIgnoreCase("true")){
				
				setAllSystemProperty();
			}
			
			try{
				canConnect = lookupValidate(lookupURL, bindName, connectionDetails);
			}catch (Exception ex) {				
				canConnect = false;
			}
			if(canConnect){
				
				if(connectionDetails != null && connectionDetails.containsKey("SERVER_UNIQUE_NAME")){
					
					setRMILookupURLForClient((String)connectionDetails.get("SERVER_UNIQUE_NAME"), lookupURL);
				}
				// A URL ending in -1 means no registry port is in use, so the object comes from
				// the local remoteObjectsMap without the certificate exchange.
				if(!lookupURL.endsWith("-1")){
					return validateCertsAndReturnRemoteObj(lookupURL, bindName);
				}else{
					return remoteObjectsMap.get(bindName);
				}
			}			
		} catch (ResourceNotAvailableException ex) {
			LogHelper.warn(containerlg, 24000035, lookupURL, bindName);
		} catch (BadInputParamException ex) {
			LogHelper.warn(containerlg, 24000035, lookupURL, bindName);
		} catch (RemoteException ex) {
			LogHelper.warn(containerlg, 24000035, lookupURL, bindName);
		} catch (NotBoundException ex) {
			LogHelper.warn(containerlg, 24000035, lookupURL, bindName);
		}

		try {
			
			// The lookup could have failed for one of the following reasons:
			//   1. The lookupRegistryCache is not in sync with the RMI registry
			//   2. The connection details are not correct
			//   3. The remote registry is not running
			//   4. The remote object is not bound to specified reg
			
			// If the same registry is used for saving as well as looking up,
			// then its okay to do getLookupRegistry(). If we do just the getLookupRegistry()
			// then chances are that the lookup registry cache gets out of sync with the RMI registry.
			// In such a scenario, the very first access itself fails. To handle this, we 
			// can clear the lookup registry cache entry for the specified URL.
			if(bindName.equals("UOSClientManager")){
				if(getLookupRegistry(lookupURL) != getBindRegistry(bindName)){
					lookupRegistryCache.remove(lookupURL);					
				}
			}else{
				lookupRegistryCache.remove(lookupURL);				
			}
			// Second and last attempt, made against a freshly created lookup registry. If
			// validation fails again, code 23000158 is raised.
			try {
				try{
					canConnect = lookupValidate(lookupURL, bindName, connectionDetails);
				}catch (Exception ex) {					
					canConnect = false;
				}
				if(!canConnect){
					throw new ResourceNotAvailableException(23000158, new Object[] { lookupURL, bindName });
				}
				if(connectionDetails != null && connectionDetails.containsKey("SERVER_UNIQUE_NAME")){
					
					setRMILookupURLForClient((String)connectionDetails.get("SERVER_UNIQUE_NAME"), lookupURL);
				}
				return validateCertsAndReturnRemoteObj(lookupURL, bindName);
			} catch (NotBoundException ex) {
				throw new ResourceNotAvailableException(ex, 23000158, new Object[] { lookupURL, bindName });
			} catch (RemoteException ex) {
				throw new ResourceNotAvailableException(ex, 23000158, new Object[] { lookupURL, bindName });
			} catch (BadInputParamException ex) {
				ex.addContext(23000158, lookupURL, bindName);
				throw ex;
			} catch (ResourceNotAvailableException ex) {
				ex.addContext(23000158, lookupURL, bindName);
				throw ex;
			}
		} catch (ResourceNotAvailableException ex) {
			throw ex;
		}
	}

	
	/**
	 * This method is used for looking up into a url and returning a remote object with the bindName which can be a typecast into the required remote interface.
	 * @param String url to do the lookup on
	 * @param String bindName which is the name of the binding whose remote object is to be returned.
	 * @return Remote remObject which is the remote object for the given bind name.
	 * @exception ResourceNotAvailableException is thrown if remote exception occurs.
	 * @exception BadInputParamException is thrown if the bind name is invalid i.e. not present in bind registry.
	 */
	public static Remote lookup(String url, String bindName) throws BadInputParamException, ResourceNotAvailableException {
		return lookup(url, bindName, null);
	}

	/**
	 * This method is used for looking up into a bind registry and returning a remote object with the bindName which can be a typecast into the required remote interface.
	 * @param String bindName which is the name of the binding whose remote object is to be returned.
	 * @param connectionDetails which is the details of connection for the remote object.
	 * @return Remote remObject which is the remote object for the given bind name.
	 * @exception ResourceNotAvailableException is thrown if remote exception occurs.
	 * @exception BadInputParamException is thrown if the bind name is invalid i.e. not present in bind registry.
	 */
	public static Remote lookup(String bindName, Map connectionDetails) throws BadInputParamException, ResourceNotAvailableException {
		return lookup(defaultLookupURL, bindName, connectionDetails);
	}
	
	/**
	 * This method is used to unbind a bind name from the bind registry specified by the rmi port to which the lorrerio container is to be bound.
	 * @param String bindName which is the name of the object to be unbinded.
	 * @exception ResourceNotAvailableException is thrown if the bind name is invalid i.e. not present in bind registry.
	 */

	public static void unbind(String bindName) throws BadInputParamException, ResourceNotAvailableException {
		unbind(bindName,true);
	}

	/**
	 * This method is used to unbind a bind name from the bind registry specified by the rmi port to which the lorrerio container is to be bound.
	 * @param String bindName which is the name of the object to be unbinded.
	 * @exception ResourceNotAvailableException is thrown if the bind name is invalid i.e. not present in bind registry.
	 */
	public static void unbind(String bindName, Boolean removeEntryFromMap) throws BadInputParamException, ResourceNotAvailableException {
		try {
			if(removeEntryFromMap){
				remoteObjectsMap.remove(bindName);
				return;
			}
			getBindRegistry(bindName).unbind(bindName);
			return;
		} catch (ResourceNotAvailableException ex) {
			LogHelper.warn(containerlg, 24000036, bindName);
		} catch (RemoteException ex) {
			LogHelper.warn(containerlg, 24000036, bindName);
		} catch (NotBoundException ex) {
			LogHelper.warn(containerlg, 24000036, bindName);
		}
		// The bind registry may no longer be valid, so it is reset and the
		// unbind is attempted once more without further retries.
		bindReg = null;
		try {
			if(removeEntryFromMap){
				remoteObjectsMap.remove(bindName);
			}else{
				getBindRegistry(bindName).unbind(bindName);
			}
			return;
		} catch (RemoteException ex) {
			throw new ResourceNotAvailableException(ex, 23000159, new Object[] { bindName });

		} catch (ResourceNotAvailableException ex) {
			ex.addContext(23000159, bindName);
			throw ex;

		} catch (NotBoundException ex) {
			throw new BadInputParamException(ex, 23000160, new Object[] { bindName });
		}
	}

	/**
	 * This method is used for exporting a remote object so that it can be used for RMI.
	 * @param Remote rem which is the remote object being exported.
	 * @exception RemoteException is thrown if remote exception occurs.
	 */
	public static void exportObject(Remote rem) throws RemoteException {
		if(canAcceptRMIConnections())
		{
			int currentPortIndex = 0;
			// With no export ports configured, the object is exported on an anonymous port.
			if(objectExportPortsInt == null){
				try {
					UnicastRemoteObject.exportObject(rem);
				} catch (RemoteException ex) {
					LogHelper.printErrorTrace(containerlg, ex);
					throw ex;
				}
			}else{
				// Each configured port is tried in order. A RemoteException moves on to the next
				// port, and only failing on the last port is passed on to the caller.
				while(currentPortIndex < objectExportPortsInt.length){
					try {
						try {
							objectExportPort = String.valueOf(objectExportPortsInt[currentPortIndex]);
							if(objectExportPort == null || "".equals(objectExportPort)){
								LogHelper.warn(containerlg, 24000037);
								UnicastRemoteObject.exportObject(rem);
							} else {
								int exportPort = Integer.parseInt(objectExportPort);
								// With inter-process security enabled, export over SSL with client authentication
								if(isRMISecurityEnabled != null && isRMISecurityEnabled.equalsIgnoreCase("true")){
									
									setAllSystemProperty();
									RMIClientSocketFactory rmiClientSocketFactory = new SslRMIClientSocketFactory();
									// The server socket factory with needClientAuth set to true
									// requires the client to present a certificate, which gives
									// the two-way authentication.
									RMIServerSocketFactory rmiServerSockeyFactory = new SslRMIServerSocketFactory(null, null, true);
									UnicastRemoteObject.exportObject(rem, exportPort, rmiClientSocketFactory, rmiServerSockeyFactory);
								
								}else{							
									UnicastRemoteObject.exportObject(rem, exportPort);
								}							
								return;
							}	
						} catch (NumberFormatException ex) {
							LogHelper.warn(containerlg, 24000038, objectExportPort);
							UnicastRemoteObject.exportObject(rem);
						}
					} catch (RemoteException ex) {
						currentPortIndex++;
						if(currentPortIndex == objectExportPortsInt.length){
							LogHelper.printErrorTrace(containerlg, ex);
							throw ex;
						}
					}
				}	
			}
		}
	}

	/**
	 * This method is used for unexporting a remote object so that it no longer accepts remote calls.
	 * @param Remote rem which is the remote object being unexported.
	 * @exception RemoteException is thrown if remote exception occurs.
	 */
	public static void unexportObject(Remote rem) throws RemoteException {
		// When RMI connections are not accepted, nothing was exported, so there is nothing to
		// unexport.
		if(canAcceptRMIConnections())
			UnicastRemoteObject.unexportObject(rem, true);
	}

	private static String getHostAddr(String argHost) {
		if (isReplicated) {
			return "127.0.0.1";
		} else {
			try {
				if ("localhost".equals(argHost) || "127.0.0.1".equals(argHost)) {
					return InetAddress.getLocalHost().getHostAddress();
				} else {
					return InetAddress.getByName(argHost).getHostAddress();
				}
			} catch (UnknownHostException ex) {
				return argHost;
			}
		}
	}

	public static String getLookupURL(String host, int port) {
		return "rmi://" + getHostAddr(host) + ":" + port;
	}

	public static String getLookupURL(String host, String port) {
		return "rmi://" + getHostAddr(host) + ":" + port;
	}
	
	private static String[] getLookupURLs(String lookupURL) throws BadInputParamException{
		
		String hostsStr = lookupURL.substring(lookupURL.lastIndexOf("/")+1,lookupURL.lastIndexOf(":"));
		String portsStr = lookupURL.substring(lookupURL.lastIndexOf(":")+1);		
		String[] hosts = getHostRange(hostsStr);
		int[] ports = getPortsFromRange(portsStr, RMIHelper.RMI_PORT);
		
		String[] lookupURLs = new String[hosts.length * ports.length];
		int index = 0;
		for(String tempHost : hosts){
			for(int tempPort : ports)				
				lookupURLs[index++] = "rmi://" + tempHost + ":" + tempPort;
		}
		return lookupURLs;
	}
	
	public static String[] getHostRange(String hosts){
		
		String[] hostRange;
		if(hosts.contains(",")){
			hostRange = hosts.split(",");
			int index = 0;
			for(String tempHost : hostRange){
				hostRange[index++] = getHostAddr(tempHost.trim());
			}
		}else{
			return new String[]{getHostAddr(hosts)};
		}
		return hostRange;
	}

	public static void startPolling() {
		th = new PollingThread();
		// The polling thread is a daemon, so it does not keep the JVM alive.
		th.setDaemon(true);
		th.start();
	}

	public static void stopPolling() {
		if(th != null)
			th.stopPing = true;
	}

	public static void destroyRMIRegistry(){
		deleteCert();
		// The validators serve every bound name, so they are unexported only here.
		try {
			if(rmiValidator != null)
				unexportObject(rmiValidator);
			if(defaultValidator != null)
				unexportObject(defaultValidator);
		} catch (RemoteException ex) {
			LogHelper.printDebugTrace(containerlg, ex);
		}
		if(bindReg instanceof RMIFactory){
			((RMIFactory)bindReg).destroyRegistry();
			System.gc();
		}
	}
	
	private static boolean setIsReplicated() throws UserException{
		boolean returnValue = false;
		String varReplicated = null;
		// The UOS component reads IS_REPLICATED from the container properties, while other
		// components read it from SystemProperty. Only the value "true", ignoring case and
		// surrounding spaces, turns replication on.
		if("UOS".equalsIgnoreCase(ConfigDefaults.COMPONENT_IN_USE)){
			varReplicated = PropertyReader.getPropertyForContainer("IS_REPLICATED");
		}else{
			varReplicated = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IS_REPLICATED");
		}
        
		if (varReplicated!=null && varReplicated.trim().equalsIgnoreCase("true")){
			returnValue = true;
		}
	    return returnValue;
	}
	
	public static void fetchAcceptRMIConnectionPropertyFromControlService(){
		try {
			acceptRMIConnections = PropertyReader.getPropertyValue(Container.getContainerLocationId(), "ACCEPT_RMI_CONNECTIONS");
		} catch (UserException ex) {
			throw new RuntimeException("Internal error occurred in reading property ACCEPT_RMI_CONNECTIONS", ex);
		}
	}
	
	public static boolean canAcceptRMIConnections() {
		// Anything other than exactly "true", including null, turns off exporting and switches
		// lookups to the local registry.
		return "true".equals(acceptRMIConnections);
	}
	
	public static void setAcceptRMIConnections(String setAcceptRMIConnections) {
		acceptRMIConnections = setAcceptRMIConnections;
	}
	
	/**
	 * Lock used for lazily creating the client security manager.
	 */
	private static final Object lockObject = new Object();
	
	/**
	 * Variable to hold the unique identifier of the client
	 */
	private static String clientUniqueIdentifier;
	
}
