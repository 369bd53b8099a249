package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.framework.exceptions.SoftBlockException;

import java.sql.Timestamp;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contract for keeping HTTP sessions in a persistent store, so that a request carrying a valid
 * session token cookie can recover its session after the container has lost it.
 */
public interface HttpSessionManagerIntf
{
	/**
	 * This method checks the validity of the session associated with the request passed in.
	 * 
	 * If no session exists in the container but the request carries a session token cookie,
	 * the session is recreated from the DB.
	 * If the session exists and has been validated before:
	 * 		If it has been more than sessionValidationInterval since the session
	 * 		was last validated, the method updates the LASTUPDATEDTIME of the session in the Database.
	 * 		If the session could not be updated in the Database, a SoftBlockException is thrown.
	 *  
	 * @param request			the HttpRequest of the page being loaded
	 * @throws SoftBlockException	If the session cannot be validated against the DB, a SoftBlockException is thrown to ensure that the session evaluates no further.
	 */
	public void validateAndCreateSession(HttpServletRequest request) throws SoftBlockException;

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
	public boolean validateSession(String sessionId, long lastUpdatedTime) throws SoftBlockException;

	/**
	 * Saves an HttpSession in the Database. If additional user information is present in the
	 * session it is also saved in the database.
	 * 
	 * @param HttpServletRequest	The object containing the HTTP Request served to the new session.
	 * @param HttpServletResponse	The object containing the HTTP response served for this session.
	 * @return boolean				Indicates if the session was successfully saved in the DB
	 */
	public boolean saveSession(HttpServletRequest request, HttpServletResponse response);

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
	public boolean saveSession(String sessionId, String CSRFToken, UserConnectionInfo userConnInfo, boolean clientCertAuth, Locale clientLocale, Timestamp loginTime, String clientIP, int sessionTimeout);

	/**
	 * Removes a session having an ID as the one passed in from DB.
	 * 
	 * @param sessionId			HTTPSESSIONID of the session to be removed
	 * @param validateTimeout	Indicates if the session should only be removed once it has timed out
	 * @return boolean			Whether the session was removed
	 */
	public boolean removeSession(String sessionId, boolean validateTimeout);

	/**
	 * Removes stale sessions whose timeout periods have expired in the DB
	 * @return boolean	Whether the removal was successfully completed
	 */
	public boolean removeStaleSessions();
}
