package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.Framework.CONTEXT_TYPE;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.DBHelper;
import com.lorrerio.clemenza.framework.util.I18NHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.web.filter.PropertyFetchMethodFactory;
import com.lorrerio.framework.exceptions.SoftBlockException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This class is package private and SessionManager is responsible for communicating with
 * this class.
 *
 */
class DatabaseSessionManager implements HttpSessionManagerIntf
{
	private final String QUERY_SELECT_ALL_FROM_USERSESSION				= "SELECT * FROM UserSession WHERE HTTPSESSIONID = ?";
	
    private final String QUERY_INSERT_INTO_USERSESSION					= "INSERT INTO UserSession ( USERID, ROLEID, USERNAME, ROLENAME, SESSIONKEY, CONTEXTTYPE, "
    																	+ "USERSESSIONID, AUTHENTICATIONID, CLIENTCERTAUTH, LOGINTIME, CLIENTLOCALE, HTTPSESSIONID, "
    																	+ "USERIPADDRESS, SERVERIPADDRESS, CREATIONTIME, LASTUPDATEDTIME, UUID, FUTURELONG, FUTURESTRING ) "
																		+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    
    private final String QUERY_DELETE_FROM_USERSESSION_SESSIONID		= "DELETE FROM UserSession WHERE HTTPSESSIONID = ?";
    
    /**
     * Removes a session from the DB if it has not been updated since the given time
     */
    private final String QUERY_DELETE_FROM_USERSESSION_VALIDATETIMEOUT	= "DELETE FROM UserSession WHERE HTTPSESSIONID = ? AND LASTUPDATEDTIME < ?";
    
    /**
     * Removes all sessions whose timeout has expired
     */
    private final String QUERY_DELETE_FROM_USERSESSION_STALESESSIONS	= "DELETE FROM UserSession WHERE LASTUPDATEDTIME < ?";
    
    private final String QUERY_UPDATE_USERSESSION_LASTUPDATEDTIME		= "UPDATE UserSession SET SERVERIPADDRESS = ?, LASTUPDATEDTIME = ? WHERE HTTPSESSIONID = ?";
	
	/**
	 * Indicates if the DatabaseHttpSessionManager is being used by a container / UOS.
	 * If so, connections will be acquired from the container's connection pool itself.
	 */
	private boolean		containerFrameworkCompliantComponent	= false;
	
	/**
	 * Indicates the interval at which the HttpSession for each session is validated against the DB.
	 */
	private int			sessionValidationInterval				= 5 * 60 * 1000;	// Default value - 5 mins
	
	/**
	 * Indicates the timeout value of a session, in milliseconds.
	 */
	private int			sessionTimeoutValue						= 30 * 60 * 1000;	// Default value - 30 mins. 0 or less, to make sessions never timeout
	
	/**
	 * Indicates if the session timeout value has been configured after startup
	 */
	private boolean		sessionTimeoutConfigured				= false;

    private Logger		logger									= LogHelper.getLogger(DatabaseSessionManager.class);

    
    //Private constructors - called using SingletonHolder
	private DatabaseSessionManager()
	{
		setContainerFrameworkCompliantComponent();
		setSessionValidationInterval();
	}
	
	
	/**
	 * The holder class delays construction until the first getInstance call, and the JVM's class
	 * initialisation makes that creation thread-safe.
	 */
	private static class SingletonHolder
	{
	    public static final DatabaseSessionManager instance = new DatabaseSessionManager();
	}
	
	

	/**
	 * Returns the DatabaseSessionManager managing this application
	 * @return DatabaseSessionManager		The DatabaseSessionManager managing this application.
	 */
	public static DatabaseSessionManager getInstance()
	{
	    return SingletonHolder.instance;
	}
	
    
    /**
     * Sets the the containerFrameworkCompliantComponent flag (which ensures how connections
     * are acquired from a "DBHelper" object) - depending on the ConfigDefaults.COMPONENT_IN_USE variable.
     */
	private void setContainerFrameworkCompliantComponent()
	{
		String componentInUse = ConfigDefaults.COMPONENT_IN_USE;
		// Matching is case-insensitive, and any other value, null included, selects DBHelper
		// connections.
		if ("UOS".equalsIgnoreCase(componentInUse) || "COLOCATED".equalsIgnoreCase(componentInUse)
			|| "WEBSERVICE".equalsIgnoreCase(componentInUse))
		{
			containerFrameworkCompliantComponent = true;
		}
		else
		{
			containerFrameworkCompliantComponent = false;
		}
	}
	
	
    /**
     * Fetches the session validation interval value configured and stores it.
     * A default value of 5 mins is kept if it cannot be fetched from the configuration properties.
     */
	private void setSessionValidationInterval()
	{
		try
		{
			// The property is in seconds; if it is missing or not numeric, the 5 minute default
			// stays.
			sessionValidationInterval = Integer.parseInt(
											PropertyFetchMethodFactory.getPropertyFetchMethod().getPropertyFetcher()
												.getGlobalProperty("SessionValidationInterval"))
										* 1000;
		}
		catch(Exception ex)
		{
			LogHelper.error(logger, 23000111, "SessionValidationInterval");
			LogHelper.printErrorTrace(logger, ex);
		}
	}
	
	
    /**
     * Sets the session timeout value, only the first time it is called.
     * The value is given in seconds, but this method stores it in milliseconds.
     * 
     * This method also clears all stale sessions past this timeout which are 
     * already in the Database.
     * 
     * @param int			timeout value, in seconds, for the sessions.
     */
	private synchronized void setSessionTimeoutValue(int value)
	{
		// Only the first caller's timeout is kept; later sessions with a different max inactive
		// interval do not change it.
		if(!sessionTimeoutConfigured)
		{
			// The int multiply overflows for timeouts above about 2147483 seconds, which would
			// turn a long timeout negative and so disable expiry.
			sessionTimeoutValue = value * 1000;
			sessionTimeoutConfigured = true;
			//Since the timeout value has been set now, remove all stale sessions for the first time present in the DB.
			removeStaleSessions();
		}
	}
	
	
    /**
     * If it has been more than sessionValidationInterval since the session
     * was last validated, the method checks the Database object for the session ID and updates the LASTUPDATEDTIME of the session.
     * 
     * Note that this method only ensures that the session is in the Database and thereby validated.
     * 
     * @param sessionId			this is the current sessionId of the request.
     * @param lastUpdatedTime	this is lastUpdateTime of this session as per the client.
     * 
     * @return boolean			Indicates whether this user's session was validated against the DB in this call
     * @throws SoftBlockException	If the session could not be updated in the DB, a SoftBlockException is thrown to ensure that the session evaluates no further.
     */
	@Override
	public synchronized boolean validateSession(String sessionId, long lastUpdatedTime) throws SoftBlockException
	{
		boolean sessionValidated = false;

		// Check if session needs to be validated
		long currentTS = System.currentTimeMillis();
		// Validation only hits the DB once the gap exceeds the interval; with the default 300000
		// ms, a session last seen 200000 ms ago returns false without a query.
		if (currentTS - lastUpdatedTime > sessionValidationInterval)
		{
			// Validate session if required
			if (updateSessionLastUpdatedTime(sessionId, currentTS))
			{
				sessionValidated = true;
			}
			else
			{
				// Set soft block session
				throw new SoftBlockException(23000164, new Object[0]);
			}
		}
		
		return sessionValidated;
	}
	
	
    /**
     * This method checks the validity of the session associated with the request passed in.
     * 
     * If no session exists in the container but the request carries a session token cookie,
     * the session is recreated from the DB.
     * If the session exists and has a SESSION_VALIDATED_TIME attribute:
     * 		If it has been more than sessionValidationInterval since the session
     * 		was last validated, the method updates the LASTUPDATEDTIME of the session in the Database.
     * 		If the session could not be updated in the Database, the session is invalidated and a SoftBlockException is thrown.
     * 
     * @param request			the HttpRequest of the page being loaded
     * @throws SoftBlockException	If the session cannot be validated against the DB, a SoftBlockException is thrown to ensure that the session evaluates no further.
     */
	@Override
	public synchronized void validateAndCreateSession(HttpServletRequest request) throws SoftBlockException
	{
		HttpSession oldSession = request.getSession(false);
		HttpSession returnSession = null;
		
		// Recovery from the DB is attempted only when the container has no session and the request
		// still carries the token cookie.
		if (null == oldSession && null != SessionManager.getSessionTokenCookieValue(request))
		{
			// If a session does not exist in container but exists in DB
			returnSession = getSessionFromDatabase(request);
			if (null != returnSession)
			{
				returnSession.setAttribute("SESSION_VALIDATED_TIME", System.currentTimeMillis());
			}
		}
		else
		{
			returnSession = oldSession;
			
			// Validate if session exists at both places
			if (null != returnSession && null != returnSession.getAttribute("SESSION_VALIDATED_TIME"))
			{
				// Validate session with Database
				long lastUpdateTS = ((Long) returnSession.getAttribute("SESSION_VALIDATED_TIME")).longValue();
				
				// Check if session needs to be validated
				long currentTS = System.currentTimeMillis();
				if (currentTS - lastUpdateTS > sessionValidationInterval)
				{
					// Validate session if required
					if (updateSessionLastUpdatedTime((String)returnSession.getAttribute("VISTAARAUTHTOKEN"), currentTS))
					{
						returnSession.setAttribute("SESSION_VALIDATED_TIME", currentTS);
					}
					else
					{
						// Invalidate session and Set soft block on the session if not updated
						returnSession.invalidate();
						throw new SoftBlockException(23000164, new Object[0]);
					}
				}
			}
		}
	}
	
	
	
    /**
     * Saves an HttpSession in the Database. If additional user information is present in the
     * session it is also saved in the database.
     * 
     * @param HttpServletRequest	The object containing the HTTP Request served to the new session.
     * @param HttpServletResponse	The object containing the HTTP response served for this session.
     * @return boolean				Indicates if the session was successfully saved in the DB
     */
    @Override
    public synchronized boolean saveSession(HttpServletRequest request, HttpServletResponse response)
    {
        boolean sessionSaved = false;
        HttpSession session = request.getSession(false);
        
        if (null != session)
        {
        	UserConnectionInfo userConnInfo	= null;
        	
            if(null != session.getAttribute("USER_SESSION_INFO"))
            {
            	userConnInfo = (UserConnectionInfo) session.getAttribute("USER_SESSION_INFO");
            }
            
            boolean clientCertAuth = false;
            if(null != session.getAttribute("CLIENT_CERT_AUTH"))
            {
            	clientCertAuth = ((Boolean)session.getAttribute("CLIENT_CERT_AUTH")).booleanValue();
            }
            
            // Get client locale
            Locale	clientLocale;
            if(null != session.getAttribute("CLIENTLOCALE"))
            {
                clientLocale = (Locale)session.getAttribute("CLIENTLOCALE");
            }
            else
            {
            	clientLocale = SessionManager.getClientLocale(request);
                session.setAttribute("CLIENTLOCALE", clientLocale);
            }
            
            long currentMS = System.currentTimeMillis();
            
            // Get login time
            Timestamp loginTime;
            if(null != session.getAttribute("LOGINTIME"))
            {
            	loginTime = (Timestamp)session.getAttribute("LOGINTIME");
            }
            else
            {
            	loginTime = new Timestamp(currentMS);
            	session.setAttribute("LOGINTIME", loginTime);
            }
            
            // Get client IP
            String clientIP;
    		if (null != request.getHeader("X-Forwarded-For"))
    		{
    			// Only the first entry of X-Forwarded-For is used, which is the originating client
    			// when proxies append to the header.
    			clientIP = request.getHeader("X-Forwarded-For").split(",")[0].trim();
    		}
    		else
    		{
    			clientIP = request.getRemoteAddr();
    		}
    		
            // Set session token to new value
            String sessionToken	= SessionManager.getInstance().generateSessionToken(session.getId(),	request.getServerName(), String.valueOf(request.getServerPort()));
            // Generate CSRF token
            String CSRFToken	= CSRFMitigationHelper.getInstance().generateCSRFToken(session.getId(), request.getServerName(), String.valueOf(request.getServerPort()));
            	
            // The row is keyed by the newly generated session token, and the container's max
            // inactive interval is passed as the timeout in seconds.
            sessionSaved = saveSession(sessionToken, CSRFToken, userConnInfo, clientCertAuth, clientLocale, loginTime, clientIP, session.getMaxInactiveInterval());
            
            // The token cookie is set only after a successful insert, so a client never holds a
            // token with no matching row.
            if (sessionSaved)
            {
            	session.setAttribute("SESSION_VALIDATED_TIME", System.currentTimeMillis());
                SessionManager.setSessionToken(session, response, sessionToken);
            }
            // Set CSRF token
            CSRFMitigationHelper.getInstance().setCSRFToken(request, response, CSRFToken);
        }
        
        return sessionSaved;
    }

    
    /**
     * Saves the session details in DB, identified by the session token passed in as sessionId.
     * 
     * @param sessionId	        the session token identifying the session in the DB.
     * @param CSRFToken			the CSRF Token value for this session
     * @param UserConnectionInfo attribute containing the session's user information
     * @param clientCertAuth    Boolean value checking if the user was authenticated using client certificate
     * @param clientLocale      The locale of the client computer
     * @param loginTime	        The date of login
     * @param clientIP			The IP address of the client logging into the session
     * @param sessionTimeout	The session timeout in seconds
     * @return Whether the session was successfully saved in the DB,
     */
    @Override
    public synchronized boolean saveSession(String sessionId, String CSRFToken, UserConnectionInfo userConnInfo, boolean clientCertAuth, Locale clientLocale, Timestamp loginTime, String clientIP, int sessionTimeout)
    {
    	// Set the MDC and set session timeout value now
    	LogHelper.setComponentMDC(sessionId, sessionId);
    	// This runs before the insert, so the first save also purges stale rows using the timeout
    	// just received.
    	setSessionTimeoutValue(sessionTimeout);
    	LogHelper.unsetMDC();
    	
        boolean sessionSaved = false;

        // If client Locale is not set, set it to default locale
        if (null == clientLocale)
        {
			clientLocale = I18NHelper.getDefaultLocale();
        }
        
        long currentMS = System.currentTimeMillis();
        
        // If Time of Login is not set, accept current time
        if (null == loginTime)
        {
        	loginTime = new Timestamp(currentMS);
        }
        
        // Save session to database
        Connection conn = getDatabaseConnection();
        if (null != conn)
        {
            PreparedStatement ps = null;
            
            LogHelper.setComponentMDC(sessionId, sessionId);
            
            try
            {
            	ps = conn.prepareStatement(QUERY_INSERT_INTO_USERSESSION);
            	
                if (null != userConnInfo)
                {
                    ps.setLong(1, userConnInfo.getUserId());
                    ps.setLong(2, userConnInfo.getRoleId());
                    ps.setString(3, userConnInfo.getUserName());
                    ps.setString(4, userConnInfo.getRoleName());
                    ps.setInt(5, userConnInfo.getGc().getSessionKey());
                    ps.setInt(6, userConnInfo.getGc().getCtxType());
                    ps.setInt(7, userConnInfo.getGc().getUserSessionId());
                    ps.setInt(8, userConnInfo.getGc().getAuthenticationId());
                }
                else
                {
                	// With no user info, the first eight columns are set to SQL NULL; type 0 is
                	// passed as the SQL type code.
                	for (int i = 1; i <= 8; i++)
                	{
                		ps.setNull(i, 0);
                	}
                }
                
                if (clientCertAuth)
                {
                    ps.setInt(9, 1);
                }
                else
                {
                	ps.setInt(9, 0);
                }
                
                ps.setTimestamp(10, loginTime);
                
                if (null != clientLocale)
                {
                    // Stored as language_country; createSessionUsingResultSet reads it back only
                    // when splitting on underscore gives exactly two parts.
                    ps.setString(11, clientLocale.getLanguage() + "_" + clientLocale.getCountry());
                }
                else
                {
                	ps.setNull(11, 0);
                }
                
                ps.setString(12, sessionId);                
                
                // User IP Address
                if (null != clientIP)
                {
                	ps.setString(13, clientIP);
                }
                else
                {
                	ps.setNull(13, 0);
                }
                
                // Server IP Address
                try
                {
					InetAddress inetAddress = InetAddress.getLocalHost();
					ps.setString(14, inetAddress.getHostAddress());
				}
                catch (UnknownHostException ex)
                {
					LogHelper.printErrorTrace(logger, ex);
					ps.setString(14, "");
				}
                
                ps.setTimestamp(15, new Timestamp(currentMS));
                ps.setTimestamp(16, new Timestamp(currentMS));
                // UUID is filled with the creation time in milliseconds.
                ps.setLong(17, currentMS);
                ps.setNull(18, 0);
                if (null != CSRFToken)
                {
                    // CSRF token is stored in the FUTURESTRING column
                	ps.setString(19, CSRFToken);
                }
                else
                {
                	ps.setNull(19, 0);
                }
                ps.executeUpdate();
                LogHelper.debug(logger, "Saved session in database with HTTPSESSIONID: " + sessionId);
                sessionSaved = true;
            }
            catch (SQLException ex)
            {
                LogHelper.error(logger, 23000257, sessionId);
                LogHelper.printErrorTrace(logger, ex);
            }
            finally
            {
                // The connection is closed here whichever way the insert ended, so each call uses
                // a fresh connection.
                DBHelper.closeDatabaseObjects(null, ps, conn);
            }
            
            LogHelper.unsetMDC();
        }
        return sessionSaved;
    }
    
    
    /**
     * Removes a session having an ID as the one passed in from DB.
     * 
     * @param sessionId			HTTPSESSIONID of the session to be removed
     * @param validateTimeout	Indicates if the session should only be removed once it has timed out
     * @return boolean			Whether the session was removed
     */
    @Override
    public synchronized boolean removeSession(String sessionId, boolean validateTimeout)
    {
        boolean sessionRemoved = false;
        
        // A timeout-checked delete is skipped when sessions never expire, since any cutoff would
        // be meaningless; an unconditional delete still proceeds.
        if (null != sessionId && (!validateTimeout || sessionTimeoutValue > 0))
        {
            Connection conn = getDatabaseConnection();
            if (null != conn)
            {
                PreparedStatement ps = null;
                
                LogHelper.setComponentMDC(sessionId, sessionId);
                
                try
                {
                	if (validateTimeout)
                	{
                		// Check if session has timed out yet
                		ps = conn.prepareStatement(QUERY_DELETE_FROM_USERSESSION_VALIDATETIMEOUT);
                		ps.setString(1, sessionId);
                		// Cutoff is now minus the timeout; a row whose LASTUPDATEDTIME is newer
                		// than this stays in place and the call returns false.
                		ps.setTimestamp(2, new Timestamp(System.currentTimeMillis() - sessionTimeoutValue));
                	}
                	else
                	{
                		// Remove session as requested
                		ps = conn.prepareStatement(QUERY_DELETE_FROM_USERSESSION_SESSIONID);
                		ps.setString(1, sessionId);
                	}
                	
                	int i = ps.executeUpdate();
                	
                	if (i > 0)
                	{
                		sessionRemoved = true;
                		LogHelper.info(logger, 24000102, sessionId);
                	}
            	}
                catch (Exception ex)
                {
                    LogHelper.error(logger, 23000260, sessionId);
                    LogHelper.printErrorTrace(logger, ex);
                }
                finally
                {
                    DBHelper.closeDatabaseObjects(null, ps, conn);
                }
                
                LogHelper.unsetMDC();
            }
        }
        return sessionRemoved;
    }
    
    
    /**
     * Removes stale sessions whose timeout periods have expired in the DB
     * @return boolean	Whether the removal was successfully completed
     */
    @Override
    public synchronized boolean removeStaleSessions()
    {
        boolean staleSessionsRemoved = false;
        
        // Zero or negative timeout means sessions never expire, so nothing is deleted and false is
        // returned.
        if (sessionTimeoutValue <= 0)
        {
        	// Sessions never time out
        	return staleSessionsRemoved;
        }
        
        Connection conn = getDatabaseConnection();
        if (null != conn)
        {
            PreparedStatement ps = null;
            
            try
            {
            	ps = conn.prepareStatement(QUERY_DELETE_FROM_USERSESSION_STALESESSIONS);
            	ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - sessionTimeoutValue));
            	int i = ps.executeUpdate();
            	LogHelper.debug(logger, "Removed " + i + " stale session(s) from database.");
            	staleSessionsRemoved = true;
            }
            catch (Exception ex)
            {
                LogHelper.error(logger, 23000261);
                LogHelper.printErrorTrace(logger, ex);
            }
            finally
            {
                DBHelper.closeDatabaseObjects(null, ps, conn);
            }
        }
        return staleSessionsRemoved;
    }
    
    
    /**
     * Recreates a HttpSession from the DB entry matching the session token cookie of the HttpServletRequest.
     * 
     * @param HttpServletRequest	The object containing the HTTP Request served for this session.
     * @return HttpSession			The HttpSession corresponding to the sessionID, if available in the Database.
     * @throws SoftBlockException	If the stored session has timed out, it is removed and a SoftBlockException is thrown to ensure that the session evaluates no further.
     */
    private HttpSession getSessionFromDatabase(HttpServletRequest request) throws SoftBlockException
    {
        HttpSession returnSession = null;
        
        // Get database connection
        Connection conn = getDatabaseConnection();
        if (null != conn)
        {
            PreparedStatement ps = null;
            ResultSet rs = null;
            String sessionId = SessionManager.getSessionTokenCookieValue(request);
            boolean removeInvalidSession = false;
            
        	LogHelper.setComponentMDC(sessionId, sessionId);
            
            try
            {
            	// Prepare a DB statement and execute it
            	ps = conn.prepareStatement(QUERY_SELECT_ALL_FROM_USERSESSION);
            	ps.setString(1, sessionId);
            	rs = ps.executeQuery();
            	
            	if (rs.next())
                {
                	// A null LASTUPDATEDTIME would throw a NullPointerException here, which the
                	// SQLException handler does not catch.
                	if (checkRequestValidity(rs.getTimestamp("LASTUPDATEDTIME").getTime()))
                	{
                		returnSession = createSessionUsingResultSet(request, rs);
                		
                		returnSession.setAttribute("VISTAARAUTHTOKEN", sessionId);
                		
                		LogHelper.info(logger, 24000103, sessionId);
                	}
                	else
                	{
                		removeInvalidSession = true;
                	}
                }
            }
            catch (SQLException ex)
            {
                LogHelper.error(logger, 23000258, sessionId);
                LogHelper.printErrorTrace(logger, ex);
            }
            finally
            {
                DBHelper.closeDatabaseObjects(rs, ps, conn);
            }
            
            LogHelper.unsetMDC();
            
            // The removal and the exception happen after the connection is closed, so
            // removeSession gets its own connection.
            if (removeInvalidSession)
            {
            	// Remove the invalid session
            	removeSession(sessionId, false);
            	
        		// Set softblock to prevent chained redirects due to null sessions
            	throw new SoftBlockException(23000164, new Object[0]);
            }
            else
            {
            	// Update the last update time for the session
            	updateSessionLastUpdatedTime(sessionId, System.currentTimeMillis());
            }
        }
        
        return returnSession;
    }
    
    
    /**
     * This method checks if the *old* session is still within its timeout period
     * so that the newly recovered session can be considered valid.
     * This check ensures that user's idle times are also being tracked.
     * Note: If sessionTimeoutValue is zero or less, the request is always valid.
     * 
     * 
     * @param long	sessionLastUpdatedTime, used to check session timeouts
     * @return boolean		The validity of the request, as per the old session
     */
    private boolean checkRequestValidity(long sessionLastUpdatedTime)
    {
    	boolean validRequest = false;
    	
    	// Session does not timeout
    	if (sessionTimeoutValue <= 0)
    	{
    		validRequest = true;
    	}
    	// Old session is still valid
    	if (!validRequest && (System.currentTimeMillis() - sessionLastUpdatedTime)/1000 < (sessionTimeoutValue + sessionValidationInterval)/1000)
    	{
    		validRequest = true;
    	}
    	    	
    	return validRequest;
    }
    
    
    /**
     * This method updates the last update time and server IP address for a particular session
     * 
     * @param sessionId 		The session ID
     * @param timeMillis 		The time in milliseconds to be set as the LASTUPDATEDTIME attribute
     * @return boolean			Indicates if the session was successfully updated in DB
     */
    private boolean updateSessionLastUpdatedTime(String sessionId, long timeMillis)
    {
    	boolean sessionUpdated = false;
    	
	    Connection conn = getDatabaseConnection();
	    if (null != conn)
	    {
	        PreparedStatement ps = null;
	        
            LogHelper.setComponentMDC(sessionId, sessionId);
            
	        try
	        {
	        	// Prepare statement and execute update
	        	ps = conn.prepareStatement(QUERY_UPDATE_USERSESSION_LASTUPDATEDTIME);
	        	
	        	// Set server IP
	            try
	            {
					InetAddress inetAddress = InetAddress.getLocalHost();
					ps.setString(1, inetAddress.getHostAddress());
				}
	            catch (UnknownHostException ex)
	            {
					// If the host address cannot be resolved, an empty string is stored instead of
					// failing the update.
					ps.setString(1, "");
				}
	        	
	        	ps.setTimestamp(2, new Timestamp(timeMillis));
	        	ps.setString(3, sessionId);
	            
	            // Check if the session was found and updated
	            int i = ps.executeUpdate();
	            // Zero rows updated means no row has this id, and callers treat that as the
	            // session no longer existing.
	            if (i == 0)
	            {
	            	LogHelper.error(logger, 23000262, sessionId);
	            	sessionUpdated = false;
	            }
	            else
	            {
	            	LogHelper.debug(logger, "Updated session LASTUPDATEDTIME in database for HTTPSESSIONID: " + sessionId);
	            	sessionUpdated = true;
	            }
	        }
	        catch(Exception ex)
	        {
	            LogHelper.error(logger, 23000259, sessionId);
	            LogHelper.printErrorTrace(logger, ex);
	        }
	        finally
	        {
	            DBHelper.closeDatabaseObjects(null, ps, conn);
	        }
	        
	        LogHelper.unsetMDC();
	    }
	    
		return sessionUpdated;
    }
    
    
	/**
	 * Creates a HttpSession from a ResultSet of a query to the UserSession table. The ResultSet's current row
	 * must contain information for a particular session's user for this method to be called.
	 * 
	 * @param request			The request to be served to the client. This request's session is modified to the one returned by this method, with the user information needed to recreate the session from DB.
	 * @param rs				The ResultSet obtained from the UserSession table
	 * 
	 * @return HttpSession 		The session created from the ResultSet object passed in.
	 */
    private HttpSession createSessionUsingResultSet(HttpServletRequest request, ResultSet rs) throws SQLException
    {
    	// Call to this method will recreate the session that is stored in the DB
        HttpSession newSession = request.getSession(true);

        if (1 == rs.getInt("CLIENTCERTAUTH"))
        {
        	newSession.setAttribute("CLIENT_CERT_AUTH", true);
        }
        if (null != rs.getTimestamp("LOGINTIME"))
        {
        	newSession.setAttribute("LOGINTIME", rs.getTimestamp("LOGINTIME"));
        }
        if (null != rs.getString("CLIENTLOCALE"))
        {
            String[] clientLocaleInfo = rs.getString("CLIENTLOCALE").split("_");
            if (2 == clientLocaleInfo.length)
            {
            	newSession.setAttribute("CLIENTLOCALE", new Locale(clientLocaleInfo[0], clientLocaleInfo[1]));
            }
        }
        // A zero or NULL USERID marks a row saved without user info, so no authenticated
        // attributes are restored.
        if (0 != rs.getLong("USERID"))
        {
            int contextType = rs.getInt("CONTEXTTYPE");
            CONTEXT_TYPE ctype = null;
            // Context type 0 maps to USER_CTX; every other stored value maps to SYSTEM_CTX.
            if(contextType == 0)
            {
                ctype = CONTEXT_TYPE.USER_CTX;
            }
            else
            {
                ctype = CONTEXT_TYPE.SYSTEM_CTX;
            }

            // Create and set userConnectionInfo object
            UserConnectionInfo userConnInfo = new UserConnectionInfo(
            		new GlobalContextWrapper(rs.getInt("SESSIONKEY"), ctype, rs.getInt("USERSESSIONID"), rs.getInt("AUTHENTICATIONID")),
            		rs.getLong("USERID"),
            		rs.getLong("ROLEID"),
            		rs.getString("USERNAME"),
            		rs.getString("ROLENAME"));
            newSession.setAttribute("USER_SESSION_INFO", userConnInfo);
            
        	newSession.setAttribute("USERNAME", rs.getString("USERNAME"));
        	newSession.setAttribute("AUTHENTICATED", "TRUE");
        }
        
        // Set CSRF token
        newSession.setAttribute("CSRFTOKEN", rs.getString("FUTURESTRING"));
        
        return newSession;
    }
    
    
    /**
     * Fetches a SQL Connection for the purpose of accessing the DB.
     * @return Connection
     */
    private Connection getDatabaseConnection()
    {
    	Connection conn;
    	try
        {
	        // Container, co-located and web service deployments take connections from the
	        // container pool; all others go through DBHelper.
	        if (containerFrameworkCompliantComponent)
	        {
	           conn = Helper.getContainer().getActiveConnectionPool().acquire();
	        }
	        else
	        {
	            conn = DBHelper.getInstance().getConnection();
	        }
        }
        catch(Exception ex)
        {
            LogHelper.error(logger, 23000203);
            LogHelper.printErrorTrace(logger, ex);
            // Callers treat a null connection as failure and skip their DB work.
            conn = null;
        }
        return conn;
    }

}
