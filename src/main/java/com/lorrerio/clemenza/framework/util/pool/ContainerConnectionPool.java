package com.lorrerio.clemenza.framework.util.pool;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.clemenza.framework.commonobjects.ContainerConnectionDetails;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The <code>ContainerConnectionPool</code> class extends <code>ResourcePool</code> to provide some common
 * functionality which is required for the pool of object that store Clemenza remote references associated 
 * with globalConetext, like <code>UQube</code>, <code>Security Admin</code> etc. These references can be
 * for models or services. This class itself is abstract and sub class should create concrete instances and 
 * implement the required methods.  
 * <br><b><i>NOTE:</i></b> All sub-classes should be reentrant.
 *   
 * @see <code>ResourcePool</code>
 * @see <code>UQube</code>
 */
public abstract class ContainerConnectionPool<T extends RemoteIntBase> extends ResourcePool<T> {
	/**
	 * Mappings are added by subclasses in create and read in destroy; Hashtable keeps them usable
	 * from the cleanup thread and callers.
	 */
	private static final Logger lg = LogHelper.getLogger(ContainerConnectionPool.class);

	/**
	 * Mapping of connection references to connection details. This mapping is required to destroy the connection
	 * references.    
	 */
	protected Map<RemoteIntBase,ContainerConnectionDetails> connectionDetails = new Hashtable<RemoteIntBase,ContainerConnectionDetails>();

	public ContainerConnectionPool(int maxPoolSize) {
		super(maxPoolSize);
	}

	/**
	 * Returns true if the passed ContainerReference is not <i>null</i> and exists. 
	 * @see com.lorrerio.clemenza.framework.util.pool.ResourcePool#validate(java.lang.Object)
	 */
	protected boolean validate(T containerRef) throws LorrerioException {
		// Any remote failure while probing counts as invalid, so the pool destroys the reference
		// instead of handing it out.
		try {
			return(containerRef != null && !containerRef._non_existent());
		}catch(Exception exp) {
			return(false);
		}
	}

	/**
	 * Called by a create that failed: removes the global context it obtained, which destroy never
	 * sees. A failure here is dropped, as the caller gets the create's own failure.
	 */
	protected void removeGlobalContextOfFailedCreate(ContainerConnectionDetails detailsObj) {
		if (detailsObj.globalContext != null) {
			try {
				ContainerHelper.removeGlobalContext(detailsObj.globalContext);
			} catch (LorrerioException ex) {
				// the create's own failure is what counts
			}
		}
	}

	/**
	 * Closes the connection explicitly so that the server-side connection is not left running and also
	 * removes the globalcontext so that the server side global context is also not lost.  
	 * @see com.lorrerio.clemenza.framework.util.pool.ResourcePool#destroy(java.lang.Object)
	 */
	protected void destroy(T containerRef) throws LorrerioException{
		// A reference that was never registered gives null details, and the finally block below
		// then fails inside its own catch and only logs a warning.
		ContainerConnectionDetails detailsObj = connectionDetails.get(containerRef);

		try {
			// This probe is inside the try so an unreachable reference skips closeConnection but
			// still reaches the global context removal.
			containerRef._non_existent();
			detailsObj.remoteContainerIntf.closeConnection(containerRef);			
		}catch(Exception e) {
			LogHelper.printDebugTrace(lg,e);
		}finally {
			// The global context is removed even when closing failed, so server-side contexts are
			// not leaked by dead connections.
			try {
				ContainerHelper.getControlService().removeGlobalContext(detailsObj.globalContext);
			}catch(Exception ex) {
				/*Container connections might have become unreachable, while their globalContexts could still be
				  with the server, so only a warning is logged.*/
				LogHelper.warn(lg,24000045);			
			}
		}
	}
}
