/*
 * Hands out central logger connections for one session in three forms. A local request returns a
 * new in-process object, a remote request activates a CORBA servant and returns its reference, and
 * a Java remote request builds an RMI object on this session. Closing a CORBA-side connection
 * releases its reference.
 */
package com.lorrerio.services.logging.server;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ConnectionBaseIntf;
import com.lorrerio.clemenza.framework.container.FRemoteConn;
import com.lorrerio.clemenza.framework.container.LocalIntBase;
import com.lorrerio.clemenza.framework.container.ModelRootIntf;
import com.lorrerio.clemenza.framework.container.SessionBase;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;
import com.lorrerio.framework.exceptions.UserException;

import java.rmi.RemoteException;

public class CentralLoggerSession extends SessionBase {

    /**
     * @param context
     * @param model
     * @throws UserException
     */
    public CentralLoggerSession(GlobalContextWrapper context, ModelRootIntf model) throws UserException {
        super(context, model);
    }

    /**
     * Closing a local connection does nothing here.
     */
    protected void doCloseConnection(ConnectionBaseIntf connectionIntf) {
    }

    protected void doCloseConnection(RemoteIntBase connection) throws UserException {
        try {
            // Any Throwable from the release, Errors included, becomes a UserException carrying
            // the service name as its message argument.
            connection._release();
        } catch (Throwable re) {
            throw new UserException(re, 23000006, new Object[] {
                    MessageFormatHelper.getServiceNameFromServiceId(CentralLoggerService.serviceID) });
        }
    }

    protected void doCleanupSession() throws UserException {
    }

    protected LocalIntBase doGetLocalConnection(GlobalContextWrapper globalContext, String intfName, String intfVer,
            String loadParams) throws UserException {
        // Interface name, version and load parameters are ignored; each call returns a new
        // connection bound to this session.
        return new CentralLoggerLocalConnImpl(this);
    }

    protected RemoteIntBase doGetRemoteConnection(GlobalContextWrapper globalContext, String intfName, String intfVer,
            String loadParams, int contId) throws UserException {
        CentralLoggerCorbaConnImpl connImpl = new CentralLoggerCorbaConnImpl(loadParams, contId, this);
        try {
            // Activation comes before _this() so the returned reference belongs to the activated
            // servant; any activation failure becomes a UserException with no message arguments.
            activateObject(connImpl);
        } catch (Exception ex) {
            throw new UserException(ex, 23000084, new Object[] {});
        }

        RemoteIntBase obj = connImpl._this();
        return obj;
    }

    protected FRemoteConn doGetJRemoteConnection(GlobalContextWrapper globalContext, String intfName, String intfVer,
            String loadParams) throws UserException {

        try {
            // The RemoteException comes from the connection's constructor and is rethrown as a
            // UserException that keeps it as the cause.
            return new CentralLoggerRemoteConnImpl(this);
        } catch (RemoteException r) {
            throw new UserException(
                    "Unable to create connection, problem with object activation(RMI)", r, 23000066,
                    new Object[] {});
        }
    }
}
