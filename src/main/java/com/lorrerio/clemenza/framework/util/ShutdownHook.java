package com.lorrerio.clemenza.framework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * This singleton class is the recommended for the cleanup activities which to be done before we call system exit.
 * This class can be used to add hooks like calling destroy() methods of the singleton instances.
 * This class is a wrapper over the Shutdown hook mechanism.
 **/
public class ShutdownHook {
	private List<Thread> unorderedList = new ArrayList<Thread>();
	private List<Thread> orderedList = new ArrayList<Thread>();
	private static ShutdownHook objSingleInstance = null;
	private boolean isClenaupInProgress = false;

	private ShutdownHook() {
		this(true);
	}

	/**
	 * Passing false builds the singleton without registering a JVM hook, so cleanUp runs only when
	 * called directly.
	 */
	private ShutdownHook(boolean isAttachHook) {
		if (isAttachHook) {
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					ShutdownHook.this.cleanUp();
				}
			});
		}
	}

	/**
	 * Whichever getInstance overload runs first decides whether the hook is attached; later calls
	 * return the same instance regardless of the flag.
	 */
	public static synchronized ShutdownHook getInstance() {
		if (objSingleInstance == null) {
			objSingleInstance = new ShutdownHook();
			return objSingleInstance;
		} else {
			return objSingleInstance;
		}
	}

	public static synchronized ShutdownHook getInstance(boolean isAttachHook) {
		if (objSingleInstance == null) {
			objSingleInstance = new ShutdownHook(isAttachHook);
			return objSingleInstance;
		} else {
			return objSingleInstance;
		}
	}

	public synchronized void addOrderedCleanup(Thread objThread) {
		orderedList.add(objThread);
	}

	public synchronized void addUnorderedCleanup(Thread objThread) {
		unorderedList.add(objThread);
	}

	/**
	 * The flag makes cleanUp run at most once, even if called directly and again from the JVM
	 * hook.
	 */
	public synchronized void cleanUp() {
		if (isClenaupInProgress) {
			return;
		} else {
			isClenaupInProgress = true;
		}

		int i = 0;
		// Unordered cleanups are started as separate threads and not joined, so they may still be
		// running when the ordered ones begin.
		for (i = unorderedList.size() - 1; i >= 0; i--) {
			unorderedList.get(i).start();
		}

		// Ordered cleanups run on the calling thread in reverse order of registration, the last
		// added running first.
		for (i = orderedList.size() - 1; i >= 0; i--) {
			orderedList.get(i).run();
		}
	}
}
