/*
 * Runs the central logger as a service instance under a fixed service id and creates its models.
 * Each model request yields a CentralLoggerModel, with a system-unique id from IDGenerator when
 * the caller gives none. Model deletion and service cleanup do nothing.
 */
package com.lorrerio.services.logging.server;

import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.common.IDGenerator;
import com.lorrerio.clemenza.framework.container.ModelRootIntf;
import com.lorrerio.clemenza.framework.container.ServiceInstanceBase;
import com.lorrerio.framework.exceptions.UserException;

public class CentralLoggerService extends ServiceInstanceBase {

    public static final ServiceID serviceID = new ServiceID("CentralLoggerService", "");

    public static final String LOGGER_INTF = "CentralLoggerInterface";

    public static final String LOGGER_INTF_VER = "CentralLoggerInterfaceVersion";

    /**
     * @param serviceParams
     * @throws UserException
     */
    public CentralLoggerService(String serviceParams) throws UserException {
        super(serviceParams);
    }

    protected void doDeleteModel(ModelRootIntf modelRoot) throws UserException {
    }

    // Generates a system-unique model id when none is given
    public ModelRootIntf doInitModel(String modelId, String loadParameters) {
        // Only null or the empty string triggers generation; a whitespace-only id is kept as
        // given.
        if (null == modelId || modelId.equalsIgnoreCase(""))
            modelId = String.valueOf(IDGenerator.getInstance().getSystemUniqueId());
        return new CentralLoggerModel(this, modelId);
    }

    protected void doCleanupService() throws UserException {
    }

    /**
     * Every model is reported shareable, whatever the id or connection parameters.
     */
    protected boolean doIsModelShareable(String modelId, String connectionParams) {
        return true;
    }

}
