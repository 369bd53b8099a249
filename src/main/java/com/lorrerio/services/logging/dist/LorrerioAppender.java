package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.services.logging.server.CentralLogger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

public class LorrerioAppender extends AppenderSkeleton 
{
	
	/**
	 * Volatile so append can read it without holding the lock; connect writes it while
	 * synchronized.
	 */
	private volatile CentralLoggerIntf centralLoggerCon;
	
	/**
	 * If true the information about the call site , filename, linenumber, classname and methodname, are sent to the remote central logger
	 * during logging
	 */
		private boolean locationInfo;
		
	/**
	* The LorrerioAppender does periodic attempt to connect to the remote central logger
	*/
		private int reconnectionDelay = 10;
	
		 /**
		  * The time when the last connection retry to the remote central logger took place
		  */
		private long lastTry = 0;
	
		
	/**
	 * Obtains the connection to the central logger if it is not yet connected.
	 * The connection is acquired lazily on the first append.
	 * 
	 */
	
	private synchronized void connect()
	{
		try
		{
			// Checked again under the lock, so concurrent callers make only one connection
			// attempt.
			if (centralLoggerCon == null) {
				centralLoggerCon = getCentralLoggerConnection();
				LogLog.debug( "LorrerioAppender:Lorrerio Appender got connection "+centralLoggerCon);
			}
        }
        catch (Throwable e) {
            LogLog.warn( "LorrerioAppender:Unable to get connection to remote logging service!"+e);
        }

	}

	/**
	 * Main worker function. This function is responsible for appending the log information
	 * to the CentralLogger server.
	 * 
	 */
	
	public void append(LoggingEvent event) 
	{
		if (event == null) 
		{
	            return;
	     }
		 // With no connection, the event is dropped unless the reconnection delay has passed and a
		 // new attempt succeeds.
		 if (centralLoggerCon == null) 
		 {
			fireConnector();
			if (centralLoggerCon == null) 
	                return;
		 } 
	        
		 // The call is made for its side effect: location data is captured now, on the logging
		 // thread, before the event is handed off.
		 if (locationInfo) 
			 event.getLocationInformation();
	     
		 // Copies the MDC into the event so the values survive after the thread's MDC changes.
		 event.getMDCCopy(); 
	        
	     try 
	     { 		
	         centralLoggerCon.log(event); 
	     }
	     catch (Exception e) {
	         e.printStackTrace();
	         LogHelper.verifyMDC(event);
	         // Clears the connection so a later event reconnects once the reconnection delay has passed.
	         if(centralLoggerCon != null) {
	        	 LogLog.warn( "LorrerioAppender:Unable to log to remote logging service!"+e);
	        	 centralLoggerCon = null;
	         }
	     }	

	}
	
	/**
	 * Ensure that the connection to the remote logging service is closed
	 * 
	 */
	public void close() 
	{
		// Marked closed before shutdown, so this appender takes no further events even when
		// shutdown fails.
		this.closed = true;
		LogHelper.unsetMDC();
		try
		{
			CentralLogger.getLogger().shutdown();
			centralLoggerCon = null;
		}
		catch (Exception e) 
		{
			LogLog.warn( "LorrerioAppender:Unable to close cenral logger connection:"+e,e);
		}
	}

	
	
	/**
	 * This appender does not use a layout
	 * 
	 */
	public boolean requiresLayout() 
	{
		return false;
	}
	
	
	/**
	 * Provide additional location information.
	 * @param locationInfo
	 * 
	 */
	public void setLocationInfo(boolean locationInfo)
	{
		this.locationInfo = locationInfo;
	}

	/**
	 * Get the local location information
	 * @return true if local location information is present else false
	 * 
	 */
	public boolean getLocationInfo() 
	{
		return locationInfo;
	}
	
	
	/**
	 * Provide delay values for periodically trying to make a connection to the
	 * remote central logger. Values that are not positive are ignored.
	 *  
	 * @param delay
	 * 
	 */
	public void setReconnectionDelay(int delay) {
	    if (delay > 0) 
	    	this.reconnectionDelay = delay;
	      
	}
	
	
	
	/**
	 * Get the reconnection delay needed while accessing the remote logger object. This
	 * parameter will  be valid even while using Log4j xml configuration data
	 *  
	 * @return the reconenction delay
	 * 
	 */
	public int getReconnectionDelay()
	{
		return reconnectionDelay;
	}
	
	/**
	    * Tries to connect to the CentralLogger if the reconnection delay has
	    * passed since the last try
	    *
	    */
	    private void fireConnector() {
	    long timeDiff = System.currentTimeMillis() - lastTry;
	    // With the default delay of 10, a retry happens at most once every 10000 ms.
	    if(timeDiff > reconnectionDelay*1000L) {
	        lastTry = System.currentTimeMillis();
	        connect();
	    }
	}
    


	@Override
	public void setThreshold(Priority threshold) {
		// Requests above ERROR are capped at ERROR, so the remote logger still receives ERROR
		// events.
		if(threshold.toInt() > Level.ERROR_INT) {
			LogLog.warn( "LorrerioAppender:Setting pririty for remote appender above error level is not allowed, setting it to error level!");
			super.setThreshold(Level.ERROR);
		} else {
			super.setThreshold(threshold);
		}
	}
	
	public CentralLoggerIntf getCentralLoggerConnection() throws Exception
	{
		return CentralLogger.getLogger();
	}
}
