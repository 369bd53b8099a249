/*
 * Runs a CORBA ORB's request loop on a thread of its own, so the starting thread is not blocked,
 * and logs when the loop starts and when it ends.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;

/**
 * Thread that runs the ORB until it is shut down.
 */
class RunOrbThread extends Thread {
    private ORB orbObj = null;
    private Container container = null;
    private static String logCategory = "Container";
    private static final Logger containerlg = LogHelper.getLogger(logCategory);
    RunOrbThread(ORB orbObj,Container container){
        this.orbObj = orbObj;
        this.container = container;
    }
    @Override
    public void run(){
        LogHelper.debug(containerlg, "Running ORB now for Utility Container");
        // ORB.run blocks this thread until the ORB is shut down, so the next log line marks its
        // end.
        orbObj.run();
        LogHelper.debug(containerlg, "The Orb Thread has been terminated.");
    }
}
