package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.container.LocalIntBase;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Interface used by {@link LorrerioAppender} to use the object &quot;CentralLogger&quot; locally
 */
public interface CentralLoggerLocalConn extends CentralLoggerIntf,LocalIntBase {
	/** 
	 * {@inheritDoc}
	 */
	void log(LoggingEvent event);
	
	/** 
	 * {@inheritDoc}
	 */
	int getMaxChunkSize();
	
	/**
	 * {@inheritDoc}
	 */
	void log(LoggingEvent[] event);

}
