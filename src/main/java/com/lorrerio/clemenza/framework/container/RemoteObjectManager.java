/*
 * Caches remote interface references in a map keyed by location, service name and version, and
 * interface name and version, so a reference registered once can be fetched later by the same
 * values.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;

import java.util.HashMap;

public class RemoteObjectManager {
    private HashMap refList = new HashMap();

    protected RemoteObjectManager (){
    }

    protected RemoteIntBase getRemoteConnection(String location_identifier, ServiceID serviceId, String interface_name, String interface_version){
        // The key joins the five parts in the same order as registerRemoteConnection does; when no
        // entry matches, the lookup returns null.
        String key = location_identifier+serviceId.serviceName+serviceId.serviceVersion+interface_name+interface_version;
        return (RemoteIntBase) refList.get(key);
    }

    protected void registerRemoteConnection(String location_identifier, ServiceID serviceId, String interface_name, String interface_version, RemoteIntBase remoteIntfObj){
        String key = location_identifier+serviceId.serviceName+serviceId.serviceVersion+interface_name+interface_version;
        // Registering under an existing key replaces the earlier reference.
        refList.put(key,remoteIntfObj);
    }
}
