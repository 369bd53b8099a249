package com.lorrerio.clemenza.framework.util.web;

import com.lorrerio.clemenza.framework.util.LogHelper;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/**
 * Listens for destroyed HTTP sessions, removes the stored session and logs
 * the user out when the session was not ended by an explicit logout.
 */
public class WebSessionListener implements HttpSessionListener
{

    /** The loggger. */
    private Logger loggger = null;

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpSessionListener
     * #sessionCreated(javax.servlet.http.HttpSessionEvent)
     */
    @Override 
    public void sessionCreated(HttpSessionEvent hse)
    {
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpSessionListener
     * #sessionDestroyed(javax.servlet.http.HttpSessionEvent)
     */
    @Override 
    public void sessionDestroyed(HttpSessionEvent hse)
    {
        HttpSession session = hse.getSession();
        boolean validateTimeout = true;
        // The USER_LOGGED_OUT attribute marks an explicit logout; then removal is told the session
        // did not time out and no logout is repeated here.
        if(null != session.getAttribute("USER_LOGGED_OUT")){
        	validateTimeout = false;
        }
        boolean sessionRemoved = SessionManager.getInstance().removeSession((String) session.getAttribute("VISTAARAUTHTOKEN"),
                validateTimeout);
        // removeSession returns false when sessions are not database-managed, so in those
        // components no logout happens here.
        if(validateTimeout && sessionRemoved){
        	// Logout errors are caught and logged so they do not propagate into the container's
        	// session destruction.
        	try{
           		RESTHelper.logout(session);
        	}catch(Exception ex){
        		// The logger is created only on the first failure.
        		if (null == loggger){
                    loggger = LogHelper.getLogger(WebSessionListener.class);
        		}
        		LogHelper.printErrorTrace(loggger, ex);
        	}
        }
    }
}
