package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.util.LogHelper;

import org.apache.log4j.EnhancedPatternLayout;

/**
* This class provides default layout for the logs written into local log file,
* that is the logs which are written without passing through Central Logger Server
*/
public class LorrerioDefaultLogLayout extends EnhancedPatternLayout {
	private boolean printTrace;

	// Default conversion pattern: the message followed by a line separator
	private static final String LORRERIO_Default_Layout = "%m%n";

	/**
	 * The constructor for the LorrerioDefaultLogLayout Class
	 * 
	 */
	public LorrerioDefaultLogLayout() {
		// The base pattern prints only the message and a line separator, after the time-zone
		// conversion.
		super(LogHelper.getConvertedPatternForTimeZone(LORRERIO_Default_Layout,""));
		printTrace = false;
	}

	public boolean ignoresThrowable() {
		// printTrace defaults to false, and this returns it unchanged, so the layout tells log4j
		// it handles throwables unless printTrace is set true.
		return printTrace;
	}

	public boolean isPrintTrace() {
		return printTrace;
	}

	public void setPrintTrace(boolean printTrace) {
		this.printTrace = printTrace;
	}

	

	/**
	 * Converts the pattern for the time zone before setting it.
	 */
	public void setConversionPattern(String conversionPattern)
	{
		super.setConversionPattern(LogHelper.getConvertedPatternForTimeZone(conversionPattern,""));
	}
}
