/*
 * Callback pair that receives a ContextEvent when a context is entered and when it is exited.
 */
package com.lorrerio.clemenza.framework.container;

public interface ContextEventListener {
	public void contextEntered(ContextEvent event);
	
	public void contextExited(ContextEvent event);
}
