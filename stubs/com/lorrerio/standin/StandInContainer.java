package com.lorrerio.standin;

import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.JRemoteLocator;
import com.lorrerio.Framework.ModelIdSeqHolder;
import com.lorrerio.Framework.RemoteContainerIntfPOA;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.common.exceptions.BadInputParamException;

import org.omg.CORBA.NO_IMPLEMENT;

/**
 * Base of the stand-ins for the containers of outside servers (the security server, the UQC
 * server): a container that registers with the Control Service under its location and answers
 * ping, its location and its id. Every kind of connection that a stand-in does not offer answers
 * NO_IMPLEMENT; a stand-in overrides the one its server hands out.
 */
public abstract class StandInContainer extends RemoteContainerIntfPOA {

    protected final String location;
    protected int containerId = -1;

    protected StandInContainer(String location) {
        this.location = location;
    }

    public short ping() {
        return 0;
    }

    public String getLocationId() {
        return location;
    }

    public int getContainerId() {
        return containerId;
    }

    public void closeJConnection(JRemoteLocator remoteLocator) {
        throw new NO_IMPLEMENT("Java connections are not offered");
    }

    public RemoteIntBase getRemoteConnectionToSharedModel(GlobalContext globalCtx, int callerContainerId, String modelId,
            String interfaceName, String interfaceVersion, String connParams) throws BadInputParamException {
        throw new NO_IMPLEMENT("Shared models are not offered");
    }

    public RemoteIntBase getRemoteConnectionToConnectionModel(GlobalContext globalCtx, int callerContainerId, ServiceID sid,
            String interfaceName, String interfaceVersion, String connParams) {
        throw new NO_IMPLEMENT("Connection models are not offered");
    }

    public RemoteIntBase getRemoteConnectionToUserModel(GlobalContext globalCtx, int callerContainerId, ServiceID sid,
            String interfaceName, String interfaceVersion, String connParams) throws BadInputParamException {
        throw new NO_IMPLEMENT("User models are not offered");
    }

    public JRemoteLocator getJRemoteConnectionToSharedModel(GlobalContext globalCtx, int callerContainerId, String modelId,
            String interfaceName, String interfaceVersion, String connParams) {
        throw new NO_IMPLEMENT("Java connections are not offered");
    }

    public JRemoteLocator getJRemoteConnectionToConnectionModel(GlobalContext globalCtx, int callerContainerId, ServiceID sid,
            String interfaceName, String interfaceVersion, String connParams) {
        throw new NO_IMPLEMENT("Java connections are not offered");
    }

    public JRemoteLocator getJRemoteConnectionToUserModel(GlobalContext globalCtx, int callerContainerId, ServiceID sid,
            String interfaceName, String interfaceVersion, String connParams) {
        throw new NO_IMPLEMENT("Java connections are not offered");
    }

    public JRemoteLocator getJRemoteConnectionByModelAndService(GlobalContext globalCtx, int callerContainerId, ServiceID sid,
            String modelId, String interfaceName, String interfaceVersion, String connParams) {
        throw new NO_IMPLEMENT("Java connections are not offered");
    }

    public void getAllLocalModelIDsForService(ServiceID sid, ModelIdSeqHolder modelIdSeq) {
        modelIdSeq.value = new String[0];
    }
}
