package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.container.FRemoteConn;

/**
 * Interface used by {@link LorrerioAppender}
 *  to use the object "CentralLogger" remotely
 *
 */
public interface CentralLoggerRemoteConn extends FRemoteConn,CentralLoggerIntf {

}
