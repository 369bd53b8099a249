package com.lorrerio.services.common.helper;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.services.common.dataobjects.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads Username, Mail, Firstname, Surname and Initials of each User element from an XML file into
 * two maps shared by every instance, and rereads the file when its modification time changes.
 */
public class XMLUserInfoHelper {
	/**
	 * Static, so every instance shares them; each successful parse of the file replaces their
	 * entries.
	 */
	private static Map<String, String> ssoUserAndEmailIdMap = new HashMap<String, String>();
	private static Map<String, User> ssoUserNameAndUserObjMap = new HashMap<String, User>();

	/**
	 * -1 marks that no file-system read has happened yet, so the first readSSODetails on a regular
	 * file always loads it.
	 */
	private long lastModifiedTimeOfSSOConfigFile = -1;
	private final Logger logger = LogHelper.getLogger(XMLUserInfoHelper.class);
	private String ssoConfigPath;
	
    private static XMLUserInfoHelper xMLUserInfoHelper;

	private static final String SSO_CONFIG_FILE_KEY = "SSL_CONFIG_FILE";

	private XMLUserInfoHelper(String SSOInputFilePath)
			throws BadInputParamException {
		this.ssoConfigPath = SSOInputFilePath;
		readSSODetails();
	}
	
	private XMLUserInfoHelper()
			throws BadInputParamException {
		this.ssoConfigPath =LorrerioPropertyLoader
				.getCachedProperty("SystemProperty", SSO_CONFIG_FILE_KEY);
		readSSODetails();
	}

	public static void setInstance(String ssoInputFile) throws BadInputParamException {
		xMLUserInfoHelper = new XMLUserInfoHelper(ssoInputFile);
	}
	
	/**
	 * Lazily builds the instance from the SystemProperty value of SSL_CONFIG_FILE; there is no
	 * locking, so concurrent first calls can each construct one.
	 */
	public static XMLUserInfoHelper getInstance() throws BadInputParamException {
		if(xMLUserInfoHelper==null)
			 xMLUserInfoHelper = new XMLUserInfoHelper();
		return xMLUserInfoHelper;
	}
	/**
	 * Returns the text of the first child of the first matching element, or null when that element
	 * has no children; a missing element ends in a NullPointerException.
	 */
	private String getNodeValue(Element fstElmnt, String elementName) throws DOMException{
		NodeList fNameElmntList = fstElmnt
				.getElementsByTagName(elementName);
		Element fNameElmnt = (Element) fNameElmntList.item(0);
		NodeList fNameNodeList = fNameElmnt.getChildNodes();
		Node node = fNameNodeList.item(0);
		String returnVal = null;
		if(node!=null){
			returnVal = node.getNodeValue();
		}
		return returnVal;
	}
	private void readSSODetails() throws BadInputParamException {
		InputStream inputStreamSSOXML = null;

		// A null or blank path fails before any lookup is tried.
		if (ssoConfigPath == null || ssoConfigPath.trim().equals("")) {
			throw new BadInputParamException(
					68000053, new Object[] { SSO_CONFIG_FILE_KEY }
					);
		}

		File file = new File(ssoConfigPath);
		if (file.isFile()) {
			/**
			 * The SSO xml file is read from the file system; it is only
			 * reloaded when it has been modified
			 */
			if (lastModifiedTimeOfSSOConfigFile == -1
					|| file.lastModified() != lastModifiedTimeOfSSOConfigFile) {
				try {
					// The timestamp is recorded before parsing, so a file that fails to parse is
					// not retried until it is modified again.
					lastModifiedTimeOfSSOConfigFile = file.lastModified();
					inputStreamSSOXML = new FileInputStream(file);
					
					populateUserMap(inputStreamSSOXML);
				} catch (FileNotFoundException ex) {

					LogHelper.warn(logger,
							69000040,
							file.getAbsolutePath());
					LogHelper.printDebugTrace(logger, ex);
				}
			}
		} else {
			/**
			 * The SSO xml file is looked up by its file name relative to the
			 * working directory
			 */
			String fileName = new java.io.File(ssoConfigPath).getName();
			try {
				inputStreamSSOXML = new FileInputStream(fileName);
				populateUserMap(inputStreamSSOXML);
			} catch (FileNotFoundException ex) {
				LogHelper.warn(logger,
						69000041, fileName);
				LogHelper.printDebugTrace(logger, ex);
				/**
				 * The configured path is treated as a URL
				 */
				try {
					// Reached only when both file lookups fail; a path that is not a valid URL
					// ends in BadInputParamException, while an unreadable URL is only logged.
					URL url = new URL(ssoConfigPath);
					try {
						url.openConnection();
						inputStreamSSOXML = url.openStream();
						populateUserMap(inputStreamSSOXML);
					} catch (IOException ioEx) {
						LogHelper.warn(logger,
								69000042,
								ssoConfigPath);
						LogHelper.printErrorTrace(logger, ioEx);
					}
				} catch (MalformedURLException ex1) {
					LogHelper.error(logger,
							69000043,
							ssoConfigPath);
					LogHelper.printErrorTrace(logger, ex1);
					throw new BadInputParamException(
							68000054,
							new Object[] { ssoConfigPath, SSO_CONFIG_FILE_KEY });
				}
			}
		}
	}
	/**
	 * Any parse failure is printed and swallowed, leaving the maps as they were, or partly filled
	 * from this file if the failure came mid-loop.
	 */
	private void populateUserMap(InputStream inputStreamSSO) {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// The system id is the config file's parent directory, so relative references in the
			// document resolve against it.
			Document doc = db.parse(inputStreamSSO,new File(ssoConfigPath).getParent()+"/");

			// normalize text representation
			doc.getDocumentElement().normalize();
			System.out.println("Root element "
					+ doc.getDocumentElement().getNodeName());
			ssoUserAndEmailIdMap.clear();
			ssoUserNameAndUserObjMap.clear();

			NodeList allUsersList = doc.getElementsByTagName("User");
			Node userDetailsNode = null;
			Element fstElmnt = null;
			for (int i = 0; i < allUsersList.getLength(); i++) {
				userDetailsNode = allUsersList.item(i);
				if (userDetailsNode.getNodeType() == Node.ELEMENT_NODE) {
					String userNameSSO = null;
					String emailId = null;
					fstElmnt = (Element) userDetailsNode;
					userNameSSO = getNodeValue(fstElmnt,
							"Username");
					emailId = getNodeValue(fstElmnt,"Mail");
					
					// A user without Username is left out of the email map, but is still put into
					// the object map under a null key.
					if(userNameSSO!=null)
					XMLUserInfoHelper.ssoUserAndEmailIdMap.put(userNameSSO, emailId);
					
					String fName = null;
					String lName = null;
					String initials = null;
					
					fName =getNodeValue(fstElmnt,"Firstname");
					lName =getNodeValue(fstElmnt,"Surname");
					initials =getNodeValue(fstElmnt,"Initials");
					
					// The id -1 and the 0 are fixed for every user built from the file.
					User userObj = new User(-1L,userNameSSO,0L);
					String []emailIds = new String[1];
					emailIds[0]=emailId;
					
					userObj.setEmailList(emailIds);
					userObj.setInitials(initials);
					userObj.setUserFName(fName);
					userObj.setUserLName(lName);
					XMLUserInfoHelper.ssoUserNameAndUserObjMap.put(userNameSSO, userObj) ;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean containsUser(String userName) throws BadInputParamException {
		File ssoConfigFile = new File(ssoConfigPath);
		// Because && binds tighter than ||, an empty email map forces a reread even when the file
		// is unchanged or is not a regular file.
		if(ssoConfigFile != null && ssoConfigFile.isFile()
				&& lastModifiedTimeOfSSOConfigFile != ssoConfigFile.lastModified()
				|| ssoUserAndEmailIdMap.size() <= 0){
			readSSODetails();
		}
		return ssoUserAndEmailIdMap.containsKey(userName);
	}
	
	public String getUserEmailId(String userName) throws BadInputParamException {
		File ssoConfigFile = new File(ssoConfigPath);
		if(ssoConfigFile != null && ssoConfigFile.isFile()
				&& lastModifiedTimeOfSSOConfigFile != ssoConfigFile.lastModified()
				|| ssoUserAndEmailIdMap.size() <= 0){
			readSSODetails();
		}
		return ssoUserAndEmailIdMap.get(userName);
	}

	public Object getUsers() throws BadInputParamException {
		File ssoConfigFile = new File(ssoConfigPath);
		if(ssoConfigFile != null && ssoConfigFile.isFile()
				&& lastModifiedTimeOfSSOConfigFile != ssoConfigFile.lastModified()
				|| ssoUserAndEmailIdMap.size() <= 0){
			readSSODetails();
		}
		// Returns the live values view of the shared map, so later reloads show through it.
		return XMLUserInfoHelper.ssoUserNameAndUserObjMap.values();
	}
	 public String getUserFullName(String userName) throws BadInputParamException {
			File ssoConfigFile = new File(ssoConfigPath);
			if(ssoConfigFile != null && ssoConfigFile.isFile()
					&& lastModifiedTimeOfSSOConfigFile != ssoConfigFile.lastModified()
					|| ssoUserAndEmailIdMap.size() <= 0){
				readSSODetails();
			}
			// An unknown user name yields null here and an empty name is returned.
			User user = XMLUserInfoHelper.ssoUserNameAndUserObjMap.get(userName);
			if (user == null) {
				return "";
			}
			String fName = user.getUserFName();
			String lName = user.getUserLName();
			String fullName = "";
			// The surname is added only when a first name exists; a user with only a surname gets
			// "".
			if(fName!=null&&!"".equalsIgnoreCase(fName)){
				fullName = fullName+fName;
				if(lName!=null&&!"".equalsIgnoreCase(lName)){
					fullName=fullName+" "+lName;
				}
			}	
			return fullName;
		}
}
