package com.lorrerio.framework.ntlm.util;

public class Constant {

	public static final String ACCCEPT_LANGUAGE = "Accept-Language";
	public static final String STR_CHARACTER_ENCODING = "UTF-8";
	public static final String MODE = "mode";

	/**
	 * Holds the same string as USERNAME below, so both constants name the same key.
	 */
	public static final String SESSION_USER_TOKEN="USERNAME";
	public static final String SYSTEM_LOGOUT = "logout";
	
	
	/**
	 * HTTP 401 Unauthorized status code.
	 */
	public static final int UNAUTHORIZED_CODE = 401;
	
	
	
    public static final String TYPE2_MSG = "Type2_Message";
    
    public static final int NTLM_HEADER_END = 5;
    
    /**
     * Standard HTTP header names for the credentials sent by the client and the challenge sent by
     * the server.
     */
    public static final String AUTHORIZATION = "Authorization";
    public static final String NTLM = "NTLM";
    public static final String AUTHENTICATE_HEADER = "WWW-Authenticate";
    
    public static final String AUTHENTICATION_STATUS = "Authentication-Status";
    
    /**
     * Several of these property names are repeated as literals in HelperFunctionsClass, so a
     * rename here must be matched there.
     */
    public static final String BINDHOST="bindhost";
    public static final String SERVICEACCOUNT="serviceaccount";
    public static final String DNS_NAME="dns_name";
    public static final String DOMAINTRUSTATTRIBUTES="domain.trust.attributes";
    public static final String FLAGS="flags";
    public static final String GUID="GUID";
    public static final String NETBIOS_NAME="netbios_name";
    public static final String SID="SID";
    public static final String TRUST_TYPE="trust_type";
    public static final String PASSWORD="servicePassword";
    public static final String DNS_SERVER="dnsServers";
    public static final String SAME_USER="sameUser";
    public static final String ROLE_PRESENT="rolePresent";
    public static final String FALSE="false";
    public static final String TRUE="true";
    public static final String LOGIN_AS_DIFFERENT_USER="loginasdifferentUser";

    public static final String REQUESTED = "requested";
    public static final String HANDLED = "handled";
    public static final String ALWAYS = "always";

    public static final String STAND_ALONE_REQUEST = "RequestFromStandAlone";
    public static final String FIRST = "first";
    public static final String SECOND = "second";
    public static final String USERNAME = "USERNAME";
    
    public static final String LORRERIO_AUTHENTICATION_FAILURE = "isLorrerioAuthenticationFailure";
    }
