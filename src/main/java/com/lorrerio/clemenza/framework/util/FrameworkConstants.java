/*
 * Gathers the names, property keys and default values shared across the framework, plus one shared
 * date formatter and an enum of REST API kinds. Every field here is implicitly public, static and
 * final because it sits in an interface, so the lines without modifiers and those with "final
 * public static" mean the same as "public static final". A class can implement the interface to
 * use the names unqualified, or refer to them through the interface name. Primitive and String
 * fields with constant initializers are copied into callers at compile time, so changing one needs
 * those callers rebuilt; COLLOCATE_CONTAINER, SIMPLE_DATE_FORMAT, emptyStackTrace and
 * defaultMimeTypes are read at run time instead.
 */
package com.lorrerio.clemenza.framework.util;

import java.text.AttributedCharacterIterator;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public interface FrameworkConstants
{

	/**
	 * No modifiers are written, but being in an interface it is still a public static final
	 * constant, like IS_LOG_SERV, the token fields and DAS_FETCH_SIZE below.
	 */
	final String CONTAINER_NAME = "CONTAINER_NAME";
	
	public static final String LOG_CONTAINERSTARTUP = "ContainerStartup";
	public static final String LOG_CONTAINER = "Container";
	public static final String ADMIN_INTF_NAME = "AdminConnection";
	public static final String ADMIN_INTF_VER = "AdminConnectionIntfVersion";

	/**
	 * This value is read through LorrerioPropertyLoader when the interface is first initialised,
	 * not on each access. A property that changes afterwards is never seen here, and the loader
	 * must be usable before any class touches this constant.
	 */
	final String COLLOCATE_CONTAINER = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "COLLOCATE_CONTAINERS");
	// Properties details and defaults
	public static final String DEFAULT_IMPLEMENTATION_INSTANCE = "VSDEFAULT";
	public static final String DEFAULT_HOST = "localhost";
	/**
	 * Held as text like the other defaults, so it must be parsed before numeric use; 1099 equals
	 * java.rmi.registry.Registry.REGISTRY_PORT, which matches DEFAULT_PROTOCOL "rmi".
	 */
	public static final String DEFAULT_PORT = "1099";
	public static final String DEFAULT_PROTOCOL = "rmi";
	public static final String DEFAULT_DATASOURCE = "DataSource";
	final String IS_LOG_SERV = "IS_LOG_SERV";
	/**
	 * Same text as the location id that the COLLOCATE_CONTAINER initializer passes to
	 * LorrerioPropertyLoader; that initializer uses the literal, not this constant, so editing one
	 * does not change the other.
	 */
	public static final String SYSTEM_PROPS = "SystemProperty";
	/**
	 * Value is the standard HTTP request header name, which servlet header lookups match
	 * case-insensitively.
	 */
	public static final String ACCCEPT_LANGUAGE = "Accept-Language";

	/**
	 * Declared long, unlike the int intervals further down, so it can be passed where a long is
	 * expected without widening.
	 */
	public static final long DBCONNECT_RETRY_INTERVAL = 400;
	/**
	 * STATUS is a key whose values in this file are FAILED or SUCCESS, and RESPONSE is a separate
	 * key; all four are plain lowercase text.
	 */
	public static final String STATUS = "status";
	public static final String FAILED = "failed";
	public static final String SUCCESS = "success";
	public static final String RESPONSE = "response";
	public static final String DBTYPE_TERADATA = "TERADATA";
	public static final String UOS_RMI_BIND_NAME = "UOSClientManager";
	/**
	 * SSO_AUTHENTICATION_TOKEN, SESSION_USER_TOKEN and USERNAME all hold the same text, so a
	 * String-keyed map or session attribute stored under any one of them is read back through the
	 * others.
	 */
	final String SSO_AUTHENTICATION_TOKEN = "USERNAME";
	/**
	 * The Java escape gives a single backslash character, so this string has length 1.
	 */
	public static final String ROLE_HIERARCHY_SEPARATOR = "\\";
	final String SESSION_AUTH_TOKEN = "AUTHENTICATED";
	final String SESSION_USER_TOKEN = "USERNAME";
	final String AUTH_TYPE_PROPERTY = "AuthType";

	public static final String PRESENTATION_SERVICE_NTLM_FILTER = "PresentationServiceNTLMFilter";
	public static final String PRESENTATION_SERVICE_FORD_COOKIE_FILTER = "PresentationServiceFordCookieFilter";
	
	public static final String ADMIN_SERVER_NTLM_FILTER = "AdminUINTLMFilter";
	public static final String ADMIN_SERVER_FORD_COOKIE_FILTER = "AdminUIFordCookieFilter";
	
	public static final String NTLM_FILTER = "NTLMFilter";
	public static final String FORD_COOKIE_FILTER = "FordCookieFilter";
	
	public static final String TOKEN_FILTER = "TokenFilter";
	public static final String ADMIN_SERVER_TOKEN_FILTER = "AdminUITokenFilter";

	/**
	 * Equal by equals() to OVERRIDE_USERCONN_INFO_DEFAULT, so comparing a value against either
	 * gives the same result.
	 */
	public static final String DEFAULT = "DEFAULT";

	public static final String CENTRAL_LOGGER = "CENTRAL_LOGGER";
	public static final String CENTRAL_LOGGER_SERVER = "CENTRAL_LOGGER_SERVER";
	public static final String DAS = "DAS";
	public static final String UOS = "UOS";
	public static final String PRESENTATION = "PRESENTATION";
	public static final String COLOCATED = "COLOCATED";
	public static final String LORRERIO_UI = "LORRERIO_UI";
	public static final String ADMIN_UI = "ADMIN_UI";
	public static final String ADMIN_SERVER = "ADMIN_SERVER";
	public static final String SNMP = "SNMP";
	public static final String WEBSERVICE = "WEBSERVICE";
	public static final String WORKFLOW_ADMIN = "WORKFLOW_ADMIN";
	public static final String WORKFLOW_ENTITY_SERVER = "WORKFLOW_ENTITY_SERVER";
	public static final String ENTITY_ADMIN = "ENTITY_ADMIN";
	public static final String ENTITY_ADMIN_CLIENT = "ENTITY_ADMIN_CLIENT"; 
	public static final String UTILITY_EXP_IMP_DEL = "EXPORT_IMPORT_DELETE";
	/**
	 * Comparisons see the value text, which ends in 3900, not the digits in the field name.
	 */
	public static final String UTILITY_WB_MIGRATION_3950 = "WB_MIGRATION_3900"; 
	public static final String UTILITY_IMG_DIM_CHECKER = "IMG_DIM_CHECKER";
	public static final String UTILITY_ADDLANGUAGE = "ADDLANGUAGE";
	public static final String UTILITY_IMPORTEXPORTSTRINGS = "IMPORTEXPORTSTRINGS";
	public static final String UTILITY_EXEC_SQL_FILE ="EXECUTE_SQL_FILE";

	final String DAS_FETCH_SIZE = "DAS_FETCH_SIZE";

	public final static String WORKFLOW_ADMIN_CONNECTION = "WORKFLOW_ADMIN_CONNECTION";
	public final static String WORKFLOW_USER_CONNECTION = "WORKFLOW_USER_CONNECTION";
	public final static String CONNECTION_TYPE = "CONNECTION_TYPE";
	public final static String ENTITY_CONNECTION = "ENTITY_CONNECTION";
	public final static String BIND_NAME = "BIND_NAME";
	public final static String PING_INTERVAL = "PING_INTERVAL";
	public final static String WF_ES_HOST = "WF_ES_HOST";
	/**
	 * The value carries a _RANGE suffix that the field name lacks; lookups use the value.
	 */
	public final static String WF_ES_RMI_PORT = "WF_ES_RMI_PORT_RANGE";

	/**
	 * Mixed-case field name; its value is identical to the name.
	 */
	public final static String WorkflowEntity = "WorkflowEntity";

	public final static String WORKFLOW_MODEL = "WORKFLOW_MODEL";
	public static final String JAVASCRIPT_LIBS_REFRESH_INTERVAL = "JAVASCRIPT_LIBS_REFRESH_INTERVAL";
	public final static String EXPECTEDCONCURRENTREQUESTS = "EXPECTEDCONCURRENTREQUESTS";
	public final static String IS_REST_ENABLED = "IS_REST_ENABLED";
	final public static String LOG_LOCATION = "LOG_LOCATION";

	/**
	 * The prefix is 33 characters long and ends in a colon, so the text that follows it in a value
	 * starts at index 33.
	 */
	public final static String LORRERIO_ENCRYPTED_TEXT_PREFIX = "LORRERIO_ENCRYPTED_PASSWORD_TEXT:";
	final public static String MAXIMUM_PS_CLIENTS_ALLOWED = "MAXIMUM_PS_CLIENTS_ALLOWED";
	final public static String RMI_CLIENT_UNIQUE_IDENTIFIER = "RMI_CLIENT_UNIQUE_IDENTIFIER";

	final public static String SERVER_UNIQUE_NAME = "SERVER_UNIQUE_NAME";
	final public static String WF_ES_UNIQUE_IDENTIFIER = "WF_ES_UNIQUE_IDENTIFIER";
	final public static String EAS_UNIQUE_IDENTIFIER = "EAS_UNIQUE_IDENTIFIER";
	public static final String CONTROL_SERVICE_INDEPENDENT_UTILITY = "CONTROL_SERVICE_INDEPENDENT_UTILITY";

	public final static String DSDAS_MIGRATION_UTILITY = "DSDAS_MIGRATION_UTILITY";
	
	public final static String COMPARISION_UTILITY_OF_TWO_XML = "COMPARISION_UTILITY_OF_TWO_XML";
	
	/**
	 * Zero length, so this one shared instance exposes no elements to change, and it can be handed
	 * to Throwable.setStackTrace to give a throwable an empty trace.
	 */
	public static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];
	
    /**
     * HTTP status codes kept as text: 400 Bad Request, 401 Unauthorized, 404 Not Found, 405 Method
     * Not Allowed, 406 Not Acceptable and 500 Internal Server Error.
     */
    public final static String BAD_REQUEST_EXCEPTION_CODE = "400";
    public final static String UNAUTHORIZED_EXCEPTION_CODE = "401";
	public final static String NOT_FOUND_EXCEPTION_CODE = "404";
    public final static String METHOD_NOT_ALLOWED_EXCEPTION_CODE = "405";
	public final static String NOT_ACCEPTABLE_EXCEPTION_CODE = "406";
	public final static String INTERNAL_SERVER_ERROR_EXCEPTION_CODE = "500";
	
	public static final String LorrerioCustomDimensionImagesUtility = "LorrerioCustomDimensionImagesUtility";
	public static final String CONTROL_SERVICE_DEPENDENT_UTILITY = "CONTROL_SERVICE_DEPENDENT_UTILITY";

	/**
	 * Full XML declaration, including the angle brackets and escaped quotes.
	 */
	public static final String XML_VERSION_ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/**
	 * Follows the usual System.exit convention, where 0 means success and any nonzero value means
	 * failure.
	 */
	public static final int EXIT_STATUS_SUCCESS = 0; 
	public static final int EXIT_STATUS_ERROR = 1;
	
	public final static String BRMS = "RuleService";
	public final static String BRMS_UI = "RuleServiceUI";
	public final static String RULE_BUNDLE_REREGISTER_INTERVAL = "RULE_BUNDLE_REREGISTER_INTERVAL";
	public final static String IS_RE_ENABLED = "IS_RULE_ENGINE_ENABLED";
	public final static String ROLE_NAME = "Rolename";
	public final static String BLOCK_USERS = "BLOCK_USERS";
	public static final String BLOCK_ADMIN_USERS = "BLOCK_ADMIN_USERS";
	public final static String BLOCK_SYSTEM_ADMINS = "BLOCK_SYSTEM_ADMINS";
	public static final String BLOCK_TIMERS = "BLOCK_TIMERS";
	/**
	 * Evaluates at compile time to the int 60000, which fits easily in int range.
	 */
	public static final int SOFT_BLOCK_DEFAULT_REFRESH_INTERVAL = 60*1000;
	
	/**
	 * Standard charset name, accepted by Charset.forName and String.getBytes.
	 */
	public static final String UTF8Encoding = "UTF-8";
	/**
	 * Standard MIME type names for plain text and for arbitrary binary content.
	 */
	public static final String PlainTextContentType = "text/plain";
	public static final String OctetStreamContentType = "application/octet-stream";

	public static final String SoftBlockMessageAttribute = "SoftBlockMessage";
	
	public static final String MAIL_SERVER_PROPERTIES = "MailServerConnectionParameters";
	public static final String MAIL_SERVER_HOST = "MAIL_SERVER_HOST";
	public static final String MAIL_SERVER_PORT = "MAIL_SERVER_PORT";
	public static final String MAIL_SERVER_ENCRYPTION_METHOD = "MAIL_SERVER_ENCRYPTION_METHOD";
	public static final String MAIL_SERVER_CONTENT_TRANSFER_ENCODING = "CONTENT_TRANSFER_ENCODING";
	public static final String MAIL_SERVER_USER_AUTHENTICATION = "USER_AUTHENTICATION";
	public static final String MAIL_SERVER_USER_EMAIL_ADDRESS = "USER_EMAIL_ADDRESS";
	public static final String MAIL_SERVER_USER_EMAIL_PASSWORD = "USER_EMAIL_PASSWORD";
	public static final String MAIL_SERVER_CONNECTIONTIMEOUT = "MAIL_SERVER_CONNECTIONTIMEOUT";
	public static final String MAIL_SERVER_TIMEOUT = "MAIL_SERVER_TIMEOUT";
	public static final String MAIL_SSL_ENCRYPTION = "SSL";
	public static final String MAIL_STARTTLS_ENCRYPTION = "STARTTLS";
	/**
	 * Standard MIME header name, unlike MAIL_SERVER_CONTENT_TRANSFER_ENCODING above, which is a
	 * property key.
	 */
	public static final String MAIL_HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
	public static final String MAIL_HEADER_DEFAULT_REPLY_TO = "donotreply";
	public static final String MAIL_DEBUG="MAIL_DEBUG";
	public static final String MAIL_FORMAT_HTML="MAIL_FORMAT_HTML";
	public static final String BRAND_NAME = "BRAND_NAME";
	
	/**
	 * All three values end in _loaded, so they are distinct from the names without that suffix.
	 */
	public static final String ES_CONTEXT_LOADED = "DocServerStartupServlet_loaded";
	public static final String WF_CONTEXT_LOADED = "WorkFlowStartServlet_loaded";
	public static final String RE_CONTEXT_LOADED = "BRMS_RemoteConfigServlet_loaded";
	
	public static final String REFRESH_INTERVAL="REFRESH_INTERVAL";
	
	public static final String SAML_configuration = "SAML_configuration";
	public static final String BRMS_SERVICE_NTLM_FILTER = "WorkflowNTLMFilter";
	public static final String SAML_KEYSTORE_PASSWORD = "SAML_KEYSTORE_PASSWORD";
	public static final String WORKFLOW_ENTITY_JDBC_FETCH_SIZE = "WORKFLOW_ENTITY_JDBC_FETCH_SIZE";
	
	public static final String MAX_ATTACHMENT_SIZE = "MAX_ATTACHMENT_SIZE";
	public static final String RMI_PORT = "RMI_PORT";
	public static final String RMI_LOOKUP_URL = "RMI_LOOKUP_URL";
	public static final String MAXIMUM_RMI_CONNECTIONS_ALLOWED = "MAXIMUM_RMI_CONNECTIONS_ALLOWED";
	public static final String RMI_CONNECTION_REFRESH_INTERVAL = "RMI_CONNECTION_REFRESH_INTERVAL";
	public static final String RMI_STICKY_SESSION = "RMI_STICKY_SESSION";
	
	public static final String MAX_COMPUTED_MEASURE_SIZE_UI = "MAX_COMPUTED_MEASURE_SIZE_UI";
	/**
	 * Text, not numbers: 2097152 is 2 × 1024 × 1024, the same value as DEFAULT_MAX_DOWNLOAD_SIZE,
	 * and the attachment default 20971520 is ten times that, so each must be parsed before use.
	 */
	public static final String DEFAULT_MAX_COMPUTED_MEASURE_SIZE_UI = "2097152";
	public static final String DEFAULT_MAX_ATTACHMENT_SIZE = "20971520";
	
	public static final String OVERRIDE_USERCONN_INFO = "OVERRIDE_USERCONN_INFO";
 	public static final String USERID = "USERID";
	public static final String ROLEID = "ROLEID";
	public static final String USERNAME = "USERNAME";
	public static final String ROLENAME = "ROLENAME";
	/**
	 * The three OVERRIDE_USERCONN_INFO_ values differ from one another, and the first equals
	 * DEFAULT above.
	 */
	public static final String OVERRIDE_USERCONN_INFO_DEFAULT = "DEFAULT";
	public static final String OVERRIDE_USERCONN_INFO_ALLOW_OVERRIDE = "ALLOW_OVERRIDE";
	public static final String OVERRIDE_USERCONN_INFO_NO_OVERRIDE = "NO_OVERRIDE";
	public static final String USER_CONNECTION_INFO_PARAMS = "USERCONN_INFO_PARAMS";

	public static final String ENTITY_RELEASE_NUMBER = "ENTITY_RELEASE_NUMBER";  
	public static final String TIMEZONE_VALIDATOR = "TIMEZONE_VALIDATOR"; 
	
	public static final String NETWORK_PING_INTERVAL = "NETWORK_PING_INTERVAL";
	public static final String RMI_REGISTRY_DOCADMIN_CONNECTION = "DocAdminConnection";
	public static final String VALIDATE_CERT_OBJ_BINDNAME = "ValidateCerts";
	
	public static final String SERVER_TIMEZONE = "SERVER_TIMEZONE";
	public static final String UPDATE_CLOB_WITH_SERVER_TIMEZONE = "UPDATE_CLOB_WITH_SERVER_TIMEZONE";
	
	//For session validation.
	public static final String USER_SESSION_INFO = "USER_SESSION_INFO";
	public static final String CASE_SENSITIVE_USERNAME="CASE_SENSITIVE_USERNAME";
	public static final String SessionValidationInterval = "SessionValidationInterval";
	/**
	 * Compile-time ints: 5*60*1000 is 300000 and 30*60*1000 is 1800000, so the timeout value is
	 * six times the validation interval.
	 */
	public static final int DefaultSessionValidationInterval = 5*60*1000;
	public static final int DefaultSessionTimeoutValue = 30*60*1000;
	public static final String SESSION_VALIDATED_TIME = "SESSION_VALIDATED_TIME";
	public static final String USER_LOGGED_OUT = "USER_LOGGED_OUT";
	/**
	 * Names a cookie, while SESSION_TOKEN is a separate name; the two values differ.
	 */
	public final static String LORRERIO_SESSION_COOKIE_NAME = "VSESSIONID";
    public static final String SESSION_TOKEN = "VISTAARAUTHTOKEN";

    /**
     * In SimpleDateFormat, a single S prints milliseconds without padding and is set off here by a
     * colon, not a dot, so 7 ms prints as ":7" and 120 ms as ":120"; z prints a general time zone
     * name such as GMT.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:S z";
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance synchronizes the methods that
     * format(Date) and parse(String) reach, all on this one object. Setters such as setTimeZone
     * are not overridden, and any change through them affects every caller of this constant.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT) {
        // SimpleDateFormat is Serializable, so the anonymous subclass declares its own version id.
        private static final long serialVersionUID = 1L;

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized AttributedCharacterIterator formatToCharacterIterator(Object obj) {
            return super.formatToCharacterIterator(obj);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };

    /**
     * Text used as a time zone prefix; TimeZone.getTimeZone accepts GMT followed by an offset such
     * as +05:30.
     */
    public static final String TimeZonePrefixForLogs = "GMT";
    
    public static final String IMPORT_SELF_CERTIFICATE = "IMPORT_SELF_CERTIFICATE";
    public static final String HTTPONLY = "HTTPONLY";
    
    public static final String EntityAdmin = "EntityAdmin";
    public static final String ENTITY_ADMIN_MODEL = "ENTITY_ADMIN_MODEL";
    
    /**
     * Value has no separator, unlike the field name.
     */
    public static final String CSRF_TOKEN = "CSRFTOKEN";

    public static final String ALLOWED_MIME_TYPE_LIST="ALLOWED_MIME_TYPE_LIST";
	/**
	 * 27 entries, compared as written. The entries ending in spreadsheetml and wordprocessingml
	 * with no further suffix are different strings from the .sheet and .document forms listed
	 * earlier in the array.
	 */
	public static final String [] defaultMimeTypes ={"application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","application/pdf","text/csv","text/plain","application/json","application/msword","application/mspowerpoint","application/excel","application/vnd.ms-word.document.macroEnabled.12","application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/vnd.ms-word.template.macroEnabled.12","application/vnd.openxmlformats-officedocument.wordprocessingml.template","application/vnd.ms-powerpoint.template.macroEnabled.12","application/vnd.openxmlformats-officedocument.presentationml.template","application/vnd.ms-powerpoint.addin.macroEnabled.12","application/vnd.ms-powerpoint.slideshow.macroEnabled.12","application/vnd.openxmlformats-officedocument.presentationml.slideshow","application/vnd.ms-powerpoint.presentation.macroEnabled.12","application/vnd.openxmlformats-officedocument.presentationml.presentation","application/vnd.ms-excel.addin.macroEnabled.12","application/vnd.ms-excel.sheet.binary.macroEnabled.12","application/vnd.ms-excel.sheet.macroEnabled.12","application/vnd.ms-excel.template.macroEnabled.12","application/vnd.openxmlformats-officedocument.spreadsheetml","application/vnd.ms-xpsdocument","application/vnd.openxmlformats-officedocument.wordprocessingml"};
    
    public static final String SEND_CONSOLIDATED_EMAIL= "SEND_CONSOLIDATED_EMAIL" ;
	public static final String MAX_EMAIL_TEXT_SIZE= "MAX_EMAIL_TEXT_SIZE";
	public static final String EMAIL_BATCH_SIZE="EMAIL_BATCH_SIZE";
	public static final String EMAIL_ARCHIVE_INTERVAL ="EMAIL_ARCHIVE_INTERVAL";
	public static final String EMAIL_BATCH_DELAY_INTERVAL ="EMAIL_BATCH_DELAY_INTERVAL";
	public static final String CONSOLIDATED_EMAIL_SUBJECT= "CONSOLIDATED_EMAIL_SUBJECT";
	public static final String MAX_DOWNLOAD_SIZE = "MAX_DOWNLOAD_SIZE";
	/**
	 * Text, like the other size defaults, and equal to DEFAULT_MAX_COMPUTED_MEASURE_SIZE_UI.
	 */
	public static final String DEFAULT_MAX_DOWNLOAD_SIZE = "2097152"; 
	public static final String CSRF_TOKEN_VALIDITY_PERIOD = "CSRF_TOKEN_VALIDITY_PERIOD";
	/**
	 * Kept as text "30", so it must be parsed before numeric use.
	 */
	public static final String DEFAULT_CSRF_TOKEN_VALIDITY_PERIOD = "30"; 
	
	/**
	 * A String key whose name matches the enum REST_API_TYPE_VALUES below; the two are separate
	 * members.
	 */
	public static final String REST_API_TYPE = "REST_API_TYPE";
	
	/**
	 * Module names as text; they differ from the component names higher up, such as BRMS, which is
	 * "RuleService".
	 */
	public static final String MODULE_ES = "Entity";
	public static final String MODULE_BRMS = "BRMS";
	public static final String MODULE_WF = "Workflow";
	
	public static final String USER_INTERFACE = "User";
	/**
	 * Unlike the other values here, this one contains a space, so it cannot be used where spaces
	 * are not allowed.
	 */
	public static final String MACHINE_AGENT_INTERFACE = "Machine Agent";
	
	/**
	 * An enum nested in an interface is implicitly public and static. Ordinals follow declaration
	 * order, from WF_READ_TYPE at 0 to NO_TYPE_CHECK_REQUIRED at 8, so reordering the values
	 * changes ordinal() and compareTo results.
	 */
	public enum REST_API_TYPE_VALUES {
		WF_READ_TYPE, WF_WRITE_TYPE,
		ES_READ_TYPE, ES_WRITE_TYPE, ES_EXECUTE_SCRIPT_TYPE,
		BRMS_READ_TYPE, BRMS_WRITE_TYPE,BRMS_RUN_RULES_TYPE,
		NO_TYPE_CHECK_REQUIRED
	};
	
	/**
	 * These eight keys cover the same module and action pairs as the eight enum values other than
	 * NO_TYPE_CHECK_REQUIRED.
	 */
	public static final String BLOCK_REST_WORKFLOW_READ_API = "BLOCK_REST_WORKFLOW_READ_API";
	public static final String BLOCK_REST_ENTITY_READ_API = "BLOCK_REST_ENTITY_READ_API";
	public static final String BLOCK_REST_BRMS_READ_API= "BLOCK_REST_BRMS_READ_API";
	public static final String BLOCK_REST_WORKFLOW_WRITE_API = "BLOCK_REST_WORKFLOW_WRITE_API";
	public static final String BLOCK_REST_ENTITY_WRITE_API = "BLOCK_REST_ENTITY_WRITE_API";
	public static final String BLOCK_REST_BRMS_WRITE_API = "BLOCK_REST_BRMS_WRITE_API";
	public static final String BLOCK_REST_ENTITY_EXECUTE_SCRIPT_API = "BLOCK_REST_ENTITY_EXECUTE_SCRIPT_API";
	public static final String BLOCK_REST_BRMS_RUN_RULES_API = "BLOCK_REST_BRMS_RUN_RULES_API";
	
	/**
	 * The same eight module and action pairs as the REST keys above, each under a MACHINE_AGENT
	 * prefix instead of REST.
	 */
	public static final String BLOCK_MACHINE_AGENT_WORKFLOW_READ_API = "BLOCK_MACHINE_AGENT_WORKFLOW_READ_API";
	public static final String BLOCK_MACHINE_AGENT_ENTITY_READ_API = "BLOCK_MACHINE_AGENT_ENTITY_READ_API";
	public static final String BLOCK_MACHINE_AGENT_BRMS_READ_API= "BLOCK_MACHINE_AGENT_BRMS_READ_API";
	public static final String BLOCK_MACHINE_AGENT_WORKFLOW_WRITE_API = "BLOCK_MACHINE_AGENT_WORKFLOW_WRITE_API";
	public static final String BLOCK_MACHINE_AGENT_ENTITY_WRITE_API = "BLOCK_MACHINE_AGENT_ENTITY_WRITE_API";
	public static final String BLOCK_MACHINE_AGENT_BRMS_WRITE_API = "BLOCK_MACHINE_AGENT_BRMS_WRITE_API";
	public static final String BLOCK_MACHINE_AGENT_ENTITY_EXECUTE_SCRIPT_API = "BLOCK_MACHINE_AGENT_ENTITY_EXECUTE_SCRIPT_API";
	public static final String BLOCK_MACHINE_AGENT_BRMS_RUN_RULES_API = "BLOCK_MACHINE_AGENT_BRMS_RUN_RULES_API";
}
