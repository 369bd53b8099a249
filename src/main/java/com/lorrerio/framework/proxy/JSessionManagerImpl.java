/*
 * Holds one authenticated user session on the server side, opens remote connections through the
 * local container for it and keeps them by connection ID so they can be fetched, closed one at a
 * time, or all closed when the session is destroyed. The connection methods and destroySession
 * first build a placeholder connection that carries this session's context, activate it in
 * Container, do their work and then deactivate it. A central logger connection is obtained lazily,
 * reused for Excel add-in log messages and closed on destroy. Whether destroying the session also
 * logs the user out depends on the owner flag given at construction.
 */
package com.lorrerio.framework.proxy;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.common.ConnectionParamUtil;
import com.lorrerio.clemenza.framework.commonobjects.ExcelLogHelper;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.Container;
import com.lorrerio.clemenza.framework.container.FRemoteConn;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.container.LocalContainerIntf;
import com.lorrerio.clemenza.framework.container.ServiceData;
import com.lorrerio.clemenza.framework.util.ClzRemoteObject;
import com.lorrerio.clemenza.framework.util.LocaleHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.SecurityAgent;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.logging.CentralLoggerConnection;
import com.lorrerio.logging.CentralLoggerConnectionHelper;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.omg.CORBA.TRANSIENT;

public class JSessionManagerImpl extends ClzRemoteObject implements JSessionManager {
    /**
     * Read once in the static block from the cached CONTAINER_NAME system property; every
     * placeholder connection reports it as its location ID.
     */
    private static final String containerName;
    /**
     * Keys are the IDs each connection reports through getConnId. The three get*Connection methods
     * add entries and closeConnection removes them; destroySession closes every value but leaves
     * the map itself unchanged.
     */
    private final Map<String, FRemoteConn> connectionMap;
    private final String sessionID;
    private final GlobalContextWrapper sessionContext;
    private final long userID;
    private final long roleID;
    private final String passwordExpiry;
    private final boolean isOwnerSession;
    /**
     * Stays null until getCentralLoggerConnection first runs; it is replaced when the remote
     * object reports itself gone or a CORBA TRANSIENT error occurs.
     */
    private CentralLoggerConnection remoteCentralLoggerConn = null;
    private static final Logger logger;

    /**
     * Authenticates through SecurityAgent using the context's userSessionId and authenticationId.
     * Index 0 of the returned array becomes the user ID and index 1 the role ID, and both are used
     * again at logout. isOwnerSession decides whether destroySession also logs the user out.
     */
    public JSessionManagerImpl(final String sessionID, final GlobalContextWrapper sessionContext, final boolean isOwnerSession, final String passwordExpiry) throws RemoteException, UserException, BadInputParamException, ResourceNotAvailableException {
        this.connectionMap = new HashMap<String, FRemoteConn>();
        this.sessionID = sessionID;
        this.sessionContext = sessionContext;
        final long[] userInfo = SecurityAgent.getInstance().authenticateUserSession(sessionContext.userSessionId, sessionContext.authenticationId);
        this.userID = userInfo[0];
        this.roleID = userInfo[1];
        this.passwordExpiry = passwordExpiry;
        this.isOwnerSession = isOwnerSession;
    }

    @Override
    public FRemoteConn getConnectionModelJRemoteConnection(final ServiceID serviceID, final String intfName, final String intfVersion, final String params) throws UserException, BadInputParamException, ResourceNotAvailableException {
        // This overload puts the requested service's name and version into the placeholder, so the
        // activated context names that service rather than STARTUP_DEF_MODEL.
        final DummyRemoteConntection dummyConnection = this.createDummyConnection(serviceID, this.sessionID, this.sessionContext, JSessionManagerImpl.containerName);
        // Deactivation sits in the finally block, so the context does not stay active when the
        // container call or getConnId throws.
        Container.activateContext(dummyConnection);
        try {
            // The locale comes from the "locale" entry of params. It is set for the duration of
            // the container call and removed in finally; a null or unparsable params gives a null
            // locale.
            final String locale = this.getLocale(params);
            LocaleHelper.setLocale(locale);
            final int containerId = Container.instance().getContainerId();
            final FRemoteConn connection = Helper.getContainer().getConnectionModelJRemoteConnection(this.sessionContext, containerId, serviceID, intfName, intfVersion, params);
            final String connectionID = connection.getConnId();
            // A connection whose ID is already in the map replaces the earlier entry.
            this.connectionMap.put(connectionID, connection);
            return connection;
        } catch (RemoteException ex) {
            // The RemoteException becomes ResourceNotAvailableException with code 23000166, so
            // callers only see the declared exceptions. If getConnId fails, the connection is
            // never put in the map.
            throw new ResourceNotAvailableException("Connection created but error while fetching connection ID", ex, 23000166, new Object[0]);
        } finally {
            LocaleHelper.removeLocale();
            Container.deactivateContext(dummyConnection);
        }
    }

    @Override
    public FRemoteConn getJRemoteConnectionByModelAndService(final ServiceID serviceID, final String modelID, final String intfName, final String intfVersion, final String params) throws UserException, BadInputParamException, ResourceNotAvailableException {
        final DummyRemoteConntection dummyConnection = this.createDummyConnection(serviceID, this.sessionID, this.sessionContext, JSessionManagerImpl.containerName);
        Container.activateContext(dummyConnection);
        try {
            final int containerId = Container.instance().getContainerId();
            final FRemoteConn connection = Helper.getContainer().getJRemoteConnectionByModelAndService(this.sessionContext, containerId, serviceID, modelID, intfName, intfVersion, params);
            final String connectionID = connection.getConnId();
            this.connectionMap.put(connectionID, connection);
            return connection;
        } catch (RemoteException ex) {
            throw new ResourceNotAvailableException("Connection created but error while fetching connection ID", ex, 23000166, new Object[0]);
        } finally {
            Container.deactivateContext(dummyConnection);
        }
    }

    /**
     * Reuses the cached logger connection while _non_existent, a standard CORBA object call,
     * reports it alive, and fetches a new one when it is null or gone. A TRANSIENT error from that
     * probe or from fetching leads to one more fetch; a second TRANSIENT is not caught and reaches
     * the caller.
     */
    public CentralLoggerConnection getCentralLoggerConnection() throws RemoteException, UserException, ResourceNotAvailableException, BadInputParamException {
        try {
            if (this.remoteCentralLoggerConn == null) {
                this.remoteCentralLoggerConn = getCentralLoggerConnection(this.sessionContext);
            } else if (this.remoteCentralLoggerConn._non_existent()) {
                this.remoteCentralLoggerConn = getCentralLoggerConnection(this.sessionContext);
            }
        } catch (TRANSIENT e) {
            this.remoteCentralLoggerConn = null;
            if (this.remoteCentralLoggerConn == null) {
                this.remoteCentralLoggerConn = getCentralLoggerConnection(this.sessionContext);
            }
        }
        return this.remoteCentralLoggerConn;
    }

    /**
     * Asks the container for a shared-model connection to "Central Logger Base Model" with
     * container ID -1 and empty params, then narrows the generic remote reference to the logger
     * interface through its CORBA helper.
     */
    public static CentralLoggerConnection getCentralLoggerConnection(final GlobalContextWrapper sessionContext) throws UserException, ResourceNotAvailableException, BadInputParamException {
        final LocalContainerIntf container = Helper.getContainer();
        final RemoteIntBase remoteConn = container.getSharedModelRemoteConnection(sessionContext, -1, "Central Logger Base Model", "CentralLoggerInterface", "CentralLoggerInterfaceVersion", "");
        final CentralLoggerConnection logConn = CentralLoggerConnectionHelper.narrow(remoteConn);
        return logConn;
    }

    /**
     * Closing goes through the same container that handed the connection out.
     */
    public static void closeCentralLoggerConnection(final CentralLoggerConnection conn) throws ResourceNotAvailableException, UserException, BadInputParamException {
        final LocalContainerIntf containerObj = Helper.getContainer();
        containerObj.closeRemoteConnection(conn);
    }

    /**
     * getCentralLoggerConnection is called for its side effect of refreshing the field, and the
     * field is then passed on. RemoteException is rethrown; any other failure, including failing
     * to get the logger, is only printed, so the caller is not told the message was lost.
     */
    @Override
    public void logExcelAddinMessage(final long timestamp, final String categoryName, final String threadId, final String contextId, final int lineNumber, final String fileName, final String userSessionId, final int level, final int msgId, final String[] msgParams) throws RemoteException {
        try {
            this.getCentralLoggerConnection();
            ExcelLogHelper.logExcelAddinMessage(this.remoteCentralLoggerConn, timestamp, categoryName, threadId, contextId, lineNumber, fileName, userSessionId, level, msgId, msgParams);
        } catch (RemoteException re) {
            throw re;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public FRemoteConn getSharedModelJRemoteConnection(final String modelID, final String intfName, final String intfVersion, final String params) throws BadInputParamException, UserException, ResourceNotAvailableException {
        DummyRemoteConntection dummyConnection = null;
        // Uses the overload without a service, so the activated context names STARTUP_DEF_MODEL as
        // its service.
        dummyConnection = this.createDummyConnection(this.sessionID, this.sessionContext, JSessionManagerImpl.containerName);
        final LocalContainerIntf containerObj = Helper.getContainer();
        Container.activateContext(dummyConnection);
        try {
            // Unlike the other two opening methods, the container ID comes from the container
            // returned by Helper, not from Container.instance().
            final int containerId = containerObj.getContainerId();
            final FRemoteConn connection = containerObj.getSharedModelJRemoteConnection(this.sessionContext, containerId, modelID, intfName, intfVersion, params);
            final String connectionID = connection.getConnId();
            this.connectionMap.put(connectionID, connection);
            return connection;
        } catch (RemoteException ex) {
            throw new ResourceNotAvailableException("Connection createdm but error while fetching connection ID", ex, 23000166, new Object[0]);
        } finally {
            Container.deactivateContext(dummyConnection);
        }
    }

    @Override
    public FRemoteConn getJConnection(final String connID) throws BadInputParamException, ResourceNotAvailableException {
        DummyRemoteConntection dummyConnection = null;
        dummyConnection = this.createDummyConnection(this.sessionID, this.sessionContext, JSessionManagerImpl.containerName);
        Container.activateContext(dummyConnection);
        try {
            final FRemoteConn connection = this.connectionMap.get(connID);
            if (connection == null) {
                // An unknown ID, or one already closed through closeConnection, fails with code
                // 23000167 and the ID as its parameter.
                throw new BadInputParamException(23000167, new Object[]{connID});
            }
            return connection;
        } finally {
            Container.deactivateContext(dummyConnection);
        }
    }

    @Override
    public void closeConnection(final String connectionID) throws BadInputParamException, UserException, ResourceNotAvailableException {
        DummyRemoteConntection dummyConnection = null;
        dummyConnection = this.createDummyConnection(this.sessionID, this.sessionContext, JSessionManagerImpl.containerName);
        Container.activateContext(dummyConnection);
        try {
            // The entry is removed before the close is attempted. If closeJRemoteConnection
            // throws, the connection is already untracked, and a retry with the same ID fails with
            // code 23000168.
            final FRemoteConn connection = this.connectionMap.remove(connectionID);
            if (connection == null) {
                throw new BadInputParamException(23000168, new Object[]{connectionID});
            }
            Helper.getContainer().closeJRemoteConnection(connection);
        } finally {
            Container.deactivateContext(dummyConnection);
        }
    }

    @Override
    public GlobalContextWrapper getGC() {
        return this.sessionContext;
    }

    public String getSessionID() {
        return this.sessionID;
    }

    /**
     * Closes connections one by one, and a failure on one is logged and does not stop the rest. It
     * then closes the logger connection and, for owner sessions only, logs out. Deactivation is
     * the last step.
     */
    public void destroySession() {
        DummyRemoteConntection dummyConnection = null;
        dummyConnection = this.createDummyConnection(this.sessionID, this.sessionContext, JSessionManagerImpl.containerName);
        Container.activateContext(dummyConnection);
        final Collection<FRemoteConn> connections = this.connectionMap.values();
        for (final FRemoteConn currConn : connections) {
            String serviceName;
            try {
                // The service name is used only in log messages; when it cannot be read, "Unknown"
                // is logged instead.
                serviceName = currConn.getServiceData().getServiceName();
            } catch (RemoteException ex) {
                LogHelper.debug(JSessionManagerImpl.logger, "Couldnot fetch serivce information from connection to close.");
                LogHelper.printDebugTrace(JSessionManagerImpl.logger, ex);
                serviceName = "Unknown";
            }
            try {
                Helper.getContainer().closeJRemoteConnection(currConn);
                LogHelper.debug(JSessionManagerImpl.logger, "Closed Connection: ", serviceName);
            } catch (ResourceNotAvailableException ex2) {
                LogHelper.warn(JSessionManagerImpl.logger, 24000041, serviceName, this.sessionID);
                LogHelper.printDebugTrace(JSessionManagerImpl.logger, ex2);
            } catch (BadInputParamException ex3) {
                LogHelper.warn(JSessionManagerImpl.logger, 24000041, serviceName, this.sessionID);
                LogHelper.printDebugTrace(JSessionManagerImpl.logger, ex3);
            } catch (UserException ex4) {
                LogHelper.warn(JSessionManagerImpl.logger, 24000041, serviceName, this.sessionID);
                LogHelper.printDebugTrace(JSessionManagerImpl.logger, ex4);
            }
        }
        // The logger connection is closed only if one was obtained. Any exception here is logged
        // as an error and not rethrown.
        if (this.remoteCentralLoggerConn != null) {
            try {
                closeCentralLoggerConnection(this.remoteCentralLoggerConn);
            } catch (Exception ex5) {
                LogHelper.printErrorTrace(JSessionManagerImpl.logger, ex5);
            }
        }
        // Sessions that are not owners leave the user logged in and only release their own
        // connections.
        if (this.isOwnerSession) {
            this.logoutAndDestroyGC();
        }
        Container.deactivateContext(dummyConnection);
    }

    /**
     * Logs out with the user and role IDs captured at construction, together with the context's
     * session and authentication IDs.
     */
    public void logoutAndDestroyGC() {
        SecurityAgent.getInstance().logout(this.userID, this.roleID, this.sessionContext.userSessionId, this.sessionContext.authenticationId);
    }

    @Override
    public String getJSessionID() {
        return this.sessionID;
    }

    @Override
    public long getUserID() {
        return this.userID;
    }

    @Override
    public long getRoleID() {
        return this.roleID;
    }

    @Override
    public String getPasswordExpiry() {
        return this.passwordExpiry;
    }

    /**
     * Returns null when params is null, when parsing fails (the stack trace is printed) or when no
     * "locale" key is present.
     */
    private String getLocale(final String params) {
        if (params != null) {
            HashMap l_map = null;
            try {
                l_map = ConnectionParamUtil.parseConnectionParameters(params);
            } catch (UserException ex) {
                ex.printStackTrace();
            }
            return l_map == null ? null : (String) l_map.get("locale");
        }
        return null;
    }

    /**
     * When serviceID is null, the ServiceData stays as freshly constructed. The model ID is fixed
     * to STARTUP_DEF_MODEL and the session key comes from the context.
     */
    private DummyRemoteConntection createDummyConnection(final ServiceID serviceID, final String sessionID, final GlobalContextWrapper sessionContext, final String containerName) {
        final ServiceData serviceData = new ServiceData();
        if (serviceID != null) {
            serviceData.setServiceName(serviceID.serviceName);
            serviceData.setServiceVersion(serviceID.serviceVersion);
        }
        final DummyRemoteConntection dummyConnection = new DummyRemoteConntection(sessionID, sessionContext, containerName, serviceData, "STARTUP_DEF_MODEL", sessionContext.sessionKey);
        return dummyConnection;
    }

    private DummyRemoteConntection createDummyConnection(final String sessionID, final GlobalContextWrapper sessionContext, final String containerName) {
        final ServiceData serviceData = new ServiceData();
        // Both the service name and the version are set to STARTUP_DEF_MODEL.
        serviceData.setServiceName("STARTUP_DEF_MODEL");
        serviceData.setServiceVersion("STARTUP_DEF_MODEL");
        final DummyRemoteConntection dummyConnection = new DummyRemoteConntection(sessionID, sessionContext, containerName, serviceData, "STARTUP_DEF_MODEL", sessionContext.sessionKey);
        return dummyConnection;
    }

    static {
        // Runs once when the class loads, so a later change to the property does not affect
        // instances.
        containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
        logger = LogHelper.getLogger(JSessionManagerImpl.class);
    }

    // Placeholder connection used only to activate this session's context in the container.
    class DummyRemoteConntection implements FRemoteConn
    {
        /**
         * All values are fixed at construction, and every setter below does nothing, so callers
         * cannot change the context the container sees through this interface.
         */
        String sessionID;
        final GlobalContextWrapper sessionContext;
        final String containerName;
        final ServiceData serviceData;
        final String modelID;
        int sessionKey;

        DummyRemoteConntection(final String sessionID, final GlobalContextWrapper sessionContext, final String containerName, final ServiceData serviceData, final String modelID, final int sessionKey) {
            this.sessionID = sessionID;
            this.sessionContext = sessionContext;
            this.containerName = containerName;
            this.serviceData = serviceData;
            this.modelID = modelID;
            this.sessionKey = sessionKey;
        }

        @Override
        public ServiceData getServiceData() throws RemoteException {
            // Returns the ServiceData built by createDummyConnection.
            return this.serviceData;
        }

        @Override
        public String getAgentId() throws RemoteException {
            // Always null; no agent is associated with the placeholder.
            return null;
        }

        @Override
        public void setServiceData(final ServiceData serviceData) throws RemoteException {
        }

        @Override
        public void setAgentId(final String agentId) throws RemoteException {
        }

        @Override
        public String getLocationId() throws RemoteException {
            // Reports the container name read in the static block.
            return this.containerName;
        }

        @Override
        public void setLocationId(final String locId) throws RemoteException {
        }

        @Override
        public String getModelId() throws RemoteException {
            // Always STARTUP_DEF_MODEL, as passed by both createDummyConnection overloads.
            return this.modelID;
        }

        @Override
        public void setModelId(final String modelId) throws RemoteException {
        }

        @Override
        public GlobalContextWrapper getGlobalContext() throws RemoteException, UserException {
            return this.sessionContext;
        }

        @Override
        public int getSessionKey() throws RemoteException {
            // The context's sessionKey, copied when the placeholder was built.
            return this.sessionKey;
        }

        @Override
        public void setSessionKey(final int sessionKey) throws RemoteException {
        }

        @Override
        public Object getObject() throws RemoteException {
            // Always null; the placeholder wraps no target object.
            return null;
        }

        @Override
        public void setObject(final Object object) throws RemoteException {
        }

        @Override
        public String getConnId() throws RemoteException {
            // Always null; the placeholder is never put in connectionMap, so no ID is needed.
            return null;
        }

        @Override
        public void unbind() throws RemoteException {
        }

        @Override
        public void bind() throws RemoteException {
        }

        @Override
        public void ping() throws RemoteException {
        }
    }
}
