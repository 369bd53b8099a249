/*
 * Binds the calling thread's ActiveContext to the session's GlobalContextWrapper when a connection
 * request starts, and refuses a second request on a context that is already bound. The check and
 * the binding both run while holding the single EnvMutex instance. resetEnv clears the binding
 * under that same mutex so that a later request can enter.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.clemenza.framework.container.ConnectionBaseIntf;
import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

public class ContextEnv {
	private static ThreadLocal m_tlsActiveCtx = new ThreadLocal();
	
	private static long m_lActiveCtxID = 0;
	private GlobalContextWrapper m_globalCtx = null;
	private EnvMutex m_mutex = null;
	
	public ContextEnv(ConnectionBaseIntf con)
			throws ResourceNotAvailableException, UserException {
		
		m_mutex = EnvMutex.getMutex();
		synchronized (m_mutex) {
			SessionIntf session = con.getSession();
			m_globalCtx = session.getContext();

			// A second request on a session whose context is already bound is rejected here, not
			// queued.
			if (m_globalCtx.isAnyContextActive()) {
				throw new ResourceNotAvailableException(
					"Multiple requests under one context are not allowed simultaneously",
						23000095, new Object[0]);
			}

			if (m_tlsActiveCtx.get() == null) {
				m_tlsActiveCtx.set(new ActiveContext(m_lActiveCtxID++));
			}
			m_globalCtx.setCurrentActiveCtx((ActiveContext) m_tlsActiveCtx.get());
		}
	}

	public void resetEnv() {
		synchronized (m_mutex) {
			m_globalCtx.resetActiveContext();
		}
	}
	
}
