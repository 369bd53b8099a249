package com.lorrerio.services.common.helper;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.dataobjects.Role;
import com.lorrerio.services.common.dataobjects.User;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * The Class LDAPInfoHelper retrieves user and group related information from
 * an LDAP (Active Directory) server. The connection settings are read from
 * the system properties LDAP_SERVER_NAME, LDAP_SERVER_IP, LDAP_USERNAME and
 * LDAP_PASSWD_DECRYPTED, or supplied through setLDAPConnection.
 */
public class LDAPInfoHelper {
	// Attributes that will be retrieved from LDAP

	// Logon Name of the user.
	private static final String USERID_ATTR = "sAMAccountName";

	// Distinguished name of the entry.
	private static final String DIST_NAME = "distinguishedName";

	// E-mail address of the user.
	private static final String MAIL_ATTR = "mail";

	// Last Name of the user.
	private static final String SURNAME_ATTR = "sn";

	// First Name of the user.
	private static final String GIVENNAME_ATTR = "givenName";
	private static final String INITIALS_ATTR = "initials";

	private static final String PASSWD_ATTR = "pwdLastSet";

	private static final String USERACC_ATTR = "userAccountControl";

	private static final String MBR_OF_GRP_ATTR = "memberOf";

	private static final String MEMBER = "member";

	private static final String[] DEF_USRATTR = { USERID_ATTR, DIST_NAME,
			MAIL_ATTR, SURNAME_ATTR, GIVENNAME_ATTR, INITIALS_ATTR, PASSWD_ATTR,
			USERACC_ATTR, MEMBER, MBR_OF_GRP_ATTR };
	
	/**
	 * Filters are joined as FILTER1 + attribute + "=" + value + FILTER4, e.g.
	 * "(&(objectclass=user)(sAMAccountName=jdoe))". FILTER2 and FILTER3 instead wrap a common name
	 * into a full DN under CN=Users.
	 */
	private String FILTER1 = "(&(objectclass=user)(";
	private String FILTER2 = "=CN=";
	/**
	 * Set only when connection settings are loaded, from ldapServerName. With "DC=example,DC=com"
	 * it is ",CN=Users,DC=example,DC=com))", closing both the attribute clause and the AND.
	 */
	private String FILTER3;
	
	private String FILTER4 = "))";
	private static String FILTER5_USER_GROUP_START = "(&(objectclass=group)(";
	
	private String ldapServerName;
	private String ldapIpAddress;
	private String ldapAdminUser;
	private String ldapAdminPass;
	private String ldapURL;

	// Creating the instance of Logger to print logs
	private final Logger lg = LogHelper.getLogger(getClass());
	
	private DirContext ctx = null;
	
	private static LDAPInfoHelper lDAPInfoHelper;
	
	/**
	 * Static and reused by the reconnect in getSearchAttributes, so it holds whichever settings
	 * getLDAPConnection or setLDAPConnection loaded last.
	 */
	private static Hashtable<String, String> contextEnv = new Hashtable();

	private LDAPInfoHelper() {
	}

	/**
	 * All callers share one instance, and so one ctx and one set of connection fields.
	 */
	public static LDAPInfoHelper getInstance() {
		if (lDAPInfoHelper == null) {
			lDAPInfoHelper = new LDAPInfoHelper();
		}
		return lDAPInfoHelper;
	}

	// Escapes the characters that have a special meaning in an LDAP search filter value
	private static String escapeFilterValue(String value) {
		// A null value stays null; concatenated into a filter it becomes the four characters null.
		if (value == null) {
			return null;
		}
		// Example: "a*b(c)" becomes "a\2ab\28c\29", so the value can only match literally and
		// cannot close or widen the surrounding filter.
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Searches the whole subtree under ldapServerName, used as the base DN. A
	 * CommunicationException triggers exactly one reconnect through the shared contextEnv and one
	 * retry; a failure on the retry propagates to the caller.
	 */
	private NamingEnumeration getSearchAttributes(String[] returningAttributes,
			String FILTER) throws NamingException, ResourceNotAvailableException {
		NamingEnumeration results;
		// Specify the ids of the attributes to return
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(returningAttributes);

		// Search for objects that have those matching attributes
		try {
			results = getLDAPConnection().search(ldapServerName, FILTER, controls);
		} catch (CommunicationException ex) {
			// The connection to the LDAP server was lost; re-establish it
			// and retry the search once.
			LogHelper.info(lg, 69000046);
			LogHelper.printDebugTrace(lg, ex);
			// Reset the ctx
			establishConnection(contextEnv);
			// Try connecting again.
			results = ctx.search(ldapServerName, FILTER, controls);
		}
		return results;

	}
	
	/**
	 * Returns every value of matchAttribute across all entries in server order; a multi-valued
	 * attribute adds one element per value. Entries lacking it only log a warning, so an empty
	 * list means no match rather than an error. Any NamingException becomes UserException
	 * 68000011.
	 */
	private List searchLDAP(String filter, String matchAttribute,
			String[] returningAttributes) throws UserException,
			ResourceNotAvailableException {
		List list = new ArrayList();
		SearchResult searchResult;
		Attributes attributes;
		Attribute attr;
		NamingEnumeration results = null;
		try {
			results = getSearchAttributes(returningAttributes, filter);

			// Collect the values of the matched attribute
			while (results.hasMoreElements()) {
				searchResult = (SearchResult) results.next();
				attributes = searchResult.getAttributes();
				attr = attributes.get(matchAttribute);
				if (attr != null) {
					for (int i = 0; i < attr.size(); i++) {
						LogHelper.debug(lg, "Total number of attribute values="
								+ attr.size());
						String matchedattribValue = (String) attr.get(i);
						list.add(matchedattribValue);
					}
				} else {
					LogHelper.warn(lg, 69000038,
							matchAttribute);
				}
			}
		} catch (NameNotFoundException ex) {
			throw new UserException(ex,
					68000011, new Object[0]);
		} catch (NamingException ex) {
			throw new UserException(ex,
					68000011, new Object[0]);
		} finally {
			// Closing is attempted even after a failure; a close error is only logged, so it
			// cannot replace the result or the original exception.
			if (results != null) {
				try {
					results.close();
				} catch (NamingException ex) {
					LogHelper.printDebugTrace(lg, ex);
				}
			}
		}
		return list;
	}

	/**
	 * Returns the current LDAP connection, creating it from the system
	 * properties if none exists yet.
	 * 
	 * @return DirContext
	 * @throws ResourceNotAvailableException
	 *             if a system property is not configured or the connection
	 *             cannot be established
	 */
	private DirContext getLDAPConnection()
			throws ResourceNotAvailableException {
		// Once a context exists it is returned as is and the system properties are not read again,
		// so property changes take effect only with a new context.
		if(ctx != null){
			return ctx;
		}

		ldapServerName = LorrerioPropertyLoader.getCachedProperty(
				"SystemProperty",
				"LDAP_SERVER_NAME");
		FILTER3 = ",CN=Users,"+ldapServerName+"))";
		if (ldapServerName == null) {
			throw new ResourceNotAvailableException(
					68000047,
					new Object[] { "LDAP_SERVER_NAME" });
		}

		ldapIpAddress = LorrerioPropertyLoader.getCachedProperty(
				"SystemProperty",
				"LDAP_SERVER_IP");
		if (ldapIpAddress == null) {
			throw new ResourceNotAvailableException(
					68000047,
					new Object[] { "LDAP_SERVER_IP" });
		}

		ldapAdminUser = LorrerioPropertyLoader.getCachedProperty(
				"SystemProperty",
				"LDAP_USERNAME");
		if (ldapAdminUser == null) {
			throw new ResourceNotAvailableException(
					68000047,
					new Object[] { "LDAP_USERNAME" });
		}

		ldapAdminPass = LorrerioPropertyLoader.getCachedProperty(
				"SystemProperty",
				"LDAP_PASSWD_DECRYPTED");
		if (ldapAdminPass == null) {
			throw new ResourceNotAvailableException(
					68000047,
					new Object[] { "LDAP_PASSWD" });
		}

		contextEnv.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		contextEnv.put(Context.STATE_FACTORIES, "PersonStateFactory");
		contextEnv.put(Context.OBJECT_FACTORIES, "PersonObjectFactory");
		ldapURL = "ldap://" + ldapIpAddress + "/";
		contextEnv.put(Context.PROVIDER_URL, ldapURL);
		contextEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
		contextEnv.put(Context.SECURITY_PRINCIPAL,
				"CN=" + ldapAdminUser + ",CN=Users,"+ldapServerName);
		contextEnv.put(Context.SECURITY_CREDENTIALS, ldapAdminPass);

		// CommunicationException and AuthenticationException are subclasses of NamingException, so
		// they must be caught before it to keep their own messages 68000056 and 68000057.
		try {
			return establishConnection(contextEnv);
		} catch (CommunicationException e) {
			throw new ResourceNotAvailableException(e,
					68000056,
					new Object[] { ldapURL });
		} catch (AuthenticationException e) {
			throw new ResourceNotAvailableException(e,
					68000057,
					new Object[] { ldapAdminUser, ldapURL });
		} catch (NamingException e) {
			throw new ResourceNotAvailableException(e,
					68000010, new Object[0]);
		} finally {
			// This finally runs whether or not the connect succeeded, so every call that gets past
			// the property checks registers another hook. Each hook closes whatever ctx holds at
			// JVM exit.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					LogHelper.info(lg, 69000045);
					if (ctx != null) {
						try {
							ctx.close();
						} catch (NamingException e) {
							LogHelper.debug(lg,
									"Some error occured while closing LDAP Connection");
							LogHelper.printDebugTrace(lg, e);
						}
					}
				}
			});

		}
	}

	/**
	 * Replaces ctx, so the new context is the one getLDAPConnection hands out afterwards.
	 */
	private DirContext establishConnection(Hashtable contextEnv)
			throws NamingException {
		ctx = new InitialDirContext(contextEnv);
		LogHelper.info(lg, 69000044);
		LogHelper.debug(lg, "Establishing LDAP Connection with context:" + ctx);
		return ctx;
	}

	/**
	 * Method searches the LDAP Server to return the values of the requested
	 * attribute for all users matching the distinguished name provided.
	 * 
	 * @param distinguishedName
	 *            distinguished name of the user to be searched
	 * @param getAttribute
	 *            attribute need to be retrieved
	 * @return List<String> list of values, empty if no data found
	 * @throws ResourceNotAvailableException
	 *             could not connect to LDAP Server
	 * @throws UserException
	 *             Error while searching LDAP Server
	 */

	public List<String> getUserInfoByDistinguishedName(String distinguishedName,
			String getAttribute) throws BadInputParamException,
			ResourceNotAvailableException, UserException {
		List list = new ArrayList();

		// Specify the search filter to match
		String myFilter = FILTER1 + DIST_NAME + "=" + escapeFilterValue(distinguishedName)
				+ FILTER4;

		// Matches user objects whose distinguishedName equals the given DN exactly.
		list = searchLDAP(myFilter, getAttribute, DEF_USRATTR);

		return list;
	}

	/**
	 * Method searches the LDAP Server to return the values of the requested
	 * attribute for the sAMAccount provided.
	 * 
	 * @param sAMAccount
	 *            /Login Id ,for which search need to be done
	 * @param getAttribute
	 *            attribute need to be retrieved
	 * @return List<String> list of values, empty if no data found
	 * @throws UserException
	 *             Error while searching LDAP Server
	 * @throws ResourceNotAvailableException
	 * @throws BadInputParamException
	 */
	public List<String> getUserInfoBySAMName(String sAMAccount,
			String getAttribute) throws BadInputParamException,
			ResourceNotAvailableException, UserException {

		List list = new ArrayList();

		// Specify the search filter to match
		String FILTER = FILTER1 + USERID_ATTR + "=" + escapeFilterValue(sAMAccount) + FILTER4;

		list = searchLDAP(FILTER, getAttribute, DEF_USRATTR);
		return list;
	}

	/**
	 * Method searches the LDAP Server to retrieve back the Distinguished name
	 * for the sAMAccount provided.
	 * 
	 * @param sAMAccount
	 *            /Login Id ,for which search need to be done
	 * @return distinguishedName entity to be identity a user in AD
	 * @throws UserException
	 *             Error while searching LDAP Server
	 * @throws ResourceNotAvailableException
	 * @throws BadInputParamException
	 *             user id not available in LDAP
	 */
	public String getOUIDForUser(String sAMAccount) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		List<String> list = new ArrayList<String>();
		// Specify the search filter to match
		String FILTER = FILTER1 + USERID_ATTR + "=" + escapeFilterValue(sAMAccount) + FILTER4;
		list = searchLDAP(FILTER, DIST_NAME, DEF_USRATTR);
		// Only the first distinguishedName is returned; with no matching user a
		// BadInputParamException 68000003 carries the account name.
		if (list.size()>0) {
			return list.get(0);
		} else {
			throw new BadInputParamException(
					68000003,
					new Object[] {sAMAccount});
		}
	}

	/**
	 * Method retrieves the values of the requested attribute for the given
	 * logon name. Method does not provide any null checking and Attribute
	 * data checking.
	 * 
	 * @param actorId
	 *            logon name of the user
	 * @return List<String> list of values, empty if no data found
	 * @throws ResourceNotAvailableException
	 *             Exceptions thrown because of system errors
	 * @throws UserException
	 *             Exceptions thrown while searching LDAP Server
	 */
	public List<String> getUserInfoByName(String actorId, String getAttribute)
			throws BadInputParamException, ResourceNotAvailableException,
			UserException {
		List<String> list = new ArrayList<String>();

		// Specify the search filter to match
		String FILTER = FILTER1 + USERID_ATTR + "=" + escapeFilterValue(actorId) + FILTER4;
		list = searchLDAP(FILTER, getAttribute, DEF_USRATTR);
		return list;
	}

	/**
	 * Method retrieves the requested attribute of a user who is a member of
	 * the given group. Method does not provide any null checking and Attribute
	 * data checking.
	 *
	 * @param roleId
	 *            common name of the group
	 * @return the first value found, or null if none
	 * @throws ResourceNotAvailableException
	 *             Exceptions thrown because of system errors
	 * @throws UserException
	 *             Exceptions thrown while searching LDAP Server
	 */
	public String getUserInfoByGroup(String roleId, String getAttribute)
			throws BadInputParamException, ResourceNotAvailableException,
			UserException {

		List<String> list = new ArrayList<String>();
		// Called first so FILTER3 and ldapServerName are filled in before the filter below is
		// built from them.
		getLDAPConnection();

		// Specify the search filter to match
		String FILTER = FILTER1 + MBR_OF_GRP_ATTR + FILTER2 + escapeFilterValue(roleId) + FILTER3;

		// Role "Admins" with server name "DC=example,DC=com" gives
		// "(&(objectclass=user)(memberOf=CN=Admins,CN=Users,DC=example,DC=com))", so only groups
		// directly under CN=Users match. Only the first value is returned, or null when nothing
		// matched.
		list = searchLDAP(FILTER, getAttribute, DEF_USRATTR);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Retrieves the members of a group present in LDAP.
	 * 
	 * @param roleName
	 *            Group Name exists in LDAP
	 * @return List of the distinguished names of the group's members
	 */
	public List<String> getOUIDForRole(String roleName)
			throws UserException, ResourceNotAvailableException {
		List list = new ArrayList();
		// Called first so FILTER3 and ldapServerName are set before the filter is built.
		getLDAPConnection();

		// Specify the search filter to match
		String FILTER = FILTER5_USER_GROUP_START + DIST_NAME + FILTER2 + escapeFilterValue(roleName)
				+ FILTER3;

		// Matches the group whose DN is CN=<roleName>,CN=Users,<server name> and returns its
		// member values, each a member's DN.
		list = searchLDAP(FILTER, MEMBER, DEF_USRATTR);
		return list;
	}
	
	/**
	 * Method searches the LDAP Server to retrieve back all the roles list
	 * for the userName provided.
	 * 
	 * @param userName
	 *            /Login Id ,for which search need to be done
	 * @return List of the groups the user is a member of
	 * @throws ResourceNotAvailableException
	 * @throws UserException
	 *             Error while searching LDAP Server
	 */
	public List<String> getAllRolesForUser(String userName)
			throws ResourceNotAvailableException,
			UserException {
		List list = new ArrayList();
		getLDAPConnection();

		// Specify the search filter to match
		String FILTER = "(" + USERID_ATTR + "=" + escapeFilterValue(userName) + ")";

		// The filter has no objectclass clause, so any entry with this sAMAccountName contributes
		// its memberOf values, each a group DN.
		list = searchLDAP(FILTER, MBR_OF_GRP_ATTR, DEF_USRATTR);
		return list;
	}

	/**
	 * 
	 * Method retrieves the logon name for the given distinguished name.
	 * Method does not provide any null checking and Attribute data checking.
	 * 
	 * @param userOuid
	 *            entity for which LoginId is needed
	 * @return sAMAccount /Logon Id if found in LDAP, otherwise userOuid
	 * @throws UserException
	 *             Exceptions thrown while searching LDAP Server
	 * @throws ResourceNotAvailableException
	 *             Exceptions thrown because of system errors
	 */
	public String getNameForOUID(String userOuid) throws UserException,
			ResourceNotAvailableException {
		List<String> list = new ArrayList<String>();

		// Specify the search filter to match
		String FILTER = "(" + DIST_NAME + "=" + escapeFilterValue(userOuid) + ")";
		list = searchLDAP(FILTER, USERID_ATTR, DEF_USRATTR);
		// When no entry has that DN, userOuid comes back unchanged and no miss is signalled.
		if (list.size()>0) {
			return list.get(0);
		} else {
			return userOuid;
		}
	}

	/**
	 * @return List of User Details available in the DIT
	 * @throws UserException
	 *             Exceptions thrown while accessing User Details
	 * @throws BadInputParamException
	 *             Exceptions thrown while accessing User Details
	 * @throws ResourceNotAvailableException
	 *             Exceptions thrown while accessing User Details
	 */
	public List<User> getAllUsers() throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		SearchResult searchResult;
		Attributes attributes;
		Attribute attr;
		NamingEnumeration results = null;
		try {
			// Specify the search filter to match
			String FILTER = FILTER1 + USERID_ATTR + "=*" + FILTER4;
			// The filter sAMAccountName=* guarantees that attribute on every result, which is why
			// it is read below without a null check.
			results = getSearchAttributes(DEF_USRATTR, FILTER);

			// Collect the users
			List<User> userList = new ArrayList<User>();
			User user;
			String[] emailIds;
			while (results.hasMoreElements()) {
				searchResult = (SearchResult) results.next();
				attributes = searchResult.getAttributes();

				attr = attributes.get(USERID_ATTR);
				// Listed users get id -1 and default role 0. Only the first mail value is kept,
				// and title, middle name, prefix and suffix stay unset.
				user = new User(-1, attr.get().toString(), 0);

				attr = attributes.get(MAIL_ATTR);
				if (attr != null) {
					emailIds = new String[1];
					emailIds[0] = attr.get().toString();
					user.setEmailList(emailIds);
				}

				attr = attributes.get(GIVENNAME_ATTR);
				if (attr != null) {
					user.setUserFName(attr.get().toString());
				}

				attr = attributes.get(SURNAME_ATTR);
				if (attr != null) {
					user.setUserLName(attr.get().toString());
				}

				attr = attributes.get(INITIALS_ATTR);
				if (attr != null) {
					user.setInitials(attr.get().toString());
				}
				userList.add(user);
			}
			return userList;
		} catch (NamingException ex) {
			throw new UserException(ex,
					68000011, new Object[0]);
		} finally {
			if (results != null) {
				try {
					results.close();
				} catch (NamingException ex) {
					LogHelper.printDebugTrace(lg, ex);
				}
			}
		}
	}

	/**
	 * Method retrieves role/group information for any given set of Attributes.
	 * Method does not provide any null checking and Attribute data checking.
	 * 
	 * @return List of Role Details available in the DIT
	 * @throws ResourceNotAvailableException
	 *             Exceptions thrown while accessing Role Details
	 * @throws UserException
	 *             Exceptions thrown while accessing Role Details
	 */
	public List<Role> getAllGroups() throws ResourceNotAvailableException,
			UserException {
		NamingEnumeration results = null;
		try {
			// Specify the search filter to match
			String FILTER = FILTER5_USER_GROUP_START + USERID_ATTR + "=*"
					+ FILTER4;
			// Groups are selected by having a sAMAccountName, and each Role is built from that
			// name with -1 for both numeric arguments.
			results = getSearchAttributes(DEF_USRATTR, FILTER);
			// Collect the groups
			List<Role> roleList = new ArrayList<Role>();
			SearchResult searchResult;
			Attributes attributes;
			Attribute attr;
			Role role;
			while (results.hasMoreElements()) {
				searchResult = (SearchResult) results.next();
				attributes = searchResult.getAttributes();

				attr = attributes.get(USERID_ATTR);
				role = new Role(attr.get().toString(), -1, -1);
				roleList.add(role);
			}
			return roleList;
		} catch (NamingException ex) {
			throw new UserException(ex,
					68000011, new Object[0]);
		} finally {
			if (results != null) {
				try {
					results.close();
				} catch (NamingException ex) {
					LogHelper.printDebugTrace(lg, ex);
				}
			}
		}
	}

	/**
	 * Overrides the property-based settings: keys ServerName, IPAddress, UserName and Password
	 * fill the same fields and the shared contextEnv. Values are not null-checked. Because ctx is
	 * then set, getLDAPConnection returns it without reading the system properties.
	 */
	public void setLDAPConnection(Map<String, String> securityDetails) throws ResourceNotAvailableException {
		ldapServerName = securityDetails.get("ServerName");
		ldapIpAddress = securityDetails.get("IPAddress");
		ldapAdminUser = securityDetails.get("UserName");
		ldapAdminPass = securityDetails.get("Password");
		FILTER3 = ",CN=Users,"+ldapServerName+"))";
		contextEnv.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		contextEnv.put(Context.STATE_FACTORIES, "PersonStateFactory");
		contextEnv.put(Context.OBJECT_FACTORIES, "PersonObjectFactory");
		ldapURL = "ldap://" + ldapIpAddress + "/";
		contextEnv.put(Context.PROVIDER_URL, ldapURL);
		contextEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
		contextEnv.put(Context.SECURITY_PRINCIPAL,
				"CN=" + ldapAdminUser + ",CN=Users,"+ldapServerName);
		contextEnv.put(Context.SECURITY_CREDENTIALS, ldapAdminPass);
		try {
			// Exceptions map to the same messages as in getLDAPConnection; no shutdown hook is
			// registered here.
			ctx = new InitialDirContext(contextEnv);
		} catch (CommunicationException e) {
			throw new ResourceNotAvailableException(e,
					68000056,
					new Object[] { ldapURL });
		} catch (AuthenticationException e) {
			throw new ResourceNotAvailableException(e,
					68000057,
					new Object[] { ldapAdminUser, ldapURL });
		} catch (NamingException e) {
			throw new ResourceNotAvailableException(e,
					68000010, new Object[0]);
		}
				
		LogHelper.info(lg, 69000044);
		LogHelper.debug(lg, "Establishing LDAP Connection with context:" + ctx);
	}
	
	/**
	 * Close errors are only logged.
	 */
	public void closeLDAPConnection(){
		LogHelper.info(lg, 69000045);
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException e) {
				LogHelper.debug(lg,
						"Some error occured while closing LDAP Connection");
				LogHelper.printDebugTrace(lg, e);
			}
		}
	}

	public boolean authenticateUserPresentInLDAP(String username, String password) {
		boolean isValidUser = false;
		try{
			// Ensures ldapURL is set, since the user bind below reuses the server URL loaded with
			// the service connection. Configuration or connection failures make the method return
			// false.
			getLDAPConnection();
			if (password == null || password.isEmpty()) {
				// An empty password would be accepted as an unauthenticated bind
				return false;
			}
			// A separate environment, so the user's credentials never replace the shared service
			// context. The user counts as valid only if this bind succeeds; any NamingException,
			// including bad credentials, yields false. username is passed unchanged as the bind
			// principal.
			Hashtable<String,String> tempContextEnv = new Hashtable();
			tempContextEnv.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
			tempContextEnv.put(Context.STATE_FACTORIES, "PersonStateFactory");
			tempContextEnv.put(Context.OBJECT_FACTORIES, "PersonObjectFactory");
			tempContextEnv.put(Context.PROVIDER_URL, ldapURL);
			tempContextEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
			tempContextEnv.put(Context.SECURITY_PRINCIPAL,
					username);
			tempContextEnv.put(Context.SECURITY_CREDENTIALS, password);
			new InitialDirContext(tempContextEnv);
			isValidUser = true;
		}  catch (ResourceNotAvailableException e) {
			LogHelper.debug(lg,
					"Some error occured while authenticating LDAP Connection:" + e.getMessage());
			isValidUser=false;
		}catch (NamingException e) {
			LogHelper.debug(lg,
					"Some error occured while authenticating User:" + e.getMessage());
			isValidUser=false;
		}
		return isValidUser;
	}
}
