package com.lorrerio.clemenza.framework.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Automatically exports the object in the constructor and unexports the object in the finalize.
 */
public abstract class ClzRemoteObject implements Remote {
    public ClzRemoteObject() throws RemoteException {
        // Exported as soon as the subclass is built, so it can take remote calls before the
        // subclass constructor body has finished.
        ServiceLocator.exportObject(this);
    }

    protected void finalize() throws Throwable {
        try {
            // Finalisation order and timing are up to the garbage collector; any failure to
            // unexport is ignored.
            ServiceLocator.unexportObject(this);
        } catch (Exception e) {
        }
    }
}
