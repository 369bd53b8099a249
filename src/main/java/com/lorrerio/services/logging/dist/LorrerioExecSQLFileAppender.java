package com.lorrerio.services.logging.dist;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
* This class is used to configure appender to write to the file given by the
* outputfilename system property
*/
public class LorrerioExecSQLFileAppender extends RollingFileAppender
{

	private String fileName;
	/**
	 * Constructor.
	 * 
	 */
	public LorrerioExecSQLFileAppender()
	{
		super();
		LogLog.setInternalDebugging(true);
		// The path comes only from the outputfilename system property; if it is unset, setFile
		// receives null.
		fileName =  System.getProperty("outputfilename");
		LogLog.debug("Log file is created at "+fileName);
		// Internal debugging is on during this call, so LogLog output from opening the file is
		// shown.
		setFile(fileName);
		LogLog.setInternalDebugging(false);
	}
	
	/** 
	 * Sets the file where the log messages go.
	 * 
	 * @param file Name of the file where the log messages go
	 */
	public void setFile(String file)
	{
		super.setFile(file);
	}

}
