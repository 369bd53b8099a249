/*
 * Container-framework model for the central logger whose only work is session creation: every
 * doCreateSession call builds a new CentralLoggerSession bound to this model, and loading, cleanup
 * and session closing carry no state of their own.
 */
package com.lorrerio.services.logging.server;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ModelRootBase;
import com.lorrerio.clemenza.framework.container.ServiceInstanceIntf;
import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.framework.exceptions.UserException;

public class CentralLoggerModel extends ModelRootBase {
    /**
     * Model of the central logger service; creates a <code>CentralLoggerSession</code> per session.
     *
     * @param service
     * @param modelId
     */
    public CentralLoggerModel(ServiceInstanceIntf service, String modelId) {
        super(service, modelId);
    }

    @Override
    protected SessionIntf doCreateSession(GlobalContextWrapper ctx, String params) throws UserException {
        SessionIntf clementza_session = new CentralLoggerSession(ctx, this);
        return clementza_session;
    }

    @Override
    protected void doCleanupModel() throws UserException {

    }

    @Override
    protected void doLoadModel(String params) throws UserException {

    }

    /**
     * There is nothing to release here, so every close is reported as successful.
     */
    @Override
    protected boolean doCloseSession(SessionIntf session)
            throws UserException {
        return true;
    }
}
