/*
 * While a configuration flag is on, this servlet filter logs out every HTTP request and answers it
 * with a localized failure message instead of passing it down the chain. init reads a refresh
 * interval in seconds and starts a background thread that loops forever, polling
 * SoftBlockHelper.getConfiguration for the entry named by softBlockPropertyName. When the polled
 * value changes, the thread stores it in blockRequestFlag and loads or clears SoftBlockHelper's
 * alert message cache. Request threads read blockRequestFlag in doFilter, so that field is shared
 * state between the poller and the request threads. The message text is chosen from the client's
 * Accept-Language header.
 */
package com.lorrerio.clemenza.framework.util.web.filter;

import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.DBHelper;
import com.lorrerio.clemenza.framework.util.I18NHelper;
import com.lorrerio.clemenza.framework.util.LocaleHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.SoftBlockHelper;
import com.lorrerio.clemenza.framework.util.LorrerioJSONHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.SoftBlockException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SoftBlockFilter implements Filter 
{
	/**
	 * Static but assigned in the constructor, so every instance shares one logger and each new
	 * instance reassigns it.
	 */
	private static Logger logger = null;
	
	/**
	 * Milliseconds the poller sleeps between checks; it starts at one minute and init replaces it
	 * when REFRESH_INTERVAL parses.
	 */
	private int refreshInterval = 1000 * 60;
	
	/**
	 * Name of the configuration entry passed to SoftBlockHelper.getConfiguration on each poll.
	 */
	private String softBlockPropertyName = "BLOCK_USERS";
	
	/**
	 * True while blocking is active; the poller thread writes it and doFilter reads it.
	 */
	private boolean blockRequestFlag = false;
	
	public SoftBlockFilter()
	{
		logger = LogHelper.getLogger(SoftBlockFilter.class.getName());
	}

	protected String getSoftBlockPropertyName() 
	{
		return softBlockPropertyName;
	}

	protected void setSoftBlockPropertyName(String softBlockPropertyName) 
	{
		this.softBlockPropertyName = softBlockPropertyName;
	}

	protected int getRefreshInterval() 
	{
		return refreshInterval;
	}

	protected void setRefreshInterval(int refreshInterval) 
	{
		this.refreshInterval = refreshInterval;
	}

	protected boolean isBlockRequestFlag() 
	{
		return blockRequestFlag;
	}

	protected void setBlockRequestFlag(boolean blockRequestFlag) 
	{
		this.blockRequestFlag = blockRequestFlag;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig fc) throws ServletException 
	{
		try
		{
			// REFRESH_INTERVAL is given in seconds, so "30" becomes 30000 ms. A missing or
			// non-numeric value throws, is logged, and leaves the previous interval in place.
			// Products above Integer.MAX_VALUE wrap around, as int multiplication does.
			refreshInterval = 1000 * 
					Integer.parseInt(PropertyReader.getPropertyValue("", "REFRESH_INTERVAL"));
		}
		catch(Exception ex)
		{
			LogHelper.error(logger, 23000111, "REFRESH_INTERVAL");
			LogHelper.printErrorTrace(logger, ex);
		}
		
		// The loop has no exit condition and checks first, then sleeps, so the flag is read as
		// soon as the thread starts; destroy does not stop it.
		new Thread()
		{
			@Override
			public void run()
			{
				while(true)
				{
					updateBlockRequestFlag();
					try
					{
						// Exceptions from sleep, interruption included, are swallowed and polling
						// simply continues.
						Thread.sleep(refreshInterval);
					}
					catch(Exception ex)
					{
						// ignore.
					}
				}
			}
			
		}.start();
	}
	
	/**
	 * Acts only on a change: it compares the configured value with the current flag, logs the
	 * transition, stores the new value and then refreshes the cache. A UserException leaves the
	 * flag unchanged.
	 */
	protected void updateBlockRequestFlag()
	{
		try
		{
			boolean configuredValue = 
				SoftBlockHelper.getConfiguration(softBlockPropertyName);
			if(blockRequestFlag != configuredValue)
			{
				// log the change..
				LogHelper.info(logger, 24000075, softBlockPropertyName, 
						blockRequestFlag, configuredValue);
				
				// The flag is set before the cache is touched, so blocking starts even when
				// loading the cache fails; blocked requests then retry the load through
				// getSoftBlockResponseMessage.
				blockRequestFlag = configuredValue;
				
				updateAlertInformationCache(configuredValue);
			}
		}
		catch(UserException ex)
		{
			LogHelper.error(logger, 23000234, softBlockPropertyName, blockRequestFlag);
			LogHelper.printErrorTrace(logger, ex);
		}
	}
	
	/**
	 * Activation loads alert data from the database only while SoftBlockHelper reports it as not
	 * yet loaded, and deactivation clears it. Activation with the cache already loaded does
	 * nothing.
	 */
	protected void updateAlertInformationCache(boolean softBlockActivated)
	{
		// If soft-block is activated, call the update cache method.
		if(softBlockActivated && !SoftBlockHelper.isAlertInfoUpdated())
		{
			Connection conn = null;
			try
			{
				// A failed acquire is logged and leaves conn null, so no update is attempted on
				// this call.
				conn = getDatabaseConnection();
			}
			catch(Exception ex)
			{
				LogHelper.error(logger, 23000203);
				LogHelper.printErrorTrace(logger, ex);
			}
			
			if(null != conn)
			{
				SoftBlockHelper.updateAlertInformation(conn);
				releaseDatabaseConnection(conn);
			}
		}
		else if(!softBlockActivated)
		{
			// if soft-block is deactivated, then clear the message cache.
			SoftBlockHelper.clearAlertInformation();
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, 
	 * 			javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException
	{
		// Non-HTTP requests pass through even while blocking. A blocked request never reaches
		// filterChain, so later filters and the target are skipped.
		if(blockRequestFlag && request instanceof HttpServletRequest 
				&& response instanceof HttpServletResponse)
		{
			// getSession(false) avoids creating a session just to invalidate it.
			performLogoutOperation((HttpServletRequest)request);
			sendSoftBlockResponse((HttpServletRequest)request, (HttpServletResponse)response);
		}
		else
		{
			// continue processing of the request in the filter chain.
			filterChain.doFilter(request, response);
		}
	}
	
	protected void performLogoutOperation(HttpServletRequest httpServletRequest)
	{
		HttpSession session = httpServletRequest.getSession(false);
		if(null != session)
		{
			session.invalidate();
		}
	}
	
	protected void sendSoftBlockResponse(HttpServletRequest httpServletRequest, 
			HttpServletResponse httpServletResponse) throws IOException, ServletException
	{
		String softBlockMessage = getSoftBlockResponseMessage(httpServletRequest);
		
		// The body is a JSON map with the keys status ("failed") and response (the message). When
		// serialization yields null, the bare message is sent instead.
		String softBlockJSONResponse = getJSONResponseString("failed", 
				softBlockMessage);
		if(null == softBlockJSONResponse)
		{
			// if the response object could not be generated, send the string message.
			softBlockJSONResponse = softBlockMessage;
		}
		
		sendHTTPResponse(httpServletResponse, softBlockJSONResponse);
	}
	
	protected void sendHTTPResponse(HttpServletResponse httpServletResponse, 
			String responseMessage) throws IOException
	{
		// The block is reported with status 200, so clients can only detect it from the body's
		// status field.
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
		httpServletResponse.setContentType("text/plain");
		httpServletResponse.setCharacterEncoding("UTF-8");
		
		ServletOutputStream os = httpServletResponse.getOutputStream();
		os.println(responseMessage);
		os.close();
		os.flush();
	}
	
	/**
	 * Writes obj with Java serialization; writeObject throws NotSerializableException unless obj
	 * is Serializable. The stream is flushed but not closed.
	 */
	protected void sendObjectResponse(HttpServletResponse httpServletResponse, Object obj) 
			throws IOException
	{
		httpServletResponse.setContentType("application/octet-stream");
		ObjectOutputStream out = new ObjectOutputStream(httpServletResponse.getOutputStream());
		out.writeObject(obj);
		out.flush();
	}
	
	/**
	 * If the cache is still empty, it tries to load it first so the message can come from the
	 * database.
	 */
	protected String getSoftBlockResponseMessage(HttpServletRequest httpServletRequest)
	{
		Locale clientLocale = getClientLocale(httpServletRequest);
		
		if(!SoftBlockHelper.isAlertInfoUpdated())
		{
			updateAlertInformationCache(true);
		}
		
		return SoftBlockHelper.getDisplayMessage(clientLocale);
	}	
	
	protected SoftBlockException getSoftBlockResponseException()
	{
		if(!SoftBlockHelper.isAlertInfoUpdated())
		{
			updateAlertInformationCache(true);
		}
		
		return SoftBlockHelper.getDisplayException();
	}	
	
	protected Locale getClientLocale(HttpServletRequest httpServletRequest) 
	{
		return I18NHelper.getInstance().
				getClientLocale(httpServletRequest.getHeader("Accept-Language"));
	}

	/**
	 * A null locale is ignored, so any locale already set stays in place.
	 */
	protected void setClientLocale(String locale) 
	{
		if (null != locale) 
		{
			LocaleHelper.setLocale(locale);
		}
	}

	protected void removeClientLocale() 
	{
		LocaleHelper.removeLocale();
	}
	
	protected Connection getDatabaseConnection() throws LorrerioException, SQLException
	{
		// The connection is borrowed from the container's active pool and must be handed back
		// through releaseDatabaseConnection.
		return Helper.getContainer().getActiveConnectionPool().acquire();
	}
	
	protected void releaseDatabaseConnection(Connection conn)
	{
		DBHelper.closeConnection(conn);
	}
	
	/**
	 * Returns null when LorrerioJSONHelper throws BadInputParamException; callers fall back to
	 * plain text.
	 */
	protected String getJSONResponseString(String status, String message)
	{
		String jsonString = null;
		HashMap<String, String> responseMap = new HashMap<String, String>();
		responseMap.put("status", status);
		responseMap.put("response", message);
		
		try 
		{
			jsonString = LorrerioJSONHelper.getInstance().writeObjectToString(responseMap);
		}
		catch (BadInputParamException ex) 
		{
			LogHelper.printErrorTrace(logger, ex);
		}
		
		return jsonString;
	}
	
	@Override
	public void destroy()
	{
	}
}
