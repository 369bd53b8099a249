/*
 * Static helpers that let a servlet accept a request authenticated by a TLS client certificate.
 * They read the certificate chain from the request, mark the HTTP session as
 * certificate-authenticated, and build a UserConnectionInfo. That info is for either the user
 * named in the "userName" parameter, checked against the security provider, or the name taken from
 * the certificate subject. Every UserConnectionInfo built here shares one lazily created global
 * context wrapper, which a shutdown hook later removes. Each log call is wrapped in
 * setMDC/unsetMDC so its output carries that context's session key and user session id.
 */
package com.lorrerio.services.common;

import com.lorrerio.Framework.CONTEXT_TYPE;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.ShutdownHook;
import com.lorrerio.clemenza.framework.util.StringUtil;
import com.lorrerio.clemenza.framework.util.web.filter.PropertyFetchMethodFactory;
import com.lorrerio.framework.blo.spi.SecurityProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.services.common.dataobjects.Role;
import com.lorrerio.services.common.dataobjects.RoleWithRoleNameAsHierarchy;
import com.lorrerio.services.common.dataobjects.User;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ClientCertAuthHelper {
	
	private static final String DEFAULT_USERNAME = "GlobalUser";
	private static final String DEFAULT_ROLENAME = "GlobalUser";
	private static GlobalContextWrapper globalContextWrapper = null;
	private static final String CERTIFICATES_ATTR = "javax.servlet.request.X509Certificate";
	
	public static final String CLIENT_CERT_AUTH = "CLIENT_CERT_AUTH";
	public static final String CLIENT_AUTH_CONNECTOR_PORT = "CLIENT_AUTH_CONNECTOR_PORT";
	public static final String CLIENT_AUTH_ADMIN_CONNECTOR_PORT = "CLIENT_AUTH_ADMIN_CONNECTOR_PORT";
	
	/**
	 * Stays true if reading the property throws; Boolean.valueOf yields true only for "true" in
	 * any case, so a missing (null) or other value makes usernames case-insensitive.
	 */
	private static boolean userNameCaseSensitive = true;
	
	 private static final Logger lg = LogHelper.getLogger(ClientCertAuthHelper.class);
	
	static {
			try {
				userNameCaseSensitive = Boolean.valueOf(PropertyFetchMethodFactory.getPropertyFetchMethod().getPropertyFetcher().getGlobalProperty("CASE_SENSITIVE_USERNAME"));
			} catch (LorrerioException ex) {
				LogHelper.printErrorTrace(lg, ex);
			}
		}
	
	/**
	 * Synchronized with a null check so the wrapper is built at most once. If setup fails, the
	 * fallback GlobalContextWrapper(-1) is non-null, so later calls never retry and no shutdown
	 * hook is registered.
	 */
	private static synchronized void initializeGlobalContextWrapper() {
		if (globalContextWrapper == null) {
			// Register default client.
			try {
				// Reuses or registers the CommonServiceClient cached under the empty location id
				// and asks for its user-independent context.
				GlobalContext globalContext = ContainerHelper.getUserIndependentContext(CommonServiceClient.getInstance("", null).getClientId());
				globalContextWrapper = ContainerHelper.getGlobalContextWrapper(globalContext);
				
				// Adding this hook to end the global context on shutdown.
				ShutdownHook.getInstance().addUnorderedCleanup(new Thread() {
					@Override
					public void run() {
						cleanup();
					}
				});
			} catch (LorrerioException ex) {
				LogHelper.printDebugTrace(lg, ex);
				globalContextWrapper = new GlobalContextWrapper(-1);
			}
		}
	}
	
	/**
	 * Rebuilds a SYSTEM_CTX GlobalContext from the wrapper's ids so the container can remove it. A
	 * failure only logs a warning so shutdown continues; setMDC here does not recreate the wrapper
	 * because it is already non-null.
	 */
	private static void cleanup() {
        if (null != globalContextWrapper) {
            setMDC();
            GlobalContext sessionContext = new GlobalContext(globalContextWrapper.getSessionKey(), globalContextWrapper.getUserSessionId(), 
                                                               globalContextWrapper.getAuthenticationId(), CONTEXT_TYPE.SYSTEM_CTX);
            try {
                ContainerHelper.removeGlobalContext(sessionContext);
                LogHelper.debug(lg, "Global context is removed from Control Service.");
            } catch(Exception ex) {
                LogHelper.warn(lg, 24000045);
            }
            unsetMDC();
        }
    }
	
	private static UserConnectionInfo getUserConnectionInfo() {
		initializeGlobalContextWrapper();
		// Uses the fixed GlobalUser name and role instead of a caller-supplied identity.
		return new UserConnectionInfo(globalContextWrapper, 1, 1, DEFAULT_USERNAME, DEFAULT_ROLENAME);
	}
	
	private static UserConnectionInfo getUserConnectionInfo(String userName, String roleName) {
		initializeGlobalContextWrapper();
		return new UserConnectionInfo(globalContextWrapper, 1, 1, userName, roleName);
	}
	
	private static void setMDC() {
		initializeGlobalContextWrapper();
		LogHelper.setComponentMDC(globalContextWrapper.getSessionKey(), globalContextWrapper.getUserSessionId());
	}
	
	private static void unsetMDC() {
		LogHelper.unsetMDC();
	}
	
	public static boolean validateClientCertificate(HttpServletRequest request) {

		boolean certificateExists = false;
		// Container-supplied attribute holding the client's chain; element 0 is the client's own
		// certificate, and the attribute is null when no certificate was presented.
		X509Certificate[] certChain = (X509Certificate[]) (X509Certificate[]) request.getAttribute(CERTIFICATES_ATTR);
		if (null != certChain && certChain.length > 0) {
			certificateExists = true;
			setMDC();
			LogHelper.info(lg, 24000092, getClientIP(request), certChain[0].getSubjectX500Principal().getName());
			unsetMDC();
		}
		return certificateExists;
	}
	
	public static String getClientCertificateName(HttpServletRequest request) {

		String clientCertName = null;
		X509Certificate[] certChain = (X509Certificate[]) (X509Certificate[]) request.getAttribute(CERTIFICATES_ATTR);
		if (null != certChain && certChain.length > 0) {
			String clientCertInfo = certChain[0].getSubjectX500Principal().getName();
			// Takes the first comma-separated part of the subject DN and the text after its '=';
			// for "CN=agent01,OU=Ops" this yields "agent01".
			clientCertName = clientCertInfo.split(",")[0].split("=")[1].trim();
		}
		return clientCertName;
	}
	
	public static void initializeSession(HttpServletRequest request) {
		
		HttpSession session = request.getSession(true);
		// validateSession checks for exactly this Boolean true attribute.
		session.setAttribute(CLIENT_CERT_AUTH, true);
		session.setAttribute("AUTHENTICATED", "TRUE");	
	}
		
	/**
	 * With a non-empty "userName" parameter, the user must exist (blank role) or the role must
	 * exist and contain the user; otherwise BadInputParamException is thrown. Without that
	 * parameter, the certificate name is used with no provider check.
	 */
	public static UserConnectionInfo getUserConnectionInfo(HttpServletRequest request, String roleName, SecurityProviderIntf securityProvider) throws UserException,
			ResourceNotAvailableException, BadInputParamException {
		
		UserConnectionInfo userConnInfo = null;
		
		String userName = request.getParameter("userName");
		
		if(userName!=null&&!userName.equals("")){
		// If user connection deals with tokenized data user name will be allowed to be set in Query string
		// This can be a UTF compliant to set it as request parameter hence again mapping user name to UTF compliant required string
			try {
				userName = StringUtil.createUTFComplianceString(userName);
				roleName = StringUtil.createUTFComplianceString(roleName);
			} catch (UnsupportedEncodingException ex) {
				LogHelper.printDebugTrace(lg, ex);
			}
		
		// A null role is normalised to "" here and in the certificate branch, so it means "any
		// role" in both cases.
		if(null==roleName)
			roleName = "";
		boolean validUser = false;
		if("".equalsIgnoreCase(roleName)){
			validUser = validateUser(securityProvider, userName);
		}
		else{
			// validateRole runs first, so isUserInRole is only called for a role the provider
			// lists.
			if(validateRole(securityProvider, roleName) && isUserInRole(securityProvider, userName, roleName)) {
				validUser = true;
			}
		}
		if(!validUser){
			BadInputParamException ex = new BadInputParamException(23000163);
			ex.addContext(23000202);
			throw ex;
		}
		userConnInfo = getUserConnectionInfo(userName, roleName);
		setMDC();
		LogHelper.info(lg, 24000094, userName, roleName, getClientIP(request));
		unsetMDC();
		}
		
		else {
			String certificateName = getClientCertificateName(request);
			if(null == roleName)
				roleName = "";
			// If no certificate is present, certificateName is null and is passed on as is.
			userConnInfo = getUserConnectionInfo(certificateName, roleName);
			setMDC();
			LogHelper.info(lg, 24000093,certificateName, roleName, getClientIP(request));
			unsetMDC();
		}
		return userConnInfo;
	}
	
	public static boolean isMachineAgentRequest (HttpServletRequest request) {
		
		boolean machineAgentRequst = false;
		String requestURI = request.getRequestURI();
		String[] requestElements = requestURI.split("/");
		
		// Splitting "/app/MA/status" gives ["", "app", "MA", "status"], so index 2 is the second
		// path segment.
		if (requestElements.length > 2 && requestElements[2].equals("MA"))
			machineAgentRequst = true;
		
		return machineAgentRequst; 
	}
	
	public static boolean validateSession(HttpServletRequest request) {
		
		boolean sessionValid = false;
		// Passing false avoids creating a session just to check it.
		HttpSession session = request.getSession(false);
		
		// The null check on the attribute comes before the unboxing cast, which would otherwise
		// throw on a missing attribute.
		if (null != session && null != session.getAttribute(CLIENT_CERT_AUTH) && (boolean)session.getAttribute(CLIENT_CERT_AUTH)) {
			sessionValid = true;
		}
		
		return sessionValid;
		}
	
	private static boolean validateUser(SecurityProviderIntf securityProvider, String userName) throws UserException, ResourceNotAvailableException, BadInputParamException {
		
		boolean validUser = false;
		User[] validUsers = securityProvider.getAllUsers();
		
		for (User user : validUsers) {
			// Stops at the first match; the case rule follows CASE_SENSITIVE_USERNAME.
			if ((userNameCaseSensitive && user.getUserName().equals(userName)) || (!userNameCaseSensitive && user.getUserName().equalsIgnoreCase(userName))) {
				validUser = true;
				break;
			}
				
		}
		
		return validUser;
	}
	
	private static boolean validateRole(SecurityProviderIntf securityProvider, String roleName) throws UserException, ResourceNotAvailableException, BadInputParamException {
		
		boolean validRole = false;
		
		// A backslash in the role name selects the hierarchical role list; both lists are compared
		// with case-sensitive equals.
		if (roleName.contains("\\")) {
				
			RoleWithRoleNameAsHierarchy[] validRoleHierarchies = securityProvider.getAllRoleHierarchies();
			for (RoleWithRoleNameAsHierarchy roleWithRoleNameAsHierarchy : validRoleHierarchies) {
				if (roleWithRoleNameAsHierarchy.getRoleName().equals(roleName)) {
					validRole = true;
					break;
				}
					
			}	
		}else {
			Role[] validRoles = securityProvider.getAllRoles();
			for (Role role : validRoles) {
				if (role.getRoleName().equals(roleName)) {
					validRole = true;
					break;
				}
					
			} 
		}
		return validRole;
	}
	
	private static boolean isUserInRole(SecurityProviderIntf securityProvider, String userName, String roleName) throws UserException, ResourceNotAvailableException, BadInputParamException {
		
		boolean userInRole = false;
		if (roleName.contains("\\")) {
			// Only the hierarchy check upper-cases the username when names are case-insensitive;
			// the plain role check passes it unchanged.
			if (userNameCaseSensitive)
				userInRole =  securityProvider.isUserInRoleHierarchy(userName, roleName);
			else 
				userInRole =  securityProvider.isUserInRoleHierarchy(userName.toUpperCase(), roleName);
		} else {
			userInRole =  securityProvider.isUserInRole(userName, roleName);
		}
		
		return userInRole;
	}
	
	private static String getClientIP(HttpServletRequest request) {
		
	    String clientIP;
	    
	    if(null != request.getHeader("X-Forwarded-For"))
	    	clientIP = request.getHeader("X-Forwarded-For").split(",")[0].trim();
	    else
	    	clientIP = request.getRemoteAddr();

		return clientIP;
	}

}
