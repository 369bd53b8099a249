/*
 * Runs two one-shot Swing timers for a session through one shared instance: a warning timer that
 * fires sessionWarn minutes before a given timeout, and a session timer that calls the timeout
 * listener. Set both listeners before starting any timer, because each timer keeps the listener it
 * was created with. After a warning, the session timer is restarted for whatever is left of the
 * warning window.
 */
package com.lorrerio.clemenza.framework.util;

import java.awt.event.ActionListener;

import javax.swing.Timer;

public class SessionTimerHelper {

	private javax.swing.Timer sessionTimer;
	private javax.swing.Timer warningTimer;
	private int sessionWarn = 2;
	ActionListener action_Warn = null;
	ActionListener action_Timeout = null;

	private SessionTimerHelper(){
		
	}

	private static class SingletonHolder { 
		public static final SessionTimerHelper INSTANCE =  new SessionTimerHelper();
	}

	public static SessionTimerHelper getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * sessionTimeout is in seconds: with 1800 and sessionWarn 2, the delay is (1800-120)*1000 =
	 * 1,680,000 ms.
	 */
	public void createWarnTimer(int sessionTimeout) {
		warningTimer = startTimer((sessionTimeout-(sessionWarn*60)) * 1000, action_Warn);
	}

	public void setSessionWarn(int sessionWarn) {
		this.sessionWarn = sessionWarn;
	}

	public int getSessionWarn(){
		return this.sessionWarn;
	}

	public void setAction_Timeout(ActionListener action_Timeout){
		this.action_Timeout = action_Timeout;
	}

	public void setAction_Warn(ActionListener action_Warn) {
		this.action_Warn = action_Warn;
	}

	public void resetTimers() {
		if(sessionTimer != null) {
			stopTimer(sessionTimer);
			sessionTimer = null;
		}
		if(warningTimer != null) {
			stopTimer(warningTimer);
			warningTimer=null;
		}
	}

	public void startSessionTimeoutTimer() {
		if(sessionTimer!=null){
			stopTimer(sessionTimer);
		}
		sessionTimer=startTimer(sessionWarn*60*1000, action_Timeout);
	}

	public void stopWarnTimerAndResetSessionTimeoutTimer(long currentTimeInMillis) {		
		stopTimer(warningTimer);
		warningTimer = null;
		long currentTimeInMillisNow = System.currentTimeMillis();

		// This is the time left of the warning window. With sessionWarn 2 and 30,000 ms elapsed
		// since currentTimeInMillis, diff is 120,000-30,000 = 90,000 ms. The session timer is
		// replaced only when diff is above 1 and fits an int.
		long diff= ((SessionTimerHelper.getInstance().getSessionWarn()*60*1000)-(currentTimeInMillisNow-currentTimeInMillis));
		if((diff>1)&&(diff<=Integer.MAX_VALUE)){
			stopTimer(sessionTimer);
			sessionTimer=startTimer((int)diff, action_Timeout);
		}
	}

	public javax.swing.Timer startTimer(int delay, ActionListener action) {
		javax.swing.Timer timer = new javax.swing.Timer(delay, action);
		timer.setRepeats(false);
		timer.start();
		return timer;
	}

	public void stopTimer(javax.swing.Timer timer) {
		if(timer != null) {
			timer.stop();
		}
	}
}
