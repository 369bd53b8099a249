package com.lorrerio.framework.crypto;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Represents RSA key pair to be used to secure the wire.
 */
public class RSAKeyPair {
    /**
     * key store file path.
     */
    private static final String KEY_STORE_PATH = "/CertificateInfo.xml";

    /*
     * Tag name to fetch private key information from xml.
     */
    private static final String PRIVATE_KEY_INFO_TAG = "PrivateKeyInfo";
    

    /**
     * Logger object.
     */
    private static final Logger lg = LogHelper.getLogger(RSAKeyPair.class);

    /**
     * Handle to private key.
     */
    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;
    private String isAuthenticationEnabled = null;
    /**
     * Constructor which is used to initialize the
     * class members.
     *
     */
    public RSAKeyPair()
    {
    	
    	// Read once per instance and only by init(), so it must be set before init() runs. Any
    	// value other than "true" (case ignored), including a missing property, means a freshly
    	// generated key pair is used.
    	this.isAuthenticationEnabled = 
   	         LorrerioPropertyLoader.getCachedProperty("SystemProperty","INTER_PROCESS_SECURITY_ENABLED");
    	
    	
    	 // Failures are logged and not rethrown, so construction always succeeds. The getters are
    	 // what report an instance left without keys.
    	 try
         {
             init();
         }
         catch(KeyToolException e)
         {
             LogHelper.error(lg, 1000321);
             LogHelper.printErrorTrace(lg, e);
         }
    }
    /**
     * This method is used to return public key of the RSA key pair.
     * 
     * @return PublicKey public key.
     * @throws KeyToolException 
     */
    public PublicKey getPublicKey() throws KeyToolException
    {
    	// Throwing here means callers never receive a null key.
    	if ( publicKey == null )
    	{
    		throw new KeyToolException("Unable to obtain public key for Password Encryption on the wire.");
    	}
    	
        return publicKey;
    }
    
    public PrivateKey getPrivateKey() throws KeyToolException
    {
    	if ( privateKey == null )
    	{
    		throw new KeyToolException("Unable to obtain private key for Password Encryption on the wire.");
    	}
        return privateKey;
    }
    
    private void setKeyPair(KeyPair keyPair) {
    	privateKey = keyPair.getPrivate();
    	publicKey = keyPair.getPublic();
    }

    /**
     * This method is used to initialize the key pair. First it try to read the key from
     * key store. Authentication between server and client is enabled else it will generate the key.
     * @throws KeyToolException 
     *
     */
    private void init() throws KeyToolException
    {
        // RSA key pair to secure the wire. 
    	boolean obtainedKeyPairFromKeyStore = false;
        try
        {
            // The key store is consulted only when the flag is "true". Otherwise control goes
            // straight to the finally block.
            if(isAuthenticationEnabled != null && isAuthenticationEnabled.equalsIgnoreCase("true"))
            {
                readFromKeyStore();
                // This is reached only if readFromKeyStore returned without throwing. Any caught
                // failure leaves the flag false.
                obtainedKeyPairFromKeyStore = true;
            }
            
        }catch(ParserConfigurationException e){
                LogHelper.error(lg, 1000215);
                LogHelper.printErrorTrace(lg, e);
        }catch(IOException e){
            LogHelper.error(lg, 1000213,KEY_STORE_PATH);
            LogHelper.printErrorTrace(lg, e);
        }
        catch(SAXException e){
            LogHelper.error(lg, 1000218);
            LogHelper.printErrorTrace(lg, e);
        }
        catch(KeyToolException e){
            LogHelper.error(lg, 1000216);
            LogHelper.printErrorTrace(lg, e);
        }
        finally {
        	// This runs both when the flag is off and after each caught failure. setKeyPair
        	// replaces both keys, so a private key read before a failed certificate step is never
        	// paired with a generated public key.
        	if ( !obtainedKeyPairFromKeyStore ) {
        		setKeyPair ( RSAHelper.generateRSAKeyPair() );
        	}
        }
    }
    
    /**
     * This method is used to read the certificate key value from keystore.
     * Read the key store details from keystore file in {@value KEY_STORE_PATH }. 
     * @throws ParserConfigurationException
     * @throws IOException
     * @throws SAXException
     * @throws KeyToolException
     */
    private void readFromKeyStore() throws IOException,
    ParserConfigurationException, SAXException, KeyToolException
    {
        Properties privateKeyProps = readKeyStoreDetailsFromSecurityInfo();
        constructPrivateAndPublicKeys(privateKeyProps);
    }
    
    /**
     * This method is used to read the key store details from keystore file or the
     * cert/key path which is mentioned in the file {@value KEY_STORE_PATH }.
     * 
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    private Properties readKeyStoreDetailsFromSecurityInfo()
    throws SAXException, IOException, ParserConfigurationException
    {
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder docBuilder = fact.newDocumentBuilder();
        
        // The leading slash resolves the resource from the classpath root. A missing resource
        // yields a null stream.
        InputStream is = RSAKeyPair.class.getResourceAsStream(KEY_STORE_PATH);
        Document doc = docBuilder.parse(is);
        NodeList privateKeyNodes = doc.getElementsByTagName(PRIVATE_KEY_INFO_TAG);
        
        // Only the first PrivateKeyInfo element is used, and any later ones are ignored.
        Properties privateKeyProps = getProperties(privateKeyNodes.item(0));
        return privateKeyProps;
    }
    
    /**
     * This method is used construct private and public keys.
     * 
     * @param privateKeyProps
     * @throws IOException 
     * @throws KeyToolException 
     */
    private void constructPrivateAndPublicKeys(Properties privateKeyProps)
    throws IOException, KeyToolException
    {
         String privateKeyFilePath = privateKeyProps.getProperty("filePath");
         String privateKeyStorageType = privateKeyProps.getProperty("storeType");
         String privateKeyPassword = privateKeyProps.getProperty("password");
        String privateKeyAliasName = privateKeyProps.getProperty("alias");
        // The filePath, storeType, password and alias entries all come from the prop elements. The
        // password entry must be present for toCharArray.
        this.privateKey = EncryptionHelper.getPrivateKeyFromKeystore(privateKeyFilePath,
        		                                 privateKeyPassword.toCharArray(),
        		                                 privateKeyAliasName,
        		                                 privateKeyStorageType);
        
        // The public key comes from the first certificate described by the same properties, not
        // from the private key itself.
        X509Certificate certificate = ClientSecurityManager.getX509Certificates(privateKeyProps)[0];
        publicKey = certificate.getPublicKey();
        
    }
    
    /**
     * This method returns the properties.
     * 
     * @param node
     * @return Properties
     */
    private Properties getProperties(Node node)
    {
        // The node must be an Element. Every descendant prop element counts. When a name repeats,
        // the later value wins, and a missing attribute contributes an empty string.
        Element nodeElement = (Element)node;
        
        NodeList propNodes = nodeElement.getElementsByTagName("prop");
        
        Properties props = new Properties();
        
        int propCount = propNodes.getLength();
        
        for (int i = 0; i < propCount; i++)
        {
            Element propNode = (Element)propNodes.item(i);
            
            props.setProperty(propNode.getAttribute("name"), propNode.getAttribute("value"));
        }
        
        return props;
    }
    
}
