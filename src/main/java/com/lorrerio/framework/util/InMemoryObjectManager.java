/*
 * Keeps two stores: a process-wide repository of named objects, each with an optional removal
 * handler, and a per-thread map held in a ThreadLocal. Keys are recorded in keysInOrder as objects
 * are added, and at JVM shutdown cleanup walks that list backwards. Later registrations are
 * therefore released first, with handlers called synchronously and failures logged. Removing a
 * single key instead runs its handler on a new thread, so the caller does not wait.
 * ConfigObjectHelper stores its per-thread helper in the thread map.
 */
package com.lorrerio.framework.util;

import com.lorrerio.clemenza.framework.util.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;

public class InMemoryObjectManager {

    private static final Map<String, Object> objRepository = Collections.synchronizedMap(new HashMap<String, Object>());
    private static final Map<String, ObjectRemovalNotificationHandler> objRemovalHandlers = Collections.synchronizedMap(new HashMap<String, ObjectRemovalNotificationHandler>());
    private static final Logger lg = LogHelper.getLogger(InMemoryObjectManager.class);
    /**
     * Each thread's map is created on its first put and is never cleared here.
     */
    private static final ThreadLocal<Map<String, Object>> threadLocal = new ThreadLocal<Map<String, Object>>();
    /**
     * Duplicates are allowed: adding a key twice appends it twice, and cleanup visits it twice,
     * finding nothing left on the second pass.
     */
    public static final List<String> keysInOrder = Collections.synchronizedList(new ArrayList<String>());

    static {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                cleanup();
            }
        });
    }

    public interface ObjectRemovalNotificationHandler {

        void cleanup(String key, Object obj);
    }

    public static void putToCurrentThread(String key, Object obj) {
        if (threadLocal.get() == null) {
            threadLocal.set(new HashMap<String, Object>());
        }
        threadLocal.get().put(key, obj);
    }

    public static Object getFromCurrentThread(String key) {
        if (threadLocal.get() != null) {
            return threadLocal.get().get(key);
        } else {
            return null;
        }
    }

    // Releases resources in reverse order of registration
    private static synchronized void cleanup() {
        // For keys added as a, b, c, handlers run for c, then b, then a.
        for (int i = keysInOrder.size() - 1; i > -1; i--) {
            String key = keysInOrder.get(i);
            ObjectRemovalNotificationHandler h = objRemovalHandlers.remove(key);
            LogHelper.debug(lg, "Removing resource with key '" + key + "'");
            Object obj = objRepository.remove(key);

            if (h != null) {
                // A failing handler is logged and the loop continues with the remaining keys.
                try {
                    h.cleanup(key, obj);
                } catch (Throwable t) {
                    LogLog.warn("Problem in cleaning object '" + obj + "' with key '" + key + "'. Exception is " + t);
                }
            }
            LogHelper.debug(lg, "Done removing resource with key '" + key + "'");
        }
        keysInOrder.clear();
    }

    /**
     * Drops the key from both maps but not from keysInOrder; removeObject also removes it there.
     */
    private static void removeResource(String key, boolean callHandler) {
        Object obj = objRepository.remove(key);
        ObjectRemovalNotificationHandler h = objRemovalHandlers.remove(key);
        if (callHandler) {
            notifyRemoval(key, obj, h);
        }
    }

    public static synchronized Object getObject(String key) {
        return objRepository.get(key);
    }

    /**
     * Reusing a key overwrites the object and handler without calling the old handler.
     */
    public static synchronized void addObjectToRepository(String key, Object obj, InMemoryObjectManager.ObjectRemovalNotificationHandler h) {
        keysInOrder.add(key);
        objRemovalHandlers.put(key, h);
        objRepository.put(key, obj);
    }

    /**
     * This is an instance method, unlike the rest; List.remove(Object) drops only the first
     * occurrence of the key.
     */
    public synchronized void removeObject(String key, boolean callHandler) {
        removeResource(key, callHandler);
        keysInOrder.remove(key);
    }

    /**
     * Does nothing without a handler. The non-daemon thread keeps the JVM running until the
     * handler returns, and the handler sees an empty per-thread map on that thread.
     */
    private static void notifyRemoval(final String key, final Object obj, final ObjectRemovalNotificationHandler remHandler) {
        if (remHandler != null) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    LogHelper.debug(lg, "Thread Group = " + getThreadGroup());
                    LogHelper.debug(lg, "isDaemon = " + isDaemon());
                    remHandler.cleanup(key, obj);
                }
            };
            t.setDaemon(false);
            t.start();
        }
    }

    /**
     * Registers three objects and removes them in reverse order through removeResource, leaving
     * their keys in keysInOrder. The handlers for test3 and test1 run on separate threads at the
     * same time, each storing "I" in its own thread map, so each logs its own value. test2 has no
     * handler, so nothing runs for it.
     */
    public static void main(String[] args) throws InterruptedException {
        InMemoryObjectManager.addObjectToRepository("test1", "TestObj1", new ObjectRemovalNotificationHandler() {
            @Override
            public void cleanup(String key, Object obj) {
                try {
                    InMemoryObjectManager.putToCurrentThread("I", "I am " + obj);
                    Thread.sleep(3000);
                    LogHelper.debug(lg, "In cleanup of resource with key '" + key + "'");
                    LogHelper.debug(lg, "Middle With key '" + key + "' " + InMemoryObjectManager.getFromCurrentThread("I"));
                    Thread.sleep(3000);
                    LogHelper.debug(lg, "End With key '" + key + "' " + InMemoryObjectManager.getFromCurrentThread("I"));
                } catch (InterruptedException ex) {
                    LogHelper.printErrorTrace(lg, ex);
                }

            }
        });
        InMemoryObjectManager.addObjectToRepository("test2", "TestObj2", null);
        InMemoryObjectManager.addObjectToRepository("test3", "TestObj3", new ObjectRemovalNotificationHandler() {
            @Override
            public void cleanup(String key, Object obj) {
                try {
                    InMemoryObjectManager.putToCurrentThread("I", "I am " + obj);
                    Thread.sleep(3000);
                    LogHelper.debug(lg, "In cleanup of resource with key '" + key + "'");
                    LogHelper.debug(lg, "Middle With key '" + key + "' " + InMemoryObjectManager.getFromCurrentThread("I"));
                    Thread.sleep(3000);
                    LogHelper.debug(lg, "End With key '" + key + "' " + InMemoryObjectManager.getFromCurrentThread("I"));
                } catch (InterruptedException ex) {
                    LogHelper.printErrorTrace(lg, ex);
                }

            }
        });
        removeResource("test3", true);
        removeResource("test2", true);
        removeResource("test1", true);
    }
}
