/*
 * Polls the BLOCK_TIMERS soft-block setting in a background thread and, when its value flips,
 * tells every registered ScriptExecutionController to stop (setting became true) or start (setting
 * became false). Callers reach the single instance through getInstance, register controllers, then
 * call startThread so run begins polling every refreshInterval milliseconds. The last value seen
 * stays in blockTimersFlag, which isBlockTimersEnabled reports.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.UserException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This Singleton Thread checks whether the BLOCK_TIMERS parameter has changed or not at regular intervals. If it has,
 * then starts / stops all registered (using addScriptExecutionController()) controllers by invoking
 * startScriptExecution() / stopScriptExecution() methods.
 */
public class BlockTimersThread implements Runnable {
    private static Logger logger = null;
    private Thread thread = null;
    /**
     * Default poll period of 60 seconds, kept when REFRESH_INTERVAL cannot be read or parsed.
     */
    private int refreshInterval = 60 * 1000;
    private final String softBlockPropertyName = "BLOCK_TIMERS";
    /**
     * Starts false, so a first poll returning false triggers nothing, while a first poll returning
     * true stops every controller.
     */
    private boolean blockTimersFlag = false;
    private List<ScriptExecutionController> scriptExecutionControllers = new ArrayList<ScriptExecutionController>();

    private BlockTimersThread() {
        logger = LogHelper.getLogger(BlockTimersThread.class);
        thread = new Thread(this);
        try {
            // REFRESH_INTERVAL is given in seconds; a value of 30 yields 30000 ms.
            refreshInterval = Integer.parseInt(PropertyReader.getPropertyValue("", "REFRESH_INTERVAL")) * 1000;
        } catch (Exception ex) {
            LogHelper.error(logger, 23000111, "REFRESH_INTERVAL");
            LogHelper.printErrorTrace(logger, ex);
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization runs that construction once.
     */
    private static class SingletonHolder {
        public static final BlockTimersThread instance = new BlockTimersThread();
    }

    public static BlockTimersThread getInstance() {
        return SingletonHolder.instance;
    }

    public synchronized void startThread() {
        if (!thread.isAlive() || thread.isInterrupted()) {
            thread.start();
        }
    }

    public synchronized void stopThread() {
        if (null != thread && !(thread.isInterrupted())) {
            thread.interrupt();
        }
    }

    public void addScriptExecutionController(ScriptExecutionController c) {
        scriptExecutionControllers.add(c);
    }

    public void removeScriptExecutionController(ScriptExecutionController e) {
        scriptExecutionControllers.remove(e);
    }

    @Override
    public void run() {
        while (true) {
            try {
                boolean configuredValue = SoftBlockHelper.getConfiguration(softBlockPropertyName);
                if (blockTimersFlag != configuredValue) {
                    LogHelper.info(logger, 24000075, softBlockPropertyName, blockTimersFlag, configuredValue);
                    blockTimersFlag = configuredValue;
                    // Controllers run while blocking is off, so the value is inverted: false to
                    // true calls stopScriptExecution on each controller, and true to false calls
                    // startScriptExecution.
                    startStopScriptExecution(!configuredValue);
                }
            } catch (UserException ex) {
                LogHelper.error(logger, 23000234, softBlockPropertyName, blockTimersFlag);
                LogHelper.printErrorTrace(logger, ex);
            }
            try {
                Thread.sleep(refreshInterval);
            } catch (Exception ex) {
            }
        }
    }

    private void startStopScriptExecution(boolean status) {
        if (status) {
            for (ScriptExecutionController controller : scriptExecutionControllers) {
                controller.startScriptExecution();
            }
        } else {
            for (ScriptExecutionController controller : scriptExecutionControllers) {
                controller.stopScriptExecution();
            }
        }
    }

    public boolean isBlockTimersEnabled() {
        return blockTimersFlag;

    }
}
