/*
 * Loads a security configuration XML that describes this process's own private key and certificate
 * plus a set of trusted certificates, and keeps two lookups keyed by a certificate's subject name
 * from its "CN=" part onward: one to the certificate and one to the roles it may act in. The
 * constructors hand the XML to init, which sets the key, the own certificate and both maps, so
 * every getter and check depends on init having completed. Callers then use getPublicKey,
 * isRoleAllowed, validateRole and validateRoles to check peers, and createKeystoreFromCerts to
 * build a trust store. getPrivateKeyFilePath relies on the private key location fields that
 * getPrivateKey records during init.
 */
package com.lorrerio.framework.crypto;

import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.common.exceptions.ExcContextInfo;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.common.exceptions.ExceptionLevel;
import com.lorrerio.common.exceptions.UserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SecurityInfoManager{
    
    /**
     * Byte suffix returned by getFixedToken, encoded with the platform default charset because
     * getBytes is given none; ServerSecurityManager requires a client's dynamic token to end with
     * these bytes.
     */
    private static final byte[] fixedToken = "Lorrerio".getBytes();

	/**
     * Represents the private key.
     */
    private PrivateKey prvKey;
       
    /**
     * Only reported through getHashAlgo; nothing in this class changes it.
     */
    private String hashAlgo = "MD5";
    
    //map of public key elements with key being the DN of the respective public key.
    private Map<String, X509Certificate>  dnPubKeyMap;

    //map of role elements with key being the DN of the respective public key. 
    private Map<String, String[]> dnRoleMap;
    
    /**
     * This field and the two below are filled as a side effect of getPrivateKey and later read by
     * getPrivateKeyFilePath and copyKeystoreToTempLoc.
     */
    private String privateKeyFilePath;
    
    private String privateKeyStorageType;
    
    private String privateKeyPassword;
    
    /**
     * This process's own certificate, taken as the first one resolved from the PrivateKeyInfo
     * properties.
     */
    private X509Certificate certificate;
    
    public SecurityInfoManager(String securityInfoFile) throws 
	 ParserConfigurationException,IOException,SAXException,KeyToolException
    {
       
      // Resolved on the classpath relative to this class; a name starting with a slash is looked
      // up from the classpath root.
      InputStream is = SecurityInfoManager.class.getResourceAsStream(securityInfoFile);
      try
      {
       // getResourceAsStream signals an absent resource with null, so that case is turned into an
       // IOException here instead of failing inside the parser.
       if(is != null)
        init(is);
       else
        throw new IOException(securityInfoFile + "file not found"); 
      }
      finally
      {
        // The stream opened by this constructor is closed here even when init throws.
        if(is != null)
        is.close();
      }
    }
    
    /**
     * @param securityInfo
     * @throws ParserConfigurationException 
     * @throws SAXException 
     * @throws IOException 
     * @throws KeyToolException 
     */
    public SecurityInfoManager(InputStream securityInfo) throws ParserConfigurationException,IOException,SAXException,KeyToolException
    {
        // The caller keeps ownership of the stream; this constructor leaves it open.
        init(securityInfo);
    }

    /**
     * @param securityInfo
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws SAXException
     * @throws KeyToolException
     */
    public void init(InputStream securityInfo)  throws ParserConfigurationException,IOException,SAXException,KeyToolException
    {
        // Both external entity features are switched off below, so the parser does not load
        // content from external entities referenced by the file.
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder docBuilder = fact.newDocumentBuilder();
        Document doc = docBuilder.parse(securityInfo);
        // Only the first PrivateKeyInfo element is read; if there is none, item(0) is null and
        // getProperties throws a NullPointerException.
        NodeList privateKeyNodes = doc.getElementsByTagName("PrivateKeyInfo");
        Properties privateKeyProps = getProperties(privateKeyNodes.item(0));
        // Besides returning the key, getPrivateKey stores the file path, store type and password
        // in fields for later use.
        prvKey = getPrivateKey(privateKeyProps);
        // When the properties name no alias, a keystore yields one certificate per alias, and only
        // the first one enumerated becomes the own certificate.
        this.certificate = getX509Certificates(privateKeyProps)[0];
        NodeList certificateNodes = doc.getElementsByTagName("TrustedCertificate");
        int certCount = certificateNodes.getLength();
        // Sized to the element count, although a single TrustedCertificate element can contribute
        // several certificates.
        dnPubKeyMap = new HashMap<String, X509Certificate>(certCount);
        this.dnRoleMap = new HashMap<String, String[]>(certCount);
        // Every certificate produced by a TrustedCertificate element is mapped under its own
        // subject key, and every one of them gets that element's role list.
        for(int i = 0;i < certCount;++i){
            Properties certProps = getProperties(certificateNodes.item(i));
            X509Certificate[] trustCerts = getX509Certificates(certProps);
            for(X509Certificate trustCert:trustCerts){
                //retrieve the DN from  the public key.
                String trustDN = trustCert.getSubjectX500Principal().getName();
                // The key keeps the subject from the first "CN=" onward, e.g.
                // "UID=7,CN=node1,O=Org" becomes "CN=node1,O=Org"; a subject without "CN=" gives
                // index -1 and substring throws. A later certificate with the same key replaces an
                // earlier one in both maps.
                trustDN = trustDN.substring(trustDN.indexOf("CN="));
                dnPubKeyMap.put(trustDN,trustCert);
                //read roles.
                String[] roles = certProps.getProperty("roles").split(",");
                // The roles property is split on commas just before this loop, and a missing roles
                // property makes that split throw a NullPointerException; trimming turns " Admin,
                // Reader" into "Admin" and "Reader".
                for(int j = 0;j < roles.length;j++) {
                	roles[j] = roles[j].trim();
                }
                // All certificates from the same element share this one array instance.
                dnRoleMap.put(trustDN,roles);

            }
         
        }
        
        // Only the value "true", in any letter case, turns on the import of the own certificate
        // below.
        String importSelfCert = LorrerioPropertyLoader.getCachedProperty("SystemProperty",
		"IMPORT_SELF_CERTIFICATE");
        if(importSelfCert!=null && importSelfCert.equalsIgnoreCase("true")) {
            //import the own certificate.                             
            String trustDN = certificate.getSubjectX500Principal().getName();
            trustDN = trustDN.substring(trustDN.indexOf("CN="));
            dnPubKeyMap.put(trustDN,certificate);
            // The own entry gets an empty role array, so isRoleAllowed returns false for this
            // process's own DN unless addSelfEntryInPublicKeyMapAndRoleMap later replaces it.
            this.dnRoleMap.put(trustDN,new String[0]);
                        
        }
    }
    
    public PrivateKey getPrvKey(){
            return prvKey;
    }
    
    /**
     * This method returns the Active Identity(DN) of the own certificate.
     *
     * @return
     */
    public String getDN() {
    	// Uses the same "CN=" trimming as the map keys, so the result can be used to look up this
    	// process's own entry.
    	String dn = certificate.getSubjectX500Principal().getName();
    	return dn.substring(dn.indexOf("CN="));
    }
    
    /**
     * There is a 1-1 mapping between DN of the certificate and 
     * the public key. 
     * @param dn
     * @return PublicKey id the dn is valid else null.
     */
    public PublicKey getPublicKey(String dn){
    	// The DN must match a stored key exactly, including the trimming done in init; an unknown
    	// DN returns null rather than throwing.
    	if ( dnPubKeyMap.containsKey(dn) ) {
    		return dnPubKeyMap.get(dn).getPublicKey();
    	}
    	return null;
    }
    
    public String getHashAlgo(){
            return hashAlgo;
    }
    
    public boolean isRoleAllowed(String dn,String role) {
        boolean result = false;
        // An unknown DN has no role array and is refused; otherwise roles are compared ignoring
        // case, and the loop stops at the first match.
        String[] roles = dnRoleMap.get(dn);
        if(roles == null){
            return false;
        }
        for(String validRole:roles){
            if(validRole.equalsIgnoreCase(role)){
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Collects the name and value attributes of every "prop" element below the node, at any depth;
     * a repeated name keeps the last value, and an absent attribute reads as an empty string.
     */
    private Properties getProperties(Node node){
        Element nodeElement = (Element)node;
        NodeList propNodes = nodeElement.getElementsByTagName("prop");
        Properties props = new Properties();
        int propCount = propNodes.getLength();
        for(int i = 0;i < propCount;++i){
            Element propNode = (Element)propNodes.item(i);
            props.setProperty(propNode.getAttribute("name"),propNode.getAttribute("value"));
        }
        return props;
    }
    
    /**
     * The storeType property picks the branch, ignoring case: PKCS12 or JKS read a keystore,
     * X509Certificate reads a single certificate file, and any other value, including none,
     * throws.
     */
    public static X509Certificate[] getX509Certificates(Properties props)
    throws IOException, KeyToolException
    {
            String publicKeyFilePath = props.getProperty("filePath");
            String pubKeyStorageType = props.getProperty("storeType");
            if("PKCS12".equalsIgnoreCase(pubKeyStorageType) ||
                    "JKS".equalsIgnoreCase(pubKeyStorageType)){
                String pubKeyPwd = props.getProperty("password");
                char[] pubKeyPwdChars = null;
                if (pubKeyPwd != null) {
                    pubKeyPwdChars = pubKeyPwd.toCharArray();
                }
                String pubKeyAlias = props.getProperty("alias");
                // Without an alias, one certificate is collected per keystore alias in enumeration
                // order; an alias that has no certificate adds a null element.
                if(pubKeyAlias == null){
                    try {
                        KeyStore ks = EncryptionHelper.getKeystore(publicKeyFilePath,
                                                                   pubKeyPwdChars,
                                                                   pubKeyStorageType);
                        final Enumeration<String> aliases = ks.aliases();
                        List<X509Certificate> certs = new ArrayList<X509Certificate>(2);
                        while(aliases.hasMoreElements()){
                            certs.add((X509Certificate)ks.getCertificate(aliases.nextElement()));
                        }
                        return certs.toArray(new X509Certificate[certs.size()]);
                    }catch(KeyStoreException ex) {
                        throw new KeyToolException("Uninitialized keystore.", ex);
                    }
                } else {
                    // With an alias, exactly one certificate is returned.
                    return new X509Certificate[]{EncryptionHelper.getX509CertificateFromKeystore(publicKeyFilePath,
                                                  pubKeyPwdChars,
                                                  pubKeyAlias,
                                                  pubKeyStorageType)};
                }
                
                
            }else if("X509Certificate".equalsIgnoreCase(pubKeyStorageType)){
                    return new X509Certificate[]{EncryptionHelper.getX509Certificate(publicKeyFilePath)};
            }else{
                    throw new KeyToolException("Invalid public key storage type '"+
                                                            pubKeyStorageType+"'.");
            }
    }
    
    /**
     * A missing password is passed on as a null char array; PKCS12 and JKS read the aliased key
     * from a keystore, PKCS8 reads a key file, and any other store type throws after the fields
     * have already been set.
     */
    public PrivateKey getPrivateKey(Properties props) throws KeyToolException, IOException
    {
	    this.privateKeyFilePath = props.getProperty("filePath");
	    this.privateKeyStorageType = props.getProperty("storeType");
	    this.privateKeyPassword = props.getProperty("password");
	    char[] prvKeyPwdBytes = null;
	    if ( privateKeyPassword != null)
	    	prvKeyPwdBytes = privateKeyPassword.toCharArray();
	    
	    if ( "PKCS12".equalsIgnoreCase(privateKeyStorageType)
			    || "JKS".equalsIgnoreCase(privateKeyStorageType) )
	    {
	            String privateKeyAliasName = props.getProperty("alias");
	            return EncryptionHelper.getPrivateKeyFromKeystore(privateKeyFilePath,
	    				prvKeyPwdBytes, privateKeyAliasName,
	    				privateKeyStorageType);
	    } else if ( "PKCS8".equalsIgnoreCase(privateKeyStorageType) ) {
	    		return EncryptionHelper.getPrivateKey_PKCS8(privateKeyFilePath, prvKeyPwdBytes);
	    } else {
	    	throw new KeyToolException("Invalid private key storage type '"+
	    							privateKeyStorageType+"'.");
	    }
    }
    
    
    /**
     * Resolution order: an existing file-system path is returned unchanged; otherwise the path is
     * looked up as a classpath resource, and if that resource sits inside a jar (its URL file
     * contains ".jar!"), the keystore is copied to a separate file and that file's path is
     * returned.
     */
    public String getPrivateKeyFilePath() throws IOException, KeyToolException {
    	String filePath = null;
    	if ( new File(this.privateKeyFilePath).exists() )
    	{
    		filePath = this.privateKeyFilePath;
    	}else {
    			URL fileURL = SecurityInfoManager.class
    			.getResource(this.privateKeyFilePath);
	    		if ( fileURL == null ) {
	    			throw new IOException("Invalid file location "+privateKeyFilePath+".");
	    		}
	    		
	    		filePath = fileURL.getFile();
	    		
	    		if ( filePath.contains(".jar!") ) {
	    			filePath = copyKeystoreToTempLoc();
	    		}
    	}
	    return filePath;
    }
    
    public String getPrivateKeyPassword() {
    	return privateKeyPassword;
    }
    
    public String getPrivateKeyStorageType() {
    	return privateKeyStorageType;
    }
    
    public byte[] getFixedToken() {
    	return fixedToken;
    }
    
    	/**
    	 * Static helper that wraps the message in a UserException with error visibility, code 0
    	 * and empty context and stack arrays.
    	 */
    	public static UserException createException(String message) {
    		return new UserException(new ExceptionData(message,0,ExceptionLevel.VIS_ERR,
    			new ExcContextInfo[0],
    			new com.lorrerio.common.exceptions.StackTraceElement[0]));
    	}
    
    /**
     * Checks for the validity of the Role being called by the client.
     *
     * @param role String
     * @param dn String
     * @throws KeyToolException
     */
       public void validateRole(String dn,String role) throws KeyToolException
       {
    	   // Delegates to isRoleAllowed, so an unknown DN is refused the same way as a known DN
    	   // without the role.
    	   if (!isRoleAllowed(dn, role))  {
    		   String message = "Client with identity '"+dn+"' is not allowed to act with "+role+" role";
    		   System.out.println(message);
    			throw new KeyToolException(message);
    	   }
        }
          
       /**
        * Checks for the validity of any one of the Role being called by the client.
        *
        * @param role String[]
        * @param dn String
        * @throws KeyToolException
        */  
          public void validateRoles(String dn,String[] roles) throws KeyToolException{
        	  // Passes as soon as any one role is allowed; an empty roles array leaves the flag
        	  // false and always fails.
        	  boolean isRolesAllowed = false;
              for (String role : roles){
            	  isRolesAllowed = isRoleAllowed(dn, role);
            	  if(isRolesAllowed){
            		  break;
            	  }
              }
            
              if (!isRolesAllowed)  {
       		   // The message joins the roles with a single backslash, e.g. ["Admin", "Reader"]
       		   // gives "...act with Admin\Reader role".
       		   StringBuffer message = new StringBuffer("Client with identity '"+dn+"' is not allowed to act with ");
       		   int counter = 0;
               for (String role : roles){
            	   counter++;
            	   if (counter < roles.length){
            		   message.append(role+"\\");
            	   }
            	   else {
            		   message.append(role);
            	   }
              }
              message.append(" role");
              System.out.println(message);
       			throw new KeyToolException(message.toString());
       	   }
           }
        
        
        /**
         * The importSelfCert argument is checked separately from the property read in init, so
         * when both are on, the own certificate is stored twice under different aliases.
         */
        public KeyStore createKeystoreFromCerts(String keystoreType,String importSelfCert)
        	throws KeyStoreException, KeyToolException, NoSuchAlgorithmException
        {
        	KeyStore keyStore = KeyStore.getInstance(keystoreType);
			try {
				// Loading with a null stream creates an empty keystore, which must happen before
				// setCertificateEntry can be called.
				keyStore.load(null, null);
			} catch (Exception ex) {
				throw new KeyToolException("Problem in keystore initialization",ex);
			}
			
        	// Values come from a HashMap, so the numeric aliases "1", "2", ... do not follow the
        	// order of the XML file.
        	Collection<X509Certificate> certsCol = dnPubKeyMap.values();
        	List<X509Certificate> certs = new ArrayList<X509Certificate>(certsCol);
        	if(importSelfCert!=null && importSelfCert.equalsIgnoreCase("true")) {
        	    //import the key in the keystore.                             
        		certs.add(certificate);
        	}
        	
        	int i = 1;
        	for(X509Certificate cert:certs){
        		keyStore.setCertificateEntry(String.valueOf(i++), cert);
        	}
        	
        	// With a null keystore the factory falls back to the platform's default trust
        	// material, whose accepted issuers are appended after the configured certificates and
        	// continue the same alias numbering.
        	X509TrustManager javaTrustManager =  getTrustManager(KeyManagerFactory.getDefaultAlgorithm(),null);
        	if(null!=javaTrustManager){
        	    X509Certificate[] javaCertificates = javaTrustManager.getAcceptedIssuers();
        	    for(X509Certificate x509Certificate:javaCertificates){
        		keyStore.setCertificateEntry(String.valueOf(i++), x509Certificate);
        	    }
        	}
	        return keyStore;
        }
        
        /**
     * @param algorithm
     * @param keystore
     * @return
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    private  static X509TrustManager getTrustManager(String algorithm,KeyStore keystore)
	    throws NoSuchAlgorithmException, KeyStoreException {
		
		// Keeps the last X509TrustManager found among the factory's managers, or returns null if
		// there is none.
		X509TrustManager returnValue = null;
		
		TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
		factory.init(keystore);
		
		TrustManager[] managers = factory.getTrustManagers();
		for(TrustManager trustManager:managers){
		    if(trustManager instanceof X509TrustManager){
			returnValue = (X509TrustManager) trustManager;
	            }
		}
		return returnValue;
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
		 try {
			FileInputStream is = new FileInputStream("C:/LorrerioSource/com/lorrerio/clemenza/setup/config/app/CertificateInfo.xml");
			SecurityInfoManager info = new SecurityInfoManager(is);
			System.out.println(info.getDN());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
    
    /**
     * Loads the configured keystore and stores it again, under the same password, in a new
     * timestamp-named file below the user's home directory, returning that file's path; every
     * failure is rethrown as a KeyToolException carrying its cause.
     */
    private String copyKeystoreToTempLoc() throws KeyToolException {
    	try {
    		char[] privateKey = privateKeyPassword.toCharArray();
			KeyStore ks = EncryptionHelper
			.getKeystore(privateKeyFilePath, 
				privateKey, 
				privateKeyStorageType);
			
			
	    	DateFormat df = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
	
			String keyPath = System.getProperty("user.home")
        	+ System.getProperty("file.separator")
        	+ "LorrerioTemp/lorrerioKeyStore_" + df.format(new Date())
        	+ ".keystore";
			//Store the new(temp) keystore
			new File(keyPath).getParentFile().mkdirs();
			FileOutputStream fos =  new FileOutputStream(keyPath);
			ks.store(fos, privateKey);
			fos.close();
			return keyPath;
			
		}catch (CertificateException ex) {
			throw new KeyToolException("Problem in keystore initialization",ex);
		}catch (FileNotFoundException ex) {
			throw new KeyToolException("Problem in keystore initialization",ex);
		}catch (KeyStoreException ex) {
			throw new KeyToolException("Problem in keystore initialization",ex);
		}catch (NoSuchAlgorithmException ex) {
			throw new KeyToolException("Problem in keystore initialization",ex);
		}catch (IOException ex) {
			throw new KeyToolException("Problem in keystore initialization",ex);
		}catch (KeyToolException ex) {
			throw new KeyToolException("Problem in keystore initialization",ex);
		}
    }
       
    
    /**
     * Maps the own certificate under getDN and grants it the single role "Container", replacing
     * any empty role entry added during init.
     */
    public void addSelfEntryInPublicKeyMapAndRoleMap() {
		dnPubKeyMap.put(getDN(), certificate);
		String[] roles = new String[1];
		roles[0] = "Container";
		dnRoleMap.put(getDN(), roles);
	}
}
