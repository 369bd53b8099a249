/*
 * Serializable per-session record of identifying values and a locale, plus the ActiveContext
 * currently running under it. ContextEnv sets that link when a request enters and clears it in
 * resetEnv. A non-null link is what marks the context as busy.
 */
package com.lorrerio.clemenza.framework.concurrency;

import com.lorrerio.Framework.CONTEXT_TYPE;

import java.io.Serializable;

public class GlobalContextWrapper implements Serializable {
	private long m_lGlobalContextID = 0;
	private ActiveContext m_activeContext = null;
	public int sessionKey;
	public CONTEXT_TYPE ctxType;
	public int userSessionId;
	public int authenticationId;
	private String locale;

	public void setLocale( String p_locale  )
	{
		locale =  p_locale;
	}
	
	public String getLocale()
	{
		return locale;
	}
	
	public GlobalContextWrapper() {

	}

	public GlobalContextWrapper(int sKey, CONTEXT_TYPE cType, int uId,
			int authId) {
		sessionKey = sKey;
		ctxType = cType;
		userSessionId = uId;
		authenticationId = authId;
	}

	public int getAuthenticationId() {
		return authenticationId;
	}

	/**
	 * ctxType stays null under the no-arg and id-only constructors, so calling this on such an
	 * object throws NullPointerException.
	 */
	public int getCtxType() {
		return ctxType.value();
	}

	public int getSessionKey() {
		return sessionKey;
	}

	public int getUserSessionId() {
		return userSessionId;
	}

	public GlobalContextWrapper(long ctxID) {
		m_lGlobalContextID = ctxID;

	}

	public long getGlobalCtxID() {
		return m_lGlobalContextID;
	}

	public boolean isAnyContextActive() {
		return (m_activeContext != null);
	}

	public void setCurrentActiveCtx(ActiveContext actCtx) {
		m_activeContext = actCtx;
	}

	public void resetActiveContext() {
		m_activeContext = null;
	}

}
