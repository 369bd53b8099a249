package com.lorrerio.clemenza.framework.util;

/**
 * This class is just used for getting/removing/setting an inheritable thread local string value
 * 
 */
public class ThreadLocalHelper {
	
	/**
	 * Child threads receive the parent's value when they are created; later changes in either
	 * thread are not shared.
	 */
	private static ThreadLocal<String> threadLocalObj = new InheritableThreadLocal<>();
	
	public static void setThreadLocalObj (String value) {
		threadLocalObj.set(value);
	}
	public static String getThreadLocalObj () {
		return threadLocalObj.get();
	}
	
	public static void removeThreadLocalObj () {
		threadLocalObj.remove();
	}

}
