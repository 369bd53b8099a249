package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.CONTEXT_TYPE;
import com.lorrerio.Framework.ContainerConfig;
import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.JRemoteLocator;
import com.lorrerio.Framework.LocationIdSeqHolder;
import com.lorrerio.Framework.ModelConfig;
import com.lorrerio.Framework.Notification;
import com.lorrerio.Framework.RemoteContainerControlIntf;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.RemoteContainerIntfHolder;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.common.ConnectionParamUtil;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.dbaccess.ActiveConnectionPool;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.LocaleHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ExceptionLevel;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.proxy.ClientManagerFactory;
import com.lorrerio.framework.proxy.JClientManager;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.TRANSIENT;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.WrongAdapter;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;

/**
 * Local container implementation holding the container server execution logic.
 */

public class Container implements LocalContainerIntf {

    //Holds the singleton instance of the container
    private static volatile Container instance = null;


    /**
     * Name this container registers under. It is read from the cached CONTAINER_NAME only after
     * the control service has confirmed or replaced that value in initializeArguments.
     * closeJRemoteConnection compares a connection's location with it, ignoring case, to decide
     * whether the close is handled here, and the local grant paths stamp it on connections they
     * hand out.
     */
    private String locationId;
    private ControlServiceSystem ctrlIntfObj;
    private static final Logger logger = LogHelper.getLogger("ContainerStartup");

    /**
     * RMI lookup URL built from the RMI_HOST and RMI_PORT system properties in
     * initializeArguments. It is given to the RemoteContainer servant and logged, so it must be
     * set before initRemoteInterfaces runs, which the constructor's order ensures.
     */
    private String strUrl;

    //CORBA Interfaces to be passed by the Container Server to the Control Service
    private RemoteContainerIntf remContainerIntfObj;
    /**
     * Both CORBA references are assigned only by initRemoteInterfaces, which runs only when
     * acceptCorbaConnections is true. In client mode they stay null, and
     * getRemoteContainerReference then returns null.
     */
    private RemoteContainerControlIntf remContainerCtrlIntfObj;

    /*Data Base connection pool variable*/
    private HashMap m_hActiveConnectionPools;


    /**
     * This boolean is a marker to notify that the container is in process of being aborted.
     * This will prevent any more connections from being granted.
     */
    private boolean bBeingDeleted = false;

    /**
     * Registry of services and models started in this process. It is assigned in the constructor
     * just before loadAllContainerConfiguration, because initService both reads it for duplicates
     * and adds to it. The close and remove helpers and closeAllConnectionsByContainerId use this
     * same instance.
     */
    private ContainerRegistry containerRegistry = null;

    /**
     * Filled only by startClientManager, which the constructor calls when the StartClientManager
     * property reads true, ignoring case; otherwise it stays null.
     */
    private JClientManager clientManager;

    /**
     * Implementation instance whose database and pool properties createActiveConnectionPool reads.
     * initializeArguments replaces a null or empty IMPLEMENTATION_INSTANCE with VSDEFAULT, so once
     * construction has passed that step this is never empty.
     */
    private String strImplementationInstance = "";

    /**
     * Per-thread stack of connections whose calls are in progress. activateContext pushes and
     * deactivateContext pops, so nested calls on one thread unwind in reverse order. The
     * thread-local entry is removed once the stack empties, so a null stack means no call is
     * active on this thread.
     */
    private static ThreadLocal<Stack<FRemoteConn>> activeThread = new ThreadLocal<Stack<FRemoteConn>>();

    /**
     * Readiness flag returned by isReady. It is set to true only as the last step of a constructor
     * that finished without throwing.
     */
    private static boolean seviceLogdingDone =false;

    /**
     * Checker thread created and started by the constructor after registration with the control
     * service, so containerId is already assigned when it starts. stopConnectionChecker interrupts
     * it.
     */
    private static ConnectionChecker connCheckerObj;

    /**
     * Marks conBase as the current call on this thread and announces it. The push happens first,
     * so the stack already holds conBase while listeners run. The thread locale is set from the
     * connection's context, and then every registered listener gets contextEntered in registration
     * order. If reading the context, location, service data, model id or session key fails, the
     * push is kept, no listener is told and only a warning is logged; the locale is set only when
     * the context itself could be read.
     */
    public static void activateContext(FRemoteConn conBase) {
        Stack<FRemoteConn> connStack = activeThread.get();
        // First call on this thread: the stack is created lazily and attached to the thread-local
        // before the push.
        if (connStack == null) {
            connStack = new Stack<FRemoteConn>();
            activeThread.set(connStack);
        }
        connStack.push(conBase);

        try {
            GlobalContextWrapper currContext = conBase.getGlobalContext();
            LocaleHelper.setLocale(currContext.getLocale());

            String containerName = conBase.getLocationId();
            ServiceData serviceData = conBase.getServiceData();
            String modelID = conBase.getModelId();
            int sessionID = conBase.getSessionKey();
            // The event carries every value the listeners need, so ContextLogger can build the MDC
            // from it without calling back into the connection.
            ContextEvent contextEvent = new ContextEvent(currContext, containerName, serviceData, modelID, sessionID);
            for (ContextEventListener currListener : contextListenerList) {
                currListener.contextEntered(contextEvent);
            }
        } catch (RemoteException ex) {
            LogHelper.printDebugTrace(logger, ex);
            LogHelper.warn(logger, 24000039);
        } catch (UserException ex) {
            LogHelper.printDebugTrace(logger, ex);
            LogHelper.warn(logger, 24000039);
        }
    }

    /**
     * Ends the call begun by the matching activateContext. The locale is cleared first, so it is
     * gone even when one of the checks below throws. The popped entry must be the very same object
     * as conBase (identity, not equals). Listeners get contextExited only after the pop, which
     * lets ContextLogger peek the stack and restore the MDC of the enclosing call.
     */
    public static void deactivateContext(FRemoteConn conBase) {
        LocaleHelper.removeLocale();

        Stack<FRemoteConn> connStack = activeThread.get();
        if (connStack == null) {
            // A null stack means activateContext never ran on this thread, or its stack was
            // already emptied and removed.
            throw new IllegalStateException("Call for deactivation without activation");
        }
        FRemoteConn conn = connStack.pop();
        // Example: activate(A), activate(B), then deactivate(A) pops B, finds that B is not A and
        // throws IllegalArgumentException; B has already been taken off the stack at that point.
        if (conn != conBase) {
            throw new IllegalArgumentException("Invalid call sequence of deactivation, deactivation call for '" +
                    conBase + "' was exptecting '" + conn + "'");
        }
        try {

            GlobalContextWrapper currContext = conBase.getGlobalContext();
            String containerName = conBase.getLocationId();
            ServiceData serviceData = conBase.getServiceData();
            String modelID = conBase.getModelId();
            int sessionID = conBase.getSessionKey();
            ContextEvent contextEvent = new ContextEvent(currContext, containerName, serviceData, modelID, sessionID);
            for (ContextEventListener currListener : contextListenerList) {
                currListener.contextExited(contextEvent);
            }
        } catch (RemoteException ex) {
            // When the event cannot be built, ContextLogger is still told directly, with a null
            // event. Its contextExited does not read the argument; it only unsets the MDC and
            // restores it from the stack, so log lines after a nested call do not keep the context
            // of the call that just ended.
            ContextLogger.logListener.contextExited(null);
            LogHelper.printDebugTrace(logger, ex);
            LogHelper.warn(logger, 24000039);
        } catch (UserException ex) {
            ContextLogger.logListener.contextExited(null);
            LogHelper.printDebugTrace(logger, ex);
            LogHelper.warn(logger, 24000039);
        }

        // Clearing the thread-local once the last call has ended means the next activateContext on
        // this thread starts with a fresh stack, and the null test above stays the only sign of an
        // idle thread.
        if (connStack.isEmpty()) {
            activeThread.remove();
        }
    }

    /**
     * Adds a listener to the list shared by all threads; null is rejected with
     * BadInputParamException. The list allows duplicates, so registering the same listener twice
     * makes it receive each event twice.
     */
    @Override
    public void registerContextListener(ContextEventListener listener) throws BadInputParamException {
        if (listener == null) {
            throw new BadInputParamException(23000161);
        }
        contextListenerList.add(listener);
    }

    /**
     * Removes one occurrence of the listener, matched by equals. An unknown or null listener
     * leaves the list unchanged.
     */
    @Override
    public void unregisterContextListener(ContextEventListener listener) {
        contextListenerList.remove(listener);
    }

    /**
     * Shared by every thread. The copy-on-write list lets listeners be registered while events
     * are being sent without breaking the iteration.
     */
    private static final List<ContextEventListener> contextListenerList = new CopyOnWriteArrayList<ContextEventListener>();

    /**
     * Listener that mirrors the thread's active connection into the logging MDC. On entry it sets
     * the MDC from the event. On exit it unsets it and sets it again from the connection now on
     * top of the thread's stack, which is the enclosing call because deactivateContext pops before
     * notifying.
     */
    public static class ContextLogger implements ContextEventListener {
        /**
         * The single registered instance. deactivateContext also calls it directly when it cannot
         * build an exit event.
         */
        private static ContextLogger logListener;

        /**
         * Creates and registers the logger listener once per process; later calls return at once.
         * It registers through the static instance field, so it can only run after the constructor
         * has stored the new container there, which is why the constructor calls it right after
         * the singleton check.
         */
        public static synchronized void registerContextLogger() {
            if (logListener != null) {
                return;
            }
            logListener = new ContextLogger();
            try {
                instance.registerContextListener(logListener);
            } catch (BadInputParamException ex) {
                LogHelper.printDebugTrace(logger, ex);
            }
        }

        /**
         * Private, so the only instance is the one made by registerContextLogger.
         */
        private ContextLogger() {
        }

        @Override
        public void contextEntered(ContextEvent event) {
            // Sets container name, service name, model id, session key and the context's user
            // session id as the MDC for log lines written while this call is active.
            LogHelper.setMDC(event.getContainerName(), event.getServiceData().getServiceName(), event.getModelID(),
                    event.getSessionID(), event.getGlobalContext().userSessionId);

        }

        @Override
        public void contextExited(ContextEvent event) {
            // The event argument is never read in this method, which is what lets
            // deactivateContext pass null on its failure path.
            LogHelper.unsetMDC();
            // The below code after the logging statement is to refresh with the new context again when 1 event is exited
            // out to point back to the previously held context before it entered.
            Stack<FRemoteConn> connStack = activeThread.get();
            // When connection stack is empty, there is no previous context to point back to. So no need to refresh
            if (connStack != null && !connStack.isEmpty()) {
                // peek rather than pop: the stack is owned by activateContext and
                // deactivateContext, and the enclosing connection must stay on it for its own
                // later deactivation.
                FRemoteConn conn = connStack.peek();
                try {
                    String containerName = conn.getLocationId();
                    ServiceData serviceData = conn.getServiceData();
                    String modelID = conn.getModelId();
                    int sessionID = conn.getSessionKey();
                    LogHelper.setMDC(containerName, serviceData.getServiceName(), modelID, sessionID,
                            conn.getGlobalContext().userSessionId);
                } catch (RemoteException ex) {
                    LogHelper.printDebugTrace(logger, ex);
                    LogHelper.warn(logger, 24000039);
                } catch (UserException ex) {
                    LogHelper.printDebugTrace(logger, ex);
                }
            }
        }
    }


    /**
     * Is the container ready ?? T/F
     *
     * @return True : When logging done for a service
     *         False : Logging not done for any service
     */
    public static boolean isReady() {
        // Turns true only after the whole constructor, including service loading and the optional
        // client manager start, has returned normally.
        return seviceLogdingDone;
    }

    /**
     * Creates the singleton container, registers it with the control service and loads its configuration.
     */
    protected Container() throws UserException, ResourceNotAvailableException, BadInputParamException {
        // Locks on the runtime class so two threads constructing at once cannot both pass the
        // singleton check; the whole startup sequence runs under that lock.
        synchronized (this.getClass()) {
            // The instance field is set before any setup so that
            // ContextLogger.registerContextLogger and other code going through instance() can
            // reach this object during construction. A second construction in the same process is
            // refused with UserException.
            if (instance == null) {
                instance = this;
            } else {
                LogHelper.debug(logger, "Container already initialized. Cannot start another container in same process");
                throw new UserException("Could not create Container instance", 23000090);
            }

            ContextLogger.registerContextLogger();
            RMIHelper.fetchAcceptRMIConnectionPropertyFromControlService();
            // initializeArguments fixes locationId, strUrl, the implementation instance and
            // acceptCorbaConnections, all of which the branch below and both registration methods
            // depend on.
            initializeArguments();
            // Server mode creates the CORBA servants, registers their references with the control
            // service, which returns containerId, and runs the ORB on its own thread so the
            // constructor can go on. Client mode registers with a notification handler instead and
            // exports no CORBA interfaces.
            if (acceptCorbaConnections) {
                initRemoteInterfaces();
                registerAsServerWithControlService();

                LogHelper.debug(logger, "ORB started in another thread");
                RunOrbThread runOrb = new RunOrbThread(ORBHelper.getInstance().getORBForContainer(), this);
                runOrb.start();
            } else {
                registerAsClientWithControlService();
            }
            connCheckerObj = new ConnectionChecker(this);
            connCheckerObj.start();

            //create database connections
            String sCreateDBPool = PropertyReader.getPropertyForContainer("CREATE_DBPOOL");
            // Pool creation defaults to on: a missing or empty CREATE_DBPOOL keeps true. Otherwise
            // Boolean.valueOf decides, so only the text true in any case enables it, while 'yes'
            // or '1' turn it off. When off, the pool map stays null and a later
            // getActiveConnectionPool reports ResourceNotAvailableException.
            boolean bCreateDBPool = true;
            if (sCreateDBPool != null && sCreateDBPool.length() > 0) {
                bCreateDBPool = Boolean.valueOf(sCreateDBPool).booleanValue();
            }
            if (bCreateDBPool) {
                if (m_hActiveConnectionPools == null) {
                    m_hActiveConnectionPools = new HashMap();
                }
                // The default data source is created eagerly under the name DataSource; any other
                // name is created lazily on its first getActiveConnectionPool call.
                createActiveConnectionPool("DataSource");
            }
            containerRegistry = ContainerRegistry.getInstance();
            // Starts the configured services and models; an exception from any of them propagates
            // out of the constructor, so isReady stays false.
            loadAllContainerConfiguration();
            try{
                // The property is read through the control service for this container's location,
                // and only the text true, ignoring case, starts the client manager. A
                // UserException, whether from reading the property or from starting the manager,
                // is logged and rethrown.
                if("true".equalsIgnoreCase(PropertyReader.getPropertyValue(this.getContainerLocationId(), "StartClientManager")))
                    startClientManager();
            }catch(UserException ex) {
                LogHelper.debug(logger, "Internal error occurred in reading property StartClientManager");
                throw ex;
            }
        }
        // Set after the lock is released and after every step above succeeded; an exception
        // anywhere earlier leaves isReady false.
        seviceLogdingDone=true;
    }

    /**
     * Reports the mode chosen in initializeArguments: true when this container registered as a
     * CORBA server.
     */
    protected boolean checkIfAcceptCorbaConn() {
        return acceptCorbaConnections;
    }

    @Override
    public String getLocationId() {
        return locationId;
    }

    /**
     * Returns the process singleton. Before construction, or after destroy(), it throws
     * ResourceNotAvailableException instead of returning null.
     */
    public static LocalContainerIntf instance() throws ResourceNotAvailableException {
        if (instance == null) {
            throw new ResourceNotAvailableException("Could not find container", 23000133);
        }
        return instance;
    }

    /**
     * Gives an in-process connection to a shared model already loaded here. It checks the model
     * id, context and interface, finds the model in the registry, reuses or creates the session
     * for the context's session key and takes the connection from that session, marking this
     * container as the caller. The context is then recorded with ContextManager. On a checked
     * failure the session, if one was obtained, is closed and dropped when it holds no
     * connections, so a failed request does not leave an empty session behind.
     */
    @Override
    public LocalIntBase getSharedModelLocalConnection(GlobalContextWrapper ctxWrapper, String modelId, String interfaceName,
                                                      String interfaceVer, String connParams)
            throws ResourceNotAvailableException, UserException, BadInputParamException {
        // Declared outside the try so the catch blocks can clean up. It stays null when the
        // failure happens before the session exists, and removeSessionFromRegistry then does
        // nothing.
        SessionIntf session = null;
        try {
            if (modelId == null || modelId.equalsIgnoreCase("")) {
                throw new UserException(23000145);
            }
            validateContext(ctxWrapper);
            validateInterface(interfaceName, interfaceVer);
            ModelRootIntf modelObj = ContainerRegistry.getInstance().getModel(modelId);
            if (modelObj == null) {
                throw new ResourceNotAvailableException(23000105, new Object[]{modelId});
            }
            session = createSessionForModel(modelObj, ctxWrapper, connParams);
            LocalIntBase localConn = session.getLocalConnection(ctxWrapper, interfaceName, interfaceVer, connParams);
            ((ConnectionBase) localConn).setCallerContainerId(containerId);

            addContextToContextManager(modelObj, ctxWrapper, containerId);
            return localConn;
        } catch (ResourceNotAvailableException e) {
            removeSessionFromRegistry(session, false);
            throw e;
        } catch (UserException e) {
            removeSessionFromRegistry(session, false);
            throw e;
        } catch (BadInputParamException e) {
            removeSessionFromRegistry(session, false);
            throw e;
        }
    }

    /**
     * Routes a CORBA connection request for a user model by target container id: -1 asks the
     * control service which container hosts the service, this container's own id goes to the local
     * path, and any other id is sent straight to that container. Context and interface are
     * validated once here for all three paths.
     */
    @Override
    public RemoteIntBase getUserModelRemoteConnection(GlobalContextWrapper ctxWrapper, int targetContainerId, ServiceID serviceId,
                                                      String interfaceName, String interfaceVer, String connectionParams)
            throws UserException, BadInputParamException, ResourceNotAvailableException {
        validateContext(ctxWrapper);
        validateInterface(interfaceName, interfaceVer);
        GlobalContext ctx = ContainerHelper.getGlobalContext(ctxWrapper);
        RemoteIntBase remoteObj = null;
        if (targetContainerId == -1) {
            remoteObj = getUserModelCORBAConnectionFromCtrlService(ctx, serviceId, interfaceName, interfaceVer, connectionParams);
        } else if (targetContainerId == containerId) {
            //Its for user interface so no need of sending callerId
            remoteObj = getUserModelCORBAConnectionFromLocalService(ctxWrapper, serviceId, interfaceName, interfaceVer, connectionParams);
        } else {
            remoteObj = getUserModelCORBAConnectionFromRemoteContainer(targetContainerId, ctx, serviceId, interfaceName, interfaceVer, connectionParams);
        }
        return remoteObj;
    }

    @Override
    public FRemoteConn getUserModelJRemoteConnection(GlobalContextWrapper ctxWrapper, String targetLocationId, ServiceID serviceId, String interfaceName,
                                                     String interfaceVer, String connectionParams) {
        throw new UnsupportedOperationException();
    }

    @Override
    public LocalIntBase getUserModelLocalConnection(GlobalContextWrapper ctxWrapper, ServiceID serviceId, String interfaceName, String interfaceVer, String connParams) {
        throw new UnsupportedOperationException();
    }

    /**
     * Same three-way routing for shared models, keyed by model id. On the local path the caller id
     * is this container's own id, and the returned reference is stamped with this container's
     * location and id so closeRemoteConnection can later tell that it is local.
     */
    @Override
    public RemoteIntBase getSharedModelRemoteConnection(GlobalContextWrapper ctxWrapper, int targetContainerId, String modelId, String interfaceName,
                                                        String interfaceVer, String connectionParams) throws UserException, BadInputParamException, ResourceNotAvailableException {
        validateContext(ctxWrapper);
        validateInterface(interfaceName, interfaceVer);
        GlobalContext ctx = ContainerHelper.getGlobalContext(ctxWrapper);
        RemoteIntBase remoteObj = null;
        if (targetContainerId == -1) {
            remoteObj = getSharedModelCORBAConnectionFromCtrlService(ctx, modelId, interfaceName, interfaceVer, connectionParams);
        }
        //If the container is the target container, look up its registry of locally loaded apps
        else if (targetContainerId == containerId) {
            //Its for user interface so no need of sending callerId
            remoteObj = getSharedModelCORBAConnectionFromLocalService(ctxWrapper, modelId, interfaceName, interfaceVer, connectionParams ,containerId);
        } else {
            remoteObj = getSharedModelCORBAConnectionFromRemoteContainer(targetContainerId, ctx, modelId, interfaceName, interfaceVer, connectionParams);
        }
        return remoteObj;
    }

    /**
     * Java-remote counterpart of the shared-model routing. The control-service and remote paths
     * receive a locator and fetch the object over RMI, while the local path builds the connection
     * from a local session and fills in its location, model and session fields.
     */
    @Override
    public FRemoteConn getSharedModelJRemoteConnection(GlobalContextWrapper ctxWrapper, int targetContainerId, String modelId, String interfaceName,
                                                       String interfaceVer, String connectionParams) throws UserException, BadInputParamException, ResourceNotAvailableException {
        validateContext(ctxWrapper);
        validateInterface(interfaceName, interfaceVer);
        GlobalContext ctx = ContainerHelper.getGlobalContext(ctxWrapper);
        FRemoteConn remoteObj = null;
        if (targetContainerId == -1) {
            remoteObj = getSharedModelJConnectionFromCtrlService(ctxWrapper, modelId, interfaceName, interfaceVer,
                    connectionParams);
        }
        //If the container is the target container, look up its registry of locally loaded apps
        else if (targetContainerId == containerId) {
            remoteObj = getSharedModelJConnectionFromLocalService(ctxWrapper, modelId, interfaceName, interfaceVer,
                    connectionParams ,containerId);
        } else {
            remoteObj = getSharedModelJConnectionFromRemoteContainer(targetContainerId, ctx, modelId, interfaceName, interfaceVer,
                    connectionParams);
        }
        return remoteObj;
    }

    /**
     * Reads the cached CONTAINER_NAME. Before getContainerNameFromControlService has run this is
     * the configured system property; afterwards it is the name the control service returned.
     */
    public static String getContainerLocationId() {
        return LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");        
    }

    /**
     * Order matters here: the control service may change the container name, so the name check
     * runs first and locationId is read from the cache only afterwards. An empty
     * acceptCorbaConnections value means true, while a null value reaches Boolean.valueOf(null),
     * which is false, as is any text other than true in some case.
     */
    private void initializeArguments() throws UserException, ResourceNotAvailableException, BadInputParamException {
        getContainerNameFromControlService();
        locationId = getContainerLocationId();
        String host = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "RMI_HOST");
        String port = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "RMI_PORT");
        strUrl = RMIHelper.getLookupURL(host, port);
        strImplementationInstance = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "IMPLEMENTATION_INSTANCE");
        if (strImplementationInstance == null || strImplementationInstance.equalsIgnoreCase("")) {
            strImplementationInstance = "VSDEFAULT";
        }
        String acceptCorbaConnectionsProp = PropertyReader.getPropertyForContainer("acceptCorbaConnections");
        if ("".equalsIgnoreCase(acceptCorbaConnectionsProp)) {
            acceptCorbaConnections = true;
        } else {
            acceptCorbaConnections = Boolean.valueOf(acceptCorbaConnectionsProp).booleanValue();
        }
        LogHelper.debug(logger, "Container URL =", strUrl);
    }

    /**
     * Passes the configured name in a CORBA StringHolder. isLocationAvailable may replace
     * holder.value, and whatever comes back is written into the property cache, so later reads of
     * CONTAINER_NAME see the control service's answer. Control-service exceptions are converted to
     * the matching Java exception types.
     */
    private static void getContainerNameFromControlService() throws UserException, ResourceNotAvailableException, BadInputParamException {
        try {
            String strProp = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
            StringHolder strLocationId = new StringHolder(strProp);
            ContainerHelper.getControlService().isLocationAvailable(strLocationId);
            LorrerioPropertyLoader.setCatchedProperty("CONTAINER_NAME", strLocationId.value);
            LogHelper.debug(logger, "Container name = ", strLocationId.value);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }
    }

    /**
     * Creates the control and container servants, both bound to this container, and turns them
     * into CORBA references through ORBHelper. Any exception is wrapped in a fatal UserException,
     * which ends construction before registration is attempted.
     */
    private void initRemoteInterfaces() throws UserException {
        try {
            //Initialize the Servants through a POA Object
            RemoteContainerControl remContainerCtrlObj = new RemoteContainerControl(this);
            remContainerCtrlIntfObj = ORBHelper.getInstance().getRemoteContainerControl(remContainerCtrlObj);
            RemoteContainer remContainerObj = new RemoteContainer(locationId, this, strUrl);
            remContainerIntfObj = ORBHelper.getInstance().getRemoteContainer(remContainerObj);

            LogHelper.debug(logger, "Container Servants initialized");
        } catch (Exception e) {
            throw new UserException("Exception while initializing remote interfaces for Container.", e,
                    ExceptionLevel.FATAL, 23000089);
        }
    }

    /**
     * Hands both CORBA references and the location name to the control service. The returned id
     * becomes containerId, the value every routing method compares target ids against and sends as
     * caller id.
     */
    private void registerAsServerWithControlService() throws UserException, ResourceNotAvailableException,
            BadInputParamException {

        try {
            containerId = ContainerHelper.getControlService().registerContainerInterfaces(remContainerIntfObj,
                    remContainerCtrlIntfObj, locationId);
            LogHelper.debug(logger, "Container is now registered with Control Service... ");
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }
    }

    /**
     * Client-mode registration: no CORBA references are offered. A ContainerNotificationHandler
     * bound to this container is registered instead, and the returned id becomes containerId.
     */
    private void registerAsClientWithControlService() throws UserException, ResourceNotAvailableException, BadInputParamException {
        containerId = ContainerHelper.registerClient(locationId, new ContainerNotificationHandler(this));
        LogHelper.debug(logger, "Container with location '" + locationId + "' is now registered with Control Service.");
    }

    private boolean checkIfLocalService(com.lorrerio.Framework.ServiceConfig serviceConfigObj) {
        //TODO: Based on ip address check
        return true;
    }

    /**
     * Starts one configured service and its models. A service id already in the registry is
     * rejected with UserException before anything starts. The service is created by
     * ContainerHelper.initService, added to the registry, flagged as proxy when proxyFlag is 1,
     * and then each ModelConfig is started in array order with its startup and load arguments.
     * Checked failures after creation get this service's name added as context and are rethrown.
     */
    private void initService(com.lorrerio.Framework.ServiceConfig servConfigObj) throws UserException, ResourceNotAvailableException, BadInputParamException {
        ServiceID serviceId = servConfigObj.sId;
        //check if the service is already started
        if (containerRegistry.getService(serviceId) != null) {
            LogHelper.debug(logger, "Service with id '", serviceId.serviceName, "' already started");
            throw new UserException(23000112, new Object[]{serviceId.serviceName});
        }
        LogHelper.debug(logger, "Loading service locally ", serviceId.serviceName, " in Container");
        ServiceInstanceBase service = ContainerHelper.initService(serviceId, servConfigObj.startUpArgs);

        try {
            containerRegistry.addService(serviceId, service);
            if(servConfigObj.proxyFlag==1)
                service.setProxyFlag(true);
            ModelConfig[] modelConfigList = servConfigObj.mdConfigList;
            boolean bModelInitialize = true;
            // Models start one at a time; the first failure leaves the loop, so later models in
            // the array are not started.
            for (int i = 0; i < modelConfigList.length; i++) {
                LogHelper.debug(logger, "Loading model locally ", modelConfigList[i].mId, " in Container");
                ContainerHelper.startModel(serviceId, modelConfigList[i].startUpArgs, modelConfigList[i].loadArgs, modelConfigList[i].mId);
            }         
        } catch (UserException e) {
            e.addContext(23000113, serviceId.serviceName);
            throw e;
        } catch (ResourceNotAvailableException re) {
            re.addContext(23000113, serviceId.serviceName);
            throw re;
        } catch (BadInputParamException be) {
            be.addContext(23000113, serviceId.serviceName);
            throw be;
        }
    }

    /**
     * Fetches this location's ContainerConfig from the control service and passes each service
     * entry that is a proxy or passes checkIfLocalService to initService, in the order given. A
     * failing service stops the loop and propagates, so services listed after it are not started.
     */
    private void loadAllContainerConfiguration() throws UserException, ResourceNotAvailableException, BadInputParamException {

        ContainerConfig containerConfigObj;
        try {
            containerConfigObj = ContainerHelper.getControlService().getContainerConfig(locationId);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }

        com.lorrerio.Framework.ServiceConfig[] servConfigListObj = containerConfigObj.svcList;
        //Initialize all service in the specified container(user configured)
        com.lorrerio.Framework.ServiceConfig servConfigObj = null;
        for (int j = 0; j < servConfigListObj.length; j++) {
            servConfigObj = servConfigListObj[j];
            // Any proxyFlag other than 1 counts as not a proxy.
            boolean isProxyService = servConfigObj.proxyFlag == 1 ? true : false;
            boolean isLocalService = checkIfLocalService(servConfigObj);
            if (isProxyService || isLocalService) {
                initService(servConfigObj);
            }
        }
        LogHelper.debug(logger, "Loaded Container configuration...");
    }

    @Override
    public GlobalContextWrapper createUserIndependentContext() throws BadInputParamException, UserException,
            ResourceNotAvailableException {
        return ContainerHelper.createUserIndependentContext();
    }

    /**
     * Asks the control service for a user context for the given user and authorisation ids, tagged
     * with this container's id, and copies its session key, type, user session id and auth id into
     * a local wrapper.
     */
    @Override
    public GlobalContextWrapper createUserDependentContext(int uId, int authId) throws BadInputParamException, UserException,
            ResourceNotAvailableException {
        try {
            GlobalContext ctx = ContainerHelper.getControlService().createGlobalContext(CONTEXT_TYPE.USER_CTX, uId, authId, containerId);
            return new GlobalContextWrapper(ctx.sessionKey, ctx.ctxType, ctx.userSessionID, ctx.userAuthID);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }
    }

    @Override
    public RemoteContainerIntf getRemoteContainerReference() {
        return remContainerIntfObj;
    }

    /**
     * Closes a Java-remote connection where it lives. If its location id equals this container's
     * locationId, ignoring case, it is closed here without force; otherwise ContainerHelper
     * forwards the close. An RMI failure becomes ResourceNotAvailableException, and a CORBA
     * TRANSIENT becomes a fatal one.
     */
    @Override
    public void closeJRemoteConnection(FRemoteConn remoteConn) throws BadInputParamException, UserException,
            ResourceNotAvailableException {
        String locId = null;
        if (remoteConn == null) {
            throw new BadInputParamException("Connection object to be closed is passed as null.",
                    23000007);
        }
        try {
            locId = remoteConn.getLocationId();
            if (locationId.equalsIgnoreCase(locId)) {
                closeJRemoteConnectionLocally(remoteConn, false);
            } else {
                ContainerHelper.closeJRemoteConnection(remoteConn);
            }
        } catch (RemoteException ex) {
            throw new ResourceNotAvailableException(ex, 23000041, new Object[]{});
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException("Caught TRANSIENT EXCEPTION while closing JRemote Connection.", e,
                    23000036, new Object[]{});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
    }

    /**
     * Closes the connection on its session, removes its context from ContextManager under the
     * caller container recorded on the connection, then drops the session, and possibly its model,
     * once empty. A blank model id or a session key of 0 counts as unset and is rejected, and a
     * model no longer in the registry ends the call quietly. With bForcefulClose every checked
     * failure is only logged, so a forced sweep carries on; without it the failure gets context
     * and is rethrown.
     */
    private void closeJRemoteConnectionLocally(FRemoteConn remoteConn, boolean bForcefulClose) throws UserException,
            ResourceNotAvailableException, BadInputParamException {
        try {

            String modelId = remoteConn.getModelId();
            if (modelId == null || modelId.equalsIgnoreCase("")) {
                throw new UserException("ModelId is not set in the remote object.", 23000008
                        , new Object[]{remoteConn.getLocationId()});
            }
            int sessionKey = remoteConn.getGlobalContext().sessionKey;
            if (sessionKey == 0) {
                throw new UserException("SessionKey is not set in the remote object.", 23000009
                        , new Object[]{remoteConn.getLocationId()});
            }
            ModelRootIntf model = containerRegistry.getModel(modelId);
            if (bForcefulClose && model == null)
                return;
            if (model == null) {
                LogHelper.debug(logger, "Model cannot be found when closing remote object. modelId : " + modelId);
                return;
            }
            SessionIntf session = model.getSession(sessionKey);
            // The connection record and context are read before closeJConnection, which unexports
            // the connection, because they are needed afterwards to remove the context.
            ConnectionBaseIntf connbase = session.getConnectionByConnId(remoteConn.getConnId());
            GlobalContextWrapper ctx = ContainerHelper.getGlobalContextWrapper(remoteConn);

            session.closeJConnection(remoteConn);
            ContextManager.getInstance().removeContext(ctx, modelId, connbase.getCallerContainerId());
            // removeSessionFromRegistry acts only when the session has no connections left or the
            // close is forced, so the session's other open connections keep it alive.
            removeSessionFromRegistry(session, bForcefulClose);
        }

        catch (RemoteException re) {
            if (!bForcefulClose)
                throw new UserException(re, 23000041);
            else
                LogHelper.debug(logger, re.getMessage());
        } catch (ResourceNotAvailableException re) {
            if (!bForcefulClose) {
                re.addContext(23000041);
                throw re;
            } else
                LogHelper.debug(logger, re.getMessage());
        } catch (UserException e) {
            if (!bForcefulClose) {
                e.addContext(23000041);
                throw e;
            } else
                LogHelper.debug(logger, e.getMessage());
        } catch (BadInputParamException e) {
            if (!bForcefulClose) {
                e.addContext(23000041);
                throw e;
            } else
                LogHelper.debug(logger, e.getMessage());
        }
    }

    /**
     * Local counterpart: the connection itself knows its session, so no registry lookup is needed.
     * The context is removed with the caller container id set when the connection was handed out,
     * and the session is dropped only if it now has no connections.
     */
    @Override
    public void closeLocalConnection(LocalIntBase localConn) throws BadInputParamException, UserException,
            ResourceNotAvailableException {
        if (localConn == null) {
            throw new BadInputParamException("Connection object to be closed is passed as null.",
                    23000007);
        }
        ConnectionBaseIntf base = ((ConnectionBaseIntf) localConn);
        SessionIntf session = base.getSession();
        session.closeLocalConnection(localConn);
        ModelRootIntf model = base.getSession().getModelIntf();
        ContextManager.getInstance().removeContext(session.getContext(), model.getModelId(), ((ConnectionBase) localConn).getCallerContainerId());
        removeSessionFromRegistry(session, false);
    }

    /**
     * Uses the container id stamped on the CORBA reference to decide where the close happens. A
     * different id fetches that container from the control service and asks it to close the
     * connection; this container's id closes it locally through the POA. A CORBA TRANSIENT on
     * either path becomes UserException.
     */
    @Override
    public void closeRemoteConnection(RemoteIntBase rIntBase) throws UserException, BadInputParamException,
            ResourceNotAvailableException {
        if (rIntBase == null) {
            throw new BadInputParamException("Connection object to be closed is passed as null.",
                    23000007);
        }
        try {
            int remoteContainerId = rIntBase.containerIdentifier();
            if (remoteContainerId != containerId) {
                try {
                    RemoteContainerIntf remoteContainer = ContainerHelper.getControlService().getContainerById(remoteContainerId);
                    remoteContainer.closeConnection(rIntBase);
                } catch (com.lorrerio.common.exceptions.UserException ex) {
                    throw ExceptionConversionHelper.convertToJavaException(ex);
                } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
                    throw ExceptionConversionHelper.convertToJavaException(ex);
                } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
                    throw ExceptionConversionHelper.convertToJavaException(ex);
                }
            } else {
                closeRemoteConnectionLocally(rIntBase);
            }
        } catch (TRANSIENT e) {
            throw new UserException(e, 23000036, new Object[]{})   ;
        }
    }

    /**
     * Interface name and version must both be non-null and non-empty; each has its own error code,
     * so the caller can tell which one was missing.
     */
    private void validateInterface(String interfaceName, String interfaceVer) throws BadInputParamException {
        if (interfaceName == null || interfaceName.equalsIgnoreCase("")) {
            throw new BadInputParamException(23000012);
        }
        if (interfaceVer == null || interfaceVer.equalsIgnoreCase("")) {
            throw new BadInputParamException(23000013);
        }
    }

    /**
     * Rejects a null id, a null or empty service name, and the literal name 'No Service Specified'
     * in any case.
     */
    private void validateService(ServiceID servId) throws BadInputParamException {
        if (servId == null) {
            throw new BadInputParamException(23000014);
        }
        if (servId.serviceName == null || servId.serviceName.equalsIgnoreCase("") || servId.serviceName.equalsIgnoreCase("No Service Specified")) {
            throw new BadInputParamException(23000015);
        }
    }

    /**
     * Null or empty model ids fail with UserException rather than BadInputParamException, the same
     * result as the model-id check in getSharedModelLocalConnection.
     */
    private void validateModel(String modelId) throws UserException {
        if (modelId == null || modelId.equalsIgnoreCase("")) {
            throw new UserException(23000145);
        }
    }

    /**
     * Two-step lookup: the control service names the container hosting the service for this
     * context, then that container is asked for the connection with this container's id as caller.
     * A null container handle is a UserException. CORBA TRANSIENT and OBJECT_NOT_EXIST at either
     * step become fatal ResourceNotAvailableException naming the service, and control-service
     * exceptions are converted to their Java types.
     */
    private RemoteIntBase getUserModelCORBAConnectionFromCtrlService(GlobalContext context, ServiceID serviceId, String interfaceName,
                                                                     String interfaceVer, String connectionParams) throws BadInputParamException, ResourceNotAvailableException, UserException {
        RemoteIntBase remoteObj = null;
        RemoteContainerIntf remoteContainer = null;
        validateService(serviceId);
        try {
            remoteContainer = ContainerHelper.getControlService().getContainerByServiceId(context, serviceId);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000017,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000017,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
        if (remoteContainer == null) {
            //TODO: Double check here for Container Registry or Control Service Connection object.
            throw new UserException("Could not find remote container handle.",
                    23000021,
                    new Object[]{serviceId.serviceName});
        }
        //connection params may not be sent by user. so making it empty to avoid NPE.
        connectionParams = checkConnectionParams(connectionParams);
        try {
            // User Connection. Sending the current container Id as the caller container Id.
            remoteObj = remoteContainer.getRemoteConnectionToUserModel(context, containerId,
                    serviceId, interfaceName, interfaceVer, connectionParams);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000017,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000017,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
        return remoteObj;
    }

    /**
     * Same two steps as the user-model lookup above, except that the hosting container is asked
     * for a connection-model connection.
     */
    private RemoteIntBase getConnectionModelCORBAConnectionFromCtrlService(GlobalContext context, ServiceID serviceId, String interfaceName,
                                                                           String interfaceVer, String connectionParams) throws BadInputParamException, ResourceNotAvailableException, UserException {
        RemoteIntBase remoteObj = null;
        RemoteContainerIntf remoteContainer = null;
        validateService(serviceId);
        try {
            remoteContainer = ContainerHelper.getControlService().getContainerByServiceId(context, serviceId);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000017,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000017,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
        if (remoteContainer == null) {
            //TODO: Double check here for Container Registry or Control Service Connection object.
            throw new UserException("Could not find remote container handle.",
                    23000021,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
        }
        //connection params may not be sent by user. so making it empty to avoid NPE.
        connectionParams = checkConnectionParams(connectionParams);
        try {
            // Sending the current container Id as the caller container Id.
            remoteObj = remoteContainer.getRemoteConnectionToConnectionModel(context, containerId,
                    serviceId, interfaceName, interfaceVer, connectionParams);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000017,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000017,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
        return remoteObj;
    }


    /**
     * Shared models are located by model id rather than service id. Exceptions from the container
     * lookup get the model id added as context; those from the connection request itself are
     * converted without it.
     */
    private RemoteIntBase getSharedModelCORBAConnectionFromCtrlService(GlobalContext context, String modelId, String interfaceName,
                                                                       String interfaceVer, String connectionParams) throws BadInputParamException, ResourceNotAvailableException,
            UserException {
        RemoteIntBase remoteObj = null;
        RemoteContainerIntf remoteContainer = null;
        validateModel(modelId);
        try {
            remoteContainer = ContainerHelper.getControlService().getContainerByModel(modelId);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            BadInputParamException be = ExceptionConversionHelper.convertToJavaException(ex);
            be.addContext(23000018, modelId);
            throw be;
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            ResourceNotAvailableException re = ExceptionConversionHelper.convertToJavaException(ex);
            re.addContext(23000018, modelId);
            throw re;
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            UserException ue = ExceptionConversionHelper.convertToJavaException(ex);
            ue.addContext(23000018, modelId);
            throw ue;
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000019, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000019, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
        if (remoteContainer == null) {
            //TODO: Double check here for Container Registry or Control Service Connection object.
            throw new UserException("Could not find remote container handle.", 23000019, new Object[]{modelId});
        }

        //connection params may not be sent by user. so making it empty to avoid NPE.
        connectionParams = checkConnectionParams(connectionParams);
        try {
            remoteObj = remoteContainer.getRemoteConnectionToSharedModel(context, containerId, modelId,
                    interfaceName, interfaceVer, connectionParams);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000019, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000019, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
        return remoteObj;
    }

    private FRemoteConn getUserModelJConnectionFromCtrlService(GlobalContextWrapper context, ServiceID serviceId, String interfaceName,
                                                               String interfaceVer, String connectionParams) throws BadInputParamException, ResourceNotAvailableException, UserException {
        RemoteContainerIntf remoteContainer = null;
        validateInterface(interfaceName, interfaceVer);
        GlobalContext ctx = ContainerHelper.getGlobalContext(context);
        if (serviceId != null && !serviceId.serviceName.equalsIgnoreCase("")) {
            try {
                remoteContainer = ContainerHelper.getControlService().getContainerByServiceId(ctx, serviceId);
            }catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
                BadInputParamException be = ExceptionConversionHelper.convertToJavaException(ex);
                be.addContext(23000024, MessageFormatHelper.getServiceNameFromServiceId(serviceId));
                throw be;
            }catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
                ResourceNotAvailableException re = ExceptionConversionHelper.convertToJavaException(ex);
                re.addContext(23000024, MessageFormatHelper.getServiceNameFromServiceId(serviceId));
                throw re;
            }catch (com.lorrerio.common.exceptions.UserException ex) {
                UserException ue = ExceptionConversionHelper.convertToJavaException(ex);
                ue.addContext(23000024, MessageFormatHelper.getServiceNameFromServiceId(serviceId));
                throw ue;
            } catch (TRANSIENT e) {
                ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000024,
                        new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
                re.setLevel(ExceptionLevel.FATAL);
                throw re;
            } catch (OBJECT_NOT_EXIST e) {
                ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000024,
                        new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
                re.setLevel(ExceptionLevel.FATAL);
                throw re;
            }
            connectionParams = checkConnectionParams(connectionParams);
            try {
                JRemoteLocator remoteLoc = remoteContainer.getJRemoteConnectionToUserModel(ctx, containerId, serviceId,
                        interfaceName, interfaceVer, connectionParams);
                FRemoteConn fRemoteConn = lookupJRemoteObj(remoteLoc);
                return fRemoteConn;
            }catch (com.lorrerio.common.exceptions.UserException ex) {
                throw ExceptionConversionHelper.convertToJavaException(ex);
            }catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
                throw ExceptionConversionHelper.convertToJavaException(ex);
            } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
                throw ExceptionConversionHelper.convertToJavaException(ex);
            } catch (TRANSIENT e) {
                ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000024,
                        new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
                re.setLevel(ExceptionLevel.FATAL);
                throw re;
            } catch (OBJECT_NOT_EXIST e) {
                ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000024,
                        new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
                re.setLevel(ExceptionLevel.FATAL);
                throw re;
            }
        }
        throw new BadInputParamException("Service Id is both null.", 23000146);
    }

    /**
     * Java-remote version of the connection-model lookup: the hosting container returns a
     * JRemoteLocator rather than a reference, and lookupJRemoteObj fetches the connection object
     * from the RMI registry the locator names.
     */
    private FRemoteConn getConnectionModelJConnectionFromCtrlService(GlobalContextWrapper context, ServiceID serviceId, String interfaceName,
                                                                     String interfaceVer, String connectionParams) throws BadInputParamException, ResourceNotAvailableException, UserException {
        RemoteContainerIntf remoteContainer = null;
        validateService(serviceId);
        GlobalContext ctx = ContainerHelper.getGlobalContext(context);
        try {
            remoteContainer = ContainerHelper.getControlService().getContainerByServiceId(ctx, serviceId);
        }catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            BadInputParamException be = ExceptionConversionHelper.convertToJavaException(ex);
            be.addContext(23000024, MessageFormatHelper.getServiceNameFromServiceId(serviceId));
            throw be;
        }catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            ResourceNotAvailableException re = ExceptionConversionHelper.convertToJavaException(ex);
            re.addContext(23000024, MessageFormatHelper.getServiceNameFromServiceId(serviceId));
            throw re;
        }catch (com.lorrerio.common.exceptions.UserException ex) {
            UserException ue = ExceptionConversionHelper.convertToJavaException(ex);
            ue.addContext(23000024, MessageFormatHelper.getServiceNameFromServiceId(serviceId));
            throw ue;
        }catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000024,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000024,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
        connectionParams = checkConnectionParams(connectionParams);
        try {
            JRemoteLocator remoteLoc = remoteContainer.getJRemoteConnectionToConnectionModel(ctx, containerId, serviceId,
                    interfaceName, interfaceVer, connectionParams);
            FRemoteConn fRemoteConn = lookupJRemoteObj(remoteLoc);
            return fRemoteConn;
        }catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000024,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000024,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
    }

    /**
     * Locates the hosting container by model id, then asks it for a shared-model locator and
     * fetches the object over RMI. The context wrapper is converted to a CORBA GlobalContext only
     * after the container has been found.
     */
    private FRemoteConn getSharedModelJConnectionFromCtrlService(GlobalContextWrapper context, String modelId, String interfaceName,
                                                                 String interfaceVer, String connectionParams)
            throws BadInputParamException, ResourceNotAvailableException, UserException {
        RemoteContainerIntf remoteContainer = null;
        validateModel(modelId);
        try {
            remoteContainer = ContainerHelper.getControlService().getContainerByModel(modelId);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            BadInputParamException be = ExceptionConversionHelper.convertToJavaException(ex);
            be.addContext(23000026, modelId);
            throw be;
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            ResourceNotAvailableException re = ExceptionConversionHelper.convertToJavaException(ex);
            re.addContext(23000026, modelId);
            throw re;
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            UserException ue = ExceptionConversionHelper.convertToJavaException(ex);
            ue.addContext(23000026, modelId);
            throw ue;
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000026, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            re.addContext(23000026, modelId);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000026, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            re.addContext(23000026, modelId);
            throw re;
        }
        GlobalContext ctx = ContainerHelper.getGlobalContext(context);
        connectionParams = checkConnectionParams(connectionParams);
        try {

            JRemoteLocator remoteLoc = remoteContainer.getJRemoteConnectionToSharedModel(ctx, containerId, modelId, interfaceName, interfaceVer, connectionParams);
            FRemoteConn fRemoteConn = lookupJRemoteObj(remoteLoc);
            return fRemoteConn;
        }catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000026, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            re.addContext(23000026, modelId);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000026, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            re.addContext(23000026, modelId);
            throw re;
        }
    }

    /**
     * Looks up the locator's name at its URL through RMIHelper, casts the result to FRemoteConn
     * and calls unbind on it before returning it. Any exception, including a failed cast or a
     * failing unbind, is wrapped in UserException, so callers see one exception type for every RMI
     * problem.
     */
    private FRemoteConn lookupJRemoteObj(JRemoteLocator remoteLocator) throws UserException {
        FRemoteConn remoteObj = null;
        String remoteServerURL = remoteLocator.url;
        String contextString = remoteLocator.name;
        try {
            LogHelper.debug(logger, "Looking up remote connection:", remoteLocator.name);
            remoteObj = (FRemoteConn) RMIHelper.lookup(remoteServerURL, contextString);
            remoteObj.unbind();
        } catch (Exception e) {
            throw new UserException("Exception when looking up java remote connection object.", e,
                    23000056);
        }
        return remoteObj;        
    }

    /**
     * Asks the control service for the property of the given location, then lets ConfigDefaults
     * supply a default for it. Any failure, including one from the defaults step, is logged and
     * wrapped in UserException naming the property.
     */
    public String getPropertyValue(String locationId, String strProperty) throws UserException {
        try {
            String receivedProperty = ContainerHelper.getControlService().getPropertyValue(locationId, strProperty);
            return ConfigDefaults.getInstance().getPropertyOrDefault(strProperty, receivedProperty);
        } catch (Exception e) {
            LogHelper.printErrorTrace(logger, e);
            throw new UserException("Exception when getting property value:" + strProperty, e,
                    23000111, new Object[]{strProperty});
        }
    }

    /**
     * Builds a scoped key and reads it for this container's location. Service S, model M and
     * property P give 'S|M|P'; service S with a null or empty model gives 'S|P'; an empty or null
     * service gives plain 'P' even when a model is given, so a model alone never scopes the key.
     */
    @Override
    public String getPropertyValue(String serviceName, String modelId, String strProperty) throws UserException {
        String strPropertyPrefix = "";
        String strReturnPropertyValues = "";
        if (serviceName == null)
            serviceName = "";
        if (modelId == null)
            modelId = "";
        if (!serviceName.equalsIgnoreCase(""))
            if (!modelId.equalsIgnoreCase(""))
                strPropertyPrefix = serviceName + "|" + modelId + "|";
            else
                strPropertyPrefix = serviceName + "|";

        strReturnPropertyValues = getPropertyValue(locationId, strPropertyPrefix + strProperty);
        return strReturnPropertyValues;
    }

    /**
     * Closes the connections held by this container's models on behalf of the given caller
     * container id; the parameter shadows the static containerId field. A model whose
     * closeAllConnectionsByLocation returns true and that still has a service goes through
     * removeModelFromRegistry and its empty-or-forced rule. A failure on one model is logged and
     * the sweep moves on, but a ConcurrentModificationException ends the sweep, leaving the
     * remaining models untouched.
     */
    public void closeAllConnectionsByContainerId(int containerId, boolean bForcefulClose) {
        LogHelper.debug(logger, "Closing all connections for location : ", containerId);
        HashMap modelList = containerRegistry.getAllModels();

        if (modelList == null)
            return;
        ModelRootIntf modelIntfObj = null;
        Iterator iter = modelList.values().iterator();
        while (iter.hasNext()) {
            try {
                modelIntfObj = ((ModelRootIntf) iter.next());
                if (modelIntfObj == null)
                    continue;

                boolean bret = modelIntfObj.closeAllConnectionsByLocation(containerId);
                if (bret == true) {
                    ServiceInstanceIntf serviceObj = modelIntfObj.getService();
                    if (serviceObj == null) {
                        continue;
                    }
                    removeModelFromRegistry(modelIntfObj, bForcefulClose);
                }
            } catch (ConcurrentModificationException e) {
                LogHelper.debug(logger, "Concurrency Exception in closeAllConnectionsByLocation.");
                // The iterator cannot be relied on after a concurrent change to the model map, so
                // the sweep stops instead of continuing.
                break;
            } catch (ResourceNotAvailableException ex) {
                LogHelper.printErrorTrace(logger, ex);
                LogHelper.debug(logger,
                        "Some exception happened during closeallconnections for this model..going for next one");
            } catch (UserException ue) {
                LogHelper.printErrorTrace(logger, ue);
                LogHelper.debug(logger,
                        "Some exception happened during closeallconnections for this model..going for next one");
            } catch (BadInputParamException ue) {
                LogHelper.printErrorTrace(logger, ue);
                LogHelper.debug(logger,
                        "Some exception happened during closeallconnections for this model..going for next one");
            }
        }
        LogHelper.debug(logger, "Closed all connections by location ", containerId, " DONE ..........");
    }

    /**
     * Stamps the connection with what closing and logging later read: an empty agent id, this
     * container's location, the caller container id, service name and version (empty strings when
     * no service id is given, as on the shared-model path), model id and the context's session
     * key. Any exception is only logged, and the object is returned as it is, possibly only partly
     * filled.
     */
    protected FRemoteConn populateJRemoteConn(FRemoteConn remoteConnObj, ServiceID sid, String modelId, GlobalContext ctx,
                                              int callerContainerId) {
        try {
            remoteConnObj.setAgentId("");
            remoteConnObj.setLocationId(locationId);
            ((ConnectionBase) remoteConnObj).setCallerContainerId(callerContainerId);
            ServiceData servData = new ServiceData();
            if (sid != null) {
                servData.setServiceVersion(sid.serviceVersion);
                servData.setServiceName(sid.serviceName);
            } else {
                servData.setServiceVersion("");
                servData.setServiceName("");
            }
            LogHelper.debug(logger, "2..POP model=", modelId);
            remoteConnObj.setModelId(modelId);
            remoteConnObj.setServiceData(servData);
            remoteConnObj.setSessionKey(ctx.sessionKey);
            LogHelper.debug(logger, "1..POP model=", remoteConnObj.getModelId());
        } catch (RemoteException e) {
            LogHelper.printErrorTrace(logger, e);
        } catch (Exception e) {
            LogHelper.printErrorTrace(logger, e);
        }
        return remoteConnObj;
    }

    /**
     * Converts the wrapper to a CORBA GlobalContext and lets the control service decide whether it
     * is valid; its exceptions surface as the Java types.
     */
    @Override
    public void validateContext(GlobalContextWrapper context) throws BadInputParamException, UserException, ResourceNotAvailableException {
        try {
            ContainerHelper.getControlService().validateGlobalContext(ContainerHelper.getGlobalContext(context));
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }
    }

    /**
     * Turns a null parameter string into an empty one before it is sent to another container or
     * used locally; any other value, blank text included, is returned unchanged.
     */
    private String checkConnectionParams(String connParams) {
        if (connParams == null) {
            connParams = "";
        }
        return connParams;
    }

    //THESE CALLS NEED NOT BE SYNC, IT IS ONLY WISE TO BE SYNC
    @Override
    public synchronized ActiveConnectionPool getActiveConnectionPool() throws ResourceNotAvailableException {
        // The no-argument form returns the pool the constructor created under the name DataSource,
        // or creates it if it is not there yet.
        return getActiveConnectionPool("DataSource");
    }

    /**
     * Returns the pool for a data source name, creating and caching it on the first request. Being
     * synchronized, two threads asking for the same new name cannot both create it. If
     * CREATE_DBPOOL turned pools off, the map is null, the lookup throws NullPointerException, and
     * that is reported as ResourceNotAvailableException telling the caller to check CREATE_DBPOOL.
     */
    @Override
    public synchronized ActiveConnectionPool getActiveConnectionPool(String strDataSource) throws ResourceNotAvailableException {
        ActiveConnectionPool objActiveConnectionPool = null;

        try {

            objActiveConnectionPool = (ActiveConnectionPool) m_hActiveConnectionPools.get(strDataSource);

            if (objActiveConnectionPool == null) {
                //create lazily
                objActiveConnectionPool = createActiveConnectionPool(strDataSource);
            }

        } catch (NullPointerException e) {
            throw new ResourceNotAvailableException("There maybe an error while initializing Database Connections. Please Recheck" +
                    " System property CREATE_DBPOOL.", e,
                    23000094);
        }
        return objActiveConnectionPool;
    }

    /**
     * Two phases: the driver, URL, user, password and type for the implementation instance are
     * first set on the ActiveConnectionPool class, then a pool is built from the pool-property
     * map. The data source name is only the cache key, since both phases read properties by
     * implementation instance alone. Missing DBUser or DBPassword throws RuntimeException naming
     * the key; an empty pool-property map leaves the pool null and also ends in RuntimeException;
     * any exception while building becomes ResourceNotAvailableException.
     */
    private ActiveConnectionPool createActiveConnectionPool(String strDataSource) throws ResourceNotAvailableException {

        /* Getting Database connection Pool Properties*/

        try {

            Map<String, String> dbPropMap = PropertyReader.getDBProperties(strImplementationInstance);
            String driverClassName = dbPropMap.get("DBDriverName");
            String dbURL = dbPropMap.get("DBUrl");
            String dbUser = dbPropMap.get("DBUser");
            String dbPass = dbPropMap.get("DBPassword");
            String dbType = dbPropMap.get("DBType");
            if (dbUser == null) {
                throw new RuntimeException("Unable to find database user id , please provide database user id, with key '"
                        + "DBUser" + "'");
            }
            if (dbPass == null) {
                throw new RuntimeException("Unable to find database password , please provide database password, with key '"
                        + "DBPassword" + "'");
            }
            // The connection settings go to the class itself, ahead of the pool constructor below
            // that builds from them.
            ActiveConnectionPool.setProperties(driverClassName, dbURL, dbUser, dbPass, dbType);
        } catch (NumberFormatException ex) {
            LogHelper.printDebugTrace(logger, ex);
        }

        ActiveConnectionPool objActiveConnectionPool = null;

        try {
            Map C3P0 = PropertyReader.getDBConnectionPoolProperties(strImplementationInstance);

            if (C3P0.size() > 0) {
                objActiveConnectionPool = new ActiveConnectionPool(C3P0);
            }

        } catch (Exception ex) {
            throw new ResourceNotAvailableException(ex, 23000131);
        }

        if (objActiveConnectionPool == null) {
            throw new RuntimeException("Failed to Create DB Connection Pool");
        }

        // The pool is cached only after it was built, so a failed attempt leaves no entry and the
        // next request tries again.
        m_hActiveConnectionPools.put(strDataSource, objActiveConnectionPool);
        LogHelper.debug(logger, "Database Connection Pool created.");

        return objActiveConnectionPool;
    }

    /**
     * Serves a Java-remote connection-model request from this container, and refuses it once
     * setBeingDeleted(true) has been called. The service must already be registered. A locale
     * entry in the parameters overrides the context's locale, a model is started for the request,
     * a session is reused or created, and the connection is made, stamped and its context
     * recorded. On failure the model is removed again if it has no sessions, so a failed request
     * does not leave a started model behind.
     */
    protected FRemoteConn getConnectionModelJConnectionFromLocalService(GlobalContextWrapper ctxWrapper, ServiceID serviceId, String interfaceName,
                                                                        String interfaceVer, String connectionParams, int callerContainerId)
            throws ResourceNotAvailableException, UserException, BadInputParamException {

        if (isBeingDeleted())
            throw new ResourceNotAvailableException(23000151,
                    new Object[]{"Cannot grant connection. The container is shutting down"});

        ModelRootIntf modelObj = null;
        try {
            FRemoteConn fRemoteConn = null;
            validateService(serviceId);
            ContainerRegistry containerReg = ContainerRegistry.getInstance();
            ServiceInstanceIntf sIntBase = containerReg.getService(serviceId);
            //If service is not loaded explicitly then throw exception during makeUserConnection.
            if (sIntBase == null) {
                throw new UserException(23000115, new Object[]{serviceId.serviceName});
            }

            // If the parsed parameter map holds a locale entry, the wrapper's locale is replaced
            // before the model and session see the context; without that key the wrapper is left
            // as it came.
            HashMap temp = ConnectionParamUtil.parseConnectionParameters(connectionParams);
            String loc = (String) temp.get("locale");
            if (null != loc) {
                ctxWrapper.setLocale(loc);
            }

            // A model is started on every request along this path, with the connection parameters
            // as its startup arguments and an empty load argument.
            modelObj = ContainerHelper.startModel(serviceId, connectionParams, "");
            SessionIntf session = createSessionForModel(modelObj, ctxWrapper, connectionParams);
            fRemoteConn = session.getJRemoteConnection(ctxWrapper, interfaceName, interfaceVer, connectionParams, callerContainerId);
            fRemoteConn = populateJRemoteConn(fRemoteConn, serviceId, modelObj.getModelId(), ContainerHelper.getGlobalContext(ctxWrapper),
                    callerContainerId);

            addContextToContextManager(modelObj, ctxWrapper, callerContainerId);
            return fRemoteConn;
        } catch (UserException e) {
            // isConnectionModel is true whenever the service id has a non-empty name, so the
            // cleanup only runs for requests that named a service; with modelObj still null it
            // does nothing.
            if (isConnectionModel(serviceId))
                removeModelFromRegistry(modelObj, false);
            throw e;
        } catch (BadInputParamException e) {
            if (isConnectionModel(serviceId))
                removeModelFromRegistry(modelObj, false);
            throw e;
        } catch (ResourceNotAvailableException e) {
            if (isConnectionModel(serviceId))
                removeModelFromRegistry(modelObj, false);
            throw e;
        }
    }

    protected FRemoteConn getUserModelJConnectionFromLocalService(GlobalContextWrapper ctxWrapper, ServiceID serviceId, String interfaceName,
                                                                  String interfaceVer, String connectionParams) {
        throw new UnsupportedOperationException();
    }

    /**
     * Shared models are not started on demand here: the model must already be in the registry,
     * otherwise UserException. The connection gets empty service data because no service id is
     * known on this path.
     */
    protected FRemoteConn getSharedModelJConnectionFromLocalService(GlobalContextWrapper ctxWrapper, String modelId, String interfaceName,
                                                                    String interfaceVer, String connectionParams, int callerContainerId)
            throws ResourceNotAvailableException, UserException, BadInputParamException {

        if (isBeingDeleted())
            throw new ResourceNotAvailableException(23000151,
                    new Object[]{"Cannot grant connection. The container is shutting down"});

        validateModel(modelId);

        ContainerRegistry containerReg = ContainerRegistry.getInstance();
        ModelRootIntf modelObj = containerReg.getModel(modelId);

        if (modelObj != null) {
            SessionIntf session = createSessionForModel(modelObj, ctxWrapper, connectionParams);
            FRemoteConn fRemoteConn = session.getJRemoteConnection(ctxWrapper, interfaceName, interfaceVer, connectionParams, callerContainerId);
            fRemoteConn = populateJRemoteConn(fRemoteConn, null, modelObj.getModelId(), ContainerHelper.getGlobalContext(ctxWrapper),
                    callerContainerId);
            addContextToContextManager(modelObj, ctxWrapper, callerContainerId);
            return fRemoteConn;
        }
        throw new UserException(23000149);
    }

    /**
     * Records that a context uses a model on behalf of a caller container; the local close methods
     * call ContextManager.removeContext with the same model id and caller id to undo it.
     */
    protected void addContextToContextManager(ModelRootIntf modelObj, GlobalContextWrapper ctxWrapper, int callerContainerID) {
        ContextManager.getInstance().addContext(ctxWrapper, modelObj.getModelId(), callerContainerID);
    }

    /**
     * Refuses new connections during shutdown, requires a loaded model, reuses or creates the
     * session, then stamps the returned reference with this container's location and id;
     * closeRemoteConnection reads that id back to choose the local close path.
     */
    protected RemoteIntBase getSharedModelCORBAConnectionFromLocalService(GlobalContextWrapper ctxWrapper, String modelId, String interfaceName,
                                                                          String interfaceVer, String connectionParams , int callerContainerId) throws ResourceNotAvailableException, BadInputParamException, UserException {

        if (isBeingDeleted())
            throw new ResourceNotAvailableException(23000151,
                    new Object[]{"Cannot grant connection. The container is shutting down"});
        validateModel(modelId);

        ContainerRegistry containerReg = ContainerRegistry.getInstance();
        ModelRootIntf modelObj = containerReg.getModel(modelId);
        if (modelObj == null) {
            throw new UserException(23000149);
        }

        SessionIntf session = createSessionForModel(modelObj, ctxWrapper, connectionParams);

        //TODO: Can this be directly returned , it's performance oriented

        RemoteIntBase remoteIntBase = session.getRemoteConnection(ctxWrapper, interfaceName, interfaceVer, connectionParams ,callerContainerId);
        remoteIntBase.containerLocation(locationId);
        remoteIntBase.containerIdentifier(containerId);
        addContextToContextManager(modelObj, ctxWrapper, callerContainerId);
        return remoteIntBase;
    }

    protected RemoteIntBase getUserModelCORBAConnectionFromLocalService(GlobalContextWrapper ctxWrapper, ServiceID serviceID,
                                                                        String interfaceName, String interfaceVer, String connectionParams) {
        throw new UnsupportedOperationException();
    }

    /**
     * Asks a specific container, resolved by ContainerHelper from its id, for a connection-model
     * locator and fetches the object over RMI. Unlike the shared-model variant it first refuses
     * the request while this container is being deleted. The service id is validated only after
     * the remote container has been resolved.
     */
    private FRemoteConn getConnectionModelJConnectionFromRemoteContainer(int targetContainerId, GlobalContext ctx, ServiceID serviceId,
                                                                         String interfaceName, String interfaceVer, String connectionParams) throws UserException,
            BadInputParamException, ResourceNotAvailableException {

        if (isBeingDeleted())
            throw new ResourceNotAvailableException(23000151,
                    new Object[]{"Cannot grant connection. The container is shutting down"});

        // ContainerHelper resolves the target by id, with this container's id given as the
        // requester.
        RemoteContainerIntf remoteContainer = ContainerHelper.getRemoteContainerReference(targetContainerId, containerId);

        //Return the result after performing connection
        LogHelper.debug(logger, "Target = ", targetContainerId, " RContainer FOUND ", remoteContainer.getLocationId());
        connectionParams = checkConnectionParams(connectionParams);
        validateService(serviceId);
        try {
            // Sending the current container Id as the caller container Id.
            JRemoteLocator remoteLoc = remoteContainer.getJRemoteConnectionToConnectionModel(ctx, containerId, serviceId,
                    interfaceName, interfaceVer, connectionParams);
            FRemoteConn fRemoteConn = lookupJRemoteObj(remoteLoc);
            return fRemoteConn;
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000143,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000143,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
    }

    /**
     * Resolves the target container by id, normalizes the parameters, validates the model id and
     * asks for a shared-model locator with this container as caller. A local validation failure
     * surfaces unchanged; CORBA TRANSIENT and OBJECT_NOT_EXIST become fatal
     * ResourceNotAvailableException naming the model.
     */
    private FRemoteConn getSharedModelJConnectionFromRemoteContainer(int targetContainerId, GlobalContext ctx, String modelId, String interfaceName,
                                                                     String interfaceVer, String connectionParams) throws UserException, BadInputParamException,
            ResourceNotAvailableException {
        RemoteContainerIntf remoteContainer = ContainerHelper.getRemoteContainerReference(targetContainerId, containerId);

        //Return the result after performing connection
        LogHelper.debug(logger, "Target = ", targetContainerId, " RContainer FOUND ", remoteContainer.getLocationId());
        connectionParams = checkConnectionParams(connectionParams);
        validateModel(modelId);
        try {
            JRemoteLocator remoteLoc = remoteContainer.getJRemoteConnectionToSharedModel(ctx, containerId,
                    modelId, interfaceName, interfaceVer, connectionParams);
            FRemoteConn fRemoteConn = lookupJRemoteObj(remoteLoc);
            return fRemoteConn;
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e,
                    23000019, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e,
                    23000019, new Object[]{modelId});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
    }

    private FRemoteConn getUserModelJConnectionFromRemoteContainer(String targetLocationId, GlobalContext ctx, ServiceID serviceId,
                                                                   String interfaceName, String interfaceVer, String connectionParams) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends the request straight to the target container with this container's id as caller. The
     * local service-id check is the only source of a Java BadInputParamException inside the try,
     * and it gets the target's location added as context.
     */
    private RemoteIntBase getUserModelCORBAConnectionFromRemoteContainer(int targetContainerId, GlobalContext ctx, ServiceID serviceId,
                                                                         String interfaceName, String interfaceVer, String connectionParams) throws UserException, BadInputParamException,
            ResourceNotAvailableException {
        RemoteContainerIntf remoteContainer = ContainerHelper.getRemoteContainerReference(targetContainerId, containerId);

        //Return the result after performing connection
        try {
            connectionParams = checkConnectionParams(connectionParams);
            validateService(serviceId);
            RemoteIntBase remoteObj = remoteContainer.getRemoteConnectionToUserModel(ctx, containerId, serviceId,
                    interfaceName, interfaceVer, connectionParams);
            return remoteObj;
        } catch (BadInputParamException ex) {
            ex.addContext(23000022, remoteContainer.getLocationId());
            throw ex;
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000143,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000143,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
    }

    /**
     * Connection-model counterpart of the method above, with the same validation and exception
     * mapping.
     */
    private RemoteIntBase getConnectionModelCORBAConnectionFromRemoteContainer(int targetContainerId, GlobalContext ctx, ServiceID serviceId,
                                                                               String interfaceName, String interfaceVer, String connectionParams)
            throws UserException, BadInputParamException, ResourceNotAvailableException {
        RemoteContainerIntf remoteContainer = ContainerHelper.getRemoteContainerReference(targetContainerId, containerId);

        //Return the result after performing connection
        try {
            connectionParams = checkConnectionParams(connectionParams);
            validateService(serviceId);
            RemoteIntBase remoteObj = remoteContainer.getRemoteConnectionToConnectionModel(ctx, containerId, serviceId,
                    interfaceName, interfaceVer, connectionParams);
            return remoteObj;
        } catch (BadInputParamException ex) {
            ex.addContext(23000022, remoteContainer.getLocationId());
            throw ex;
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000143,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000143,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceId)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
    }

    /**
     * Shared-model counterpart: the local check here is validateModel, so Java UserException is
     * the type that gets the target's location added. CORBA failures name the target location
     * rather than the model.
     */
    private RemoteIntBase getSharedModelCORBAConnectionFromRemoteContainer(int targetContainerId, GlobalContext ctx,
                                                                           String modelId, String interfaceName, String interfaceVer, String connectionParams) throws UserException, BadInputParamException,
            ResourceNotAvailableException {
        RemoteContainerIntf remoteContainer = ContainerHelper.getRemoteContainerReference(targetContainerId, containerId);

        //Return the result after performing connection
        try {
            connectionParams = checkConnectionParams(connectionParams);
            validateModel(modelId);
            RemoteIntBase remoteObj = remoteContainer.getRemoteConnectionToSharedModel(ctx, containerId, modelId,
                    interfaceName, interfaceVer, connectionParams);
            return remoteObj;
        } catch (UserException ex) {
            ex.addContext(23000022, remoteContainer.getLocationId());
            throw ex;
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(
                    "caught transient exception while 'getSharedModelCORBAConnectionFromRemoteContainer'",
                    e, 23000143, new Object[]{remoteContainer.getLocationId()}
            );
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(
                    "caught transient exception while 'getSharedModelCORBAConnectionFromRemoteContainer'",
                    e, 23000143, new Object[]{remoteContainer.getLocationId()}
            );
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
    }

    /**
     * Finalize would be called if the Container had been deleted or removed i.e. Sudden Abort
     */
    @Override
    protected void finalize() throws Throwable {
        // Only logs; nothing is closed or released here.
        LogHelper.debug(logger, "CONTAINER IS NOW ABORTING!!!!!");
        super.finalize();
    }

    /**
     * Checked at the start of several grant methods; once true, those refuse new connections with
     * ResourceNotAvailableException, while existing connections are left alone.
     */
    public boolean isBeingDeleted() {
        return bBeingDeleted;
    }

    public void setBeingDeleted(boolean b) {
        bBeingDeleted = b;
    }

    /**
     * Only clears the singleton reference, so instance() throws from then on.
     */
    public void destroy() {
        instance = null;
    }


    /**
     * Interrupts the checker thread. Calling it before the constructor started the thread, or
     * after the thread has ended, throws IllegalStateException.
     */
    public void stopConnectionChecker() {
        if (connCheckerObj == null || !connCheckerObj.isAlive())
            throw new IllegalStateException("The connection checker thread has not been started or has already been stopped.");
        connCheckerObj.interrupt();
    }

    /**
     * True only for a non-null id with a non-null, non-empty name; the connection-model grant
     * paths use it to decide whether a failed request should undo the model it started.
     */
    private boolean isConnectionModel(ServiceID serviceID) {
        if (serviceID != null && serviceID.serviceName != null && !serviceID.serviceName.equalsIgnoreCase(""))
            return true;
        return false;
    }

    /**
     * Looks up the model; an unknown id is a UserException. A non-shareable model has all its
     * sessions closed, forcefully if asked, and is removed, and true is returned. A shareable
     * model is left running and false is returned.
     */
    @Override
    public boolean closeModelByForce(String modelId, boolean bForcefulClose) throws UserException,
            ResourceNotAvailableException, BadInputParamException {
        LogHelper.debug(logger, "Closing Model By Force called : Forceful close is ", bForcefulClose);
        ModelRootIntf modelObj = ContainerRegistry.getInstance().getModel(modelId);
        if (modelObj == null) {
            throw new UserException("Model to be closed cannot found.", 23000034,
                    new Object[]{modelId});
        }
        //Even if the model is shareable, we must not destroy it.
        //Because we would have a Proxy instance on the control service and the instance on the container would be it's proxy.
        if (!modelObj.isShareable()) {
            modelObj.closeAllExistingSessions(bForcefulClose);
            removeModelFromRegistry(modelObj, bForcefulClose);
            return true;
        }
        return false;
    }

    /**
     * Destroys the model through its service and removes it from the registry, but only when it
     * has no sessions or the removal is forced; otherwise nothing happens. Null is ignored, which
     * lets failure paths call it before a model exists.
     */
    private void removeModelFromRegistry(ModelRootIntf model, boolean bForcefulClose) throws UserException, ResourceNotAvailableException, BadInputParamException {
        if (model == null)
            return;

        if (model.getSessionCount() == 0 || bForcefulClose) {
            ServiceInstanceIntf service = model.getService();
            String modelId = model.getModelId();
            boolean bIsShareable = model.isShareable();
            service.destroyModel(model);
            containerRegistry.removeModel(modelId);
        }
    }

    /**
     * Closes the session on its model when it has no connections left or the close is forced. The
     * model's closeSession answer decides whether removeModelFromRegistry is tried next, and that
     * method then applies its own session-count rule.
     */
    private void removeSessionFromRegistry(SessionIntf session, boolean bForcefulClose) throws UserException, ResourceNotAvailableException,
            BadInputParamException {
        if (null == session)
            return;

        if (session.getConnectionCount() == 0 || bForcefulClose) {
            ModelRootIntf model = session.getModelIntf();
            boolean bModelToBeDestroyed = model.closeSession(session, bForcefulClose);
            if (bModelToBeDestroyed)
                removeModelFromRegistry(model, bForcefulClose);
        }
    }

    /**
     * One session per model and session key: an existing session for the context's key is reused,
     * a missing one is created with the connection parameters, and a session already being deleted
     * makes the request fail instead of being reused.
     */
    private SessionIntf createSessionForModel(ModelRootIntf model, GlobalContextWrapper ctxWrapper,
                                              String connectionParams) throws UserException, ResourceNotAvailableException,
            BadInputParamException {
        SessionIntf session = model.getSession(ctxWrapper.sessionKey);
        if (session == null) {
            session = model.createSession(ctxWrapper, connectionParams);
        } else if (session.isBeingDeleted()) {
            throw new UserException(23000116,
                    new Object[]{""});
        }
        return session;
    }

    @Override
    public boolean registerModelWithControlService(String modelId, RemoteContainerIntfHolder remoteContainer) {
        boolean bRegisterSucess = false;
        return bRegisterSucess;
    }

    /**
     * Forwards the refresh to the control service. Its exceptions get a refresh context added, and
     * CORBA TRANSIENT or OBJECT_NOT_EXIST become fatal UserException.
     */
    @Override
    public void refreshProxyModel(String modelId, boolean isForcedRefresh) throws UserException, BadInputParamException, ResourceNotAvailableException {
        try {
	    //TODO: Waste of parameter
            isForcedRefresh = false;
            ContainerHelper.getControlService().refreshProxyModel(modelId, isForcedRefresh);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            ResourceNotAvailableException re = ExceptionConversionHelper.convertToJavaException(ex);
            re.addContext(23000035);
            throw re;
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            BadInputParamException be = ExceptionConversionHelper.convertToJavaException(ex);
            be.addContext(23000035);
            throw be;
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            UserException ue = ExceptionConversionHelper.convertToJavaException(ex);
            ue.addContext(23000035);
            throw ue;
        } catch (TRANSIENT e) {
            throw new UserException("caught Corba TRANSIENT Exception", e, ExceptionLevel.FATAL, 23000035);
        } catch (OBJECT_NOT_EXIST e) {
            throw new UserException("caught Corba OBJECT_NOT_EXIST Exception", e, ExceptionLevel.FATAL, 23000035);
        }
    }


    @Override
    public String getImplementationInstance() {
        return strImplementationInstance;
    }

    /**
     * Converts the wrapper and asks the control service to remove the global context; a CORBA
     * TRANSIENT becomes a fatal UserException.
     */
    @Override
    public void removeContextFromControlService(GlobalContextWrapper gcw) throws ResourceNotAvailableException, UserException, BadInputParamException {
        try {
            GlobalContext ctx = ContainerHelper.getGlobalContext(gcw);
            ContainerHelper.getControlService().removeGlobalContext(ctx);
        } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            throw new UserException("caught TRANSIENT EXCEPTION while removing global context from CONTROL SERVICE."
                    , e, ExceptionLevel.FATAL, 23000005);
        }
    }

    @Override
    public LocalIntBase getConnectionModelLocalConnection(GlobalContextWrapper ctxID, ServiceID serviceId, String interfaceName, String interfaceVer, String connectionParams) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException();
    }

    /**
     * Three-way routing for Java-remote connection-model requests, as in the shared-model methods;
     * on the local path this container is both the target and the caller.
     */
    @Override
    public FRemoteConn getConnectionModelJRemoteConnection(GlobalContextWrapper ctxWrapper, int targetContainerId, ServiceID serviceId,
                                                           String interfaceName, String interfaceVer, String connectionParams) throws UserException, BadInputParamException,
            ResourceNotAvailableException {
        FRemoteConn remoteObj = null;
        validateContext(ctxWrapper);
        validateInterface(interfaceName, interfaceVer);
        GlobalContext ctx = ContainerHelper.getGlobalContext(ctxWrapper);
        if (targetContainerId == -1) {
            remoteObj = getConnectionModelJConnectionFromCtrlService(ctxWrapper, serviceId, interfaceName, interfaceVer, connectionParams);
        } else if (targetContainerId == containerId) {
            remoteObj = getConnectionModelJConnectionFromLocalService(ctxWrapper, serviceId, interfaceName, interfaceVer,
                    connectionParams,containerId);
        } else {
            remoteObj = getConnectionModelJConnectionFromRemoteContainer(targetContainerId, ctx, serviceId, interfaceName, interfaceVer,
                    connectionParams);
        }
        return remoteObj;
    }

    /**
     * CORBA counterpart with the same routing; the local path starts a model per request through
     * getConnectionModelCORBAConnectionFromLocalService.
     */
    @Override
    public RemoteIntBase getConnectionModelRemoteConnection(GlobalContextWrapper ctxWrapper, int targetContainerId, ServiceID servId, String interfaceName, String interfaceVer, String connectionParams) throws UserException, BadInputParamException, ResourceNotAvailableException {
        validateContext(ctxWrapper);
        validateInterface(interfaceName, interfaceVer);
        GlobalContext ctx = ContainerHelper.getGlobalContext(ctxWrapper);
        RemoteIntBase remoteObj = null;
        if (targetContainerId == -1) {
            remoteObj = getConnectionModelCORBAConnectionFromCtrlService(ctx, servId, interfaceName, interfaceVer,  connectionParams);
        } else if (targetContainerId == containerId) {
            remoteObj = getConnectionModelCORBAConnectionFromLocalService(ctxWrapper, servId, interfaceName, interfaceVer,
                    connectionParams, containerId);
        } else {
            remoteObj = getConnectionModelCORBAConnectionFromRemoteContainer(targetContainerId, ctx, servId, interfaceName, interfaceVer,
                    connectionParams);
        }
        return remoteObj;
    }

    /**
     * Grants a connection to one model of a registered service, found by its model identifier.
     * Unlike createSessionForModel, it always creates a new session for the request. A missing
     * model is a UserException naming both the model and the service.
     */
    protected FRemoteConn getJRemoteConnectionByModelFromLocalService(GlobalContextWrapper globalContext, int callerContainerId,
                                                                     ServiceID serviceID, String modelId, String interfaceName, String interfaceVersion, String connParams) throws UserException,
            BadInputParamException, ResourceNotAvailableException {
        if (isBeingDeleted())
            throw new ResourceNotAvailableException(23000151,
                    new Object[]{"Cannot grant connection. The container is shutting down"});

        if (modelId == null || modelId.equalsIgnoreCase("")) {
            throw new UserException(23000145);
        }
        ServiceInstanceIntf service = ContainerRegistry.getInstance().getService(serviceID);
        ModelRootIntf model = service.getModelByIdentifier(modelId);
        if (model == null)
            throw new UserException(23000150,
                    new Object[]{modelId, serviceID.serviceName});
        SessionIntf session = model.createSession(globalContext, connParams);
        FRemoteConn conn = session.getJRemoteConnection(globalContext, interfaceName, interfaceVersion, connParams, callerContainerId);
        conn = populateJRemoteConn(conn, serviceID, modelId, ContainerHelper.getGlobalContext(globalContext), callerContainerId);
        addContextToContextManager(model, globalContext, callerContainerId);
        return conn;
    }

    /**
     * Routes by comparing the target with this container's id only: any other value, -1 included,
     * is resolved through ContainerHelper.getRemoteContainerReference and the locator is fetched
     * over RMI. The local path passes the target id, equal to this container's id, as caller id.
     * The context is not validated by this method.
     */
    @Override
    public FRemoteConn getJRemoteConnectionByModelAndService(GlobalContextWrapper globalContext, int targetContainerId,
                                                             ServiceID serviceID, String modelId, String interfaceName, String interfaceVersion,
                                                             String connParams) throws UserException, BadInputParamException, ResourceNotAvailableException {
        try {
            if (targetContainerId != containerId) {
                RemoteContainerIntf remoteContainer = ContainerHelper.getRemoteContainerReference(targetContainerId, containerId);

                //Return the result after performing connection
                LogHelper.debug(logger, "Target = ", targetContainerId, " RContainer FOUND ", remoteContainer.getLocationId());
                String connectionParams = checkConnectionParams(connParams);
                GlobalContext ctx = ContainerHelper.getGlobalContext(globalContext);
                JRemoteLocator remoteLoc = remoteContainer.getJRemoteConnectionByModelAndService(ctx, containerId,
                        serviceID, modelId, interfaceName, interfaceVersion, connectionParams);
                FRemoteConn fRemoteConn = lookupJRemoteObj(remoteLoc);
                return fRemoteConn;
            } else {
                return getJRemoteConnectionByModelFromLocalService(globalContext, targetContainerId, serviceID, modelId, interfaceName, interfaceVersion, connParams);
            }
        }catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        } catch (TRANSIENT e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000143,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceID)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        } catch (OBJECT_NOT_EXIST e) {
            ResourceNotAvailableException re = new ResourceNotAvailableException(e, 23000143,
                    new Object[]{MessageFormatHelper.getServiceNameFromServiceId(serviceID)});
            re.setLevel(ExceptionLevel.FATAL);
            throw re;
        }
    }

    /**
     * Loads the class named by the ClientManagerFactory property, creates it through its public
     * no-argument constructor and requires it to implement ClientManagerFactory; each of these
     * failures becomes BadInputParamException naming the class. The factory then creates the
     * client manager kept in clientManager, and its exceptions get the class name added as
     * context.
     */
    private void startClientManager() throws UserException, BadInputParamException, ResourceNotAvailableException {
        Object clientManagerInstance;
        ClientManagerFactory clientManagerFactory;
        String clientManagerClassName = null;
        try {
            clientManagerClassName = PropertyReader.getPropertyForContainer("ClientManagerFactory");
            Class clientManagerClass = Class.forName(clientManagerClassName);
            clientManagerInstance = clientManagerClass.newInstance();
            if (!(clientManagerInstance instanceof ClientManagerFactory)) {
                throw new BadInputParamException("Invalid ClientManagerFactory class specified in the control config."
                        , 23000172, new Object[] {clientManagerClassName});
            }
            clientManagerFactory = (ClientManagerFactory)clientManagerInstance;
        } catch (ClassNotFoundException ex) {
            throw new BadInputParamException("The class specified in the control config couldnot be found on the classpath.", ex
                    , 23000173, new Object[] {clientManagerClassName});

        } catch (IllegalAccessException ex) {
            throw new BadInputParamException("Client Manager is not properly implemented.", ex
                    , 23000174, new Object[] {clientManagerClassName});
        } catch (InstantiationException ex) {
            throw new BadInputParamException("Client Manager is not properly implemented.", ex
                    , 23000174, new Object[] {clientManagerClassName});
        }
        try {
            clientManager = clientManagerFactory.createClientManager();
        } catch (BadInputParamException ex) {
            ex.addContext(23000176, clientManagerClassName);
            throw ex;
        } catch (ResourceNotAvailableException ex) {
            ex.addContext(23000176, clientManagerClassName);
            throw ex;
        }
    }

    /**
     * Maps the CORBA reference back to its servant through the root POA; the servant is the
     * connection object, which knows its model and session. The lookup runs before _release so the
     * reference is still usable for it. The connection is then closed on its session, its context
     * removed and the session dropped when empty. POA lookup failures become UserException.
     */
    private void closeRemoteConnectionLocally(RemoteIntBase rIntBase) throws UserException, ResourceNotAvailableException,
            BadInputParamException {
        try {
            Servant servant = ORBHelper.getInstance().getRootPOA().reference_to_servant(rIntBase);
            rIntBase._release();
            ConnectionBaseIntf remoteConn = ((ConnectionBaseIntf)servant);
            ModelRootIntf model = remoteConn.getModel();
            if(model==null) {
                throw new UserException("Model is not set in the remote object.", 23000008
                                        , new Object[]{remoteConn.getCallerContainerId()});
            }
            SessionIntf session = remoteConn.getSession();
            session.closeRemoteConnection(remoteConn);
            ContextManager.getInstance().removeContext( session.getContext(), model.getModelId(), remoteConn.getCallerContainerId());
            removeSessionFromRegistry(session, false);
        }catch (WrongAdapter ex) {
            throw new UserException("Wrong Adapter Exception", ex, 23000122);
        }catch (WrongPolicy ex) {
            throw new UserException("Wrong Policy Exception", ex, 23000122);
        }catch (ObjectNotActive ex) {
            throw new UserException("Object Not Found Exception", ex, 23000122);
        }
    }
    /**
     * CORBA twin of the Java-remote connection-model grant: same shutdown check, service check,
     * per-request model start and cleanup on failure, but no locale override, and the reference is
     * stamped with this container's location and id instead of having fields populated.
     */
    protected RemoteIntBase getConnectionModelCORBAConnectionFromLocalService(GlobalContextWrapper ctxWrapper, ServiceID serviceId, String interfaceName,
                                         String interfaceVer, String connectionParams, int callerContainerId) throws ResourceNotAvailableException,UserException, BadInputParamException {

        if (isBeingDeleted())
            throw new ResourceNotAvailableException(23000151,
                    new Object[]{"Cannot grant connection. The container is shutting down"});
        ModelRootIntf modelObj = null;
        try {
            validateService(serviceId);
            ContainerRegistry containerReg = ContainerRegistry.getInstance();
            ServiceInstanceIntf sIntBase = containerReg.getService(serviceId);
            //If service is not loaded explicitly then throw exception during makeUserConnection.
            if (sIntBase == null) {
                throw new UserException(23000115, new Object[]{serviceId.serviceName});
            }
            modelObj = ContainerHelper.startModel(serviceId, connectionParams, "");
            SessionIntf session = createSessionForModel(modelObj, ctxWrapper, connectionParams);

            //TODO: Can this be directly returned , it's performance oriented
            RemoteIntBase remoteIntBase = session.getRemoteConnection(ctxWrapper, interfaceName, interfaceVer, connectionParams, callerContainerId);
            remoteIntBase.containerLocation(locationId);
            remoteIntBase.containerIdentifier(containerId);
            addContextToContextManager(modelObj, ctxWrapper, callerContainerId);
            return remoteIntBase;
        } catch (UserException e) {
            if (isConnectionModel(serviceId))
                removeModelFromRegistry(modelObj, false);
            throw e;
        } catch (BadInputParamException e) {
            if (isConnectionModel(serviceId))
                removeModelFromRegistry(modelObj, false);
            throw e;
        } catch (ResourceNotAvailableException e) {
            if (isConnectionModel(serviceId))
                removeModelFromRegistry(modelObj, false);
            throw e;
        }
    }

    @Override
    public int getContainerId() {
    	return containerId;
    }

    @Override
    public void unregisterWithControlService() throws UserException, BadInputParamException, ResourceNotAvailableException{
        ContainerHelper.unregisterWithControlService(containerId);
    }

    /**
     * Assigned by registration in the constructor, then compared against target ids in routing,
     * stamped on locally served CORBA references and sent as caller id on outgoing requests.
     */
    private static int containerId;
    /**
     * Chosen in initializeArguments; true selects CORBA server registration and starts the ORB
     * thread.
     */
    private boolean acceptCorbaConnections;

    /**
     * Major value of notifications that are acknowledged without any other handling.
     */
    private static final long BROADCAST_MESSAGETYPE = 1000;
    /**
     * Major value that, together with the message PROXY_REFRESH, starts an asynchronous proxy
     * refresh.
     */
    private static final long FULL_REFRESH = 0;
    private static final String PROXY_MESSAGE = "PROXY_REFRESH";
    /**
     * Prefix a message must start with when its notification targets neither a known model nor a
     * known service.
     */
    private static final String UPDATE_PROPERTY = "UPDATE PROPERTY";
    /**
     * The only property name updateProperty acts on.
     */
    private static final String LOG_LEVEL = "LOG_LEVEL";
    /**
     * Processes a batch and returns the ids to acknowledge. Broadcasts are acknowledged only. A
     * full-refresh proxy message starts a refresh thread and is acknowledged before the refresh
     * finishes. Others go to the model named by ToModel and the service named by ToServiceType,
     * and count as processed when either enqueue accepts them. A notification that reaches neither
     * must carry an UPDATE PROPERTY message; otherwise the whole batch fails with UserException
     * and no ids are returned.
     */
    protected long[] handleNotifications(Notification[] notifications) throws UserException {
        ModelRootIntf modelObj = null;
        ServiceInstanceIntf serviceBase = null;
        long[] processedNotificationIds = null;
        Set<Long> processedNotificationIdList = new HashSet<Long>();
        for(int i = 0; i < notifications.length; i++) {
            if( notifications[i].Major == BROADCAST_MESSAGETYPE ) {
                processedNotificationIdList.add(notifications[i].NotificationID);
                continue;
            } else if( (notifications[i].Major == FULL_REFRESH) && notifications[i].message.equals(PROXY_MESSAGE) ) {
                callRefreshProxyModel( notifications[i].ToModel, true );
                processedNotificationIdList.add(notifications[i].NotificationID);
                continue;
            }
            String modelId = notifications[i].ToModel;
            com.lorrerio.Framework.ServiceID serviceId = notifications[i].ToServiceType;
            ContainerRegistry containerReg = ContainerRegistry.getInstance();
            boolean isNotificationProcessed = false;
            // Targets from the previous notification must not carry over
            modelObj = null;
            serviceBase = null;

            // An empty ToModel means the notification has no model target.
            if(!modelId.equals(""))
                modelObj = containerReg.getModel(modelId);

            if(serviceId != null)
                serviceBase = containerReg.getService(serviceId);

            if(modelObj == null && serviceBase == null) {                
                String message = notifications[i].message.trim();
                if(null == message || "".equalsIgnoreCase(message) || (!message.startsWith(UPDATE_PROPERTY))) {
                    throw new UserException(23000145);
                }   
                // Example: 'UPDATE PROPERTY|LOG_LEVEL|DEBUG' splits on the bar into three parts,
                // and parts 1 and 2, LOG_LEVEL and DEBUG, become the property name and value.
                String[] messagedetails = message.split("\\|");
                updateProperty(messagedetails[1], messagedetails[2]);
                // Property updates are acknowledged even when the name is not LOG_LEVEL and
                // nothing changes.
                processedNotificationIdList.add(notifications[i].NotificationID);
            } else {
                if(modelObj != null) {
                    isNotificationProcessed = modelObj.enqueueNotifications(notifications[i]);
                    // The set keeps one copy of each id, so a notification accepted by both the
                    // model and the service, or repeated in the batch, is acknowledged once.
                    if(isNotificationProcessed)
                        processedNotificationIdList.add(notifications[i].NotificationID);
                }
                if(serviceBase != null) {
                    isNotificationProcessed = serviceBase.enqueueNotifications(notifications[i]);
                    if(isNotificationProcessed)
                        processedNotificationIdList.add(notifications[i].NotificationID);
                }
            }
        }
        // The returned order follows HashSet iteration, not the input order.
        processedNotificationIds = new long[processedNotificationIdList.size()];
        int i = 0;
        for(Long currNotificationId : processedNotificationIdList) {
            processedNotificationIds[i] = currNotificationId;
            i++;
        }
        return processedNotificationIds;
    }

    /**
     * Each call creates a new RemoteContainerControl bound to this container and runs the refresh
     * on its own thread, so handleNotifications does not wait for it and exceptions thrown in that
     * thread never reach handleNotifications.
     */
    private void  callRefreshProxyModel(String toModel, final boolean forceRefresh) {
        // The proxy refresh runs on its own thread
        final RemoteContainerControl remoteContainerControlObj = new RemoteContainerControl(this);
        Thread callProxyThread = new Thread() {
            @Override
            public void run() {
                remoteContainerControlObj.refreshProxyModel(toModel, forceRefresh);
            }
        };
        callProxyThread.start();
    }

    /**
     * Only LOG_LEVEL, in any case and with surrounding spaces ignored, has an effect; its value is
     * trimmed before going to LogHelper, and any other property name is ignored.
     */
    private void updateProperty(String property, String value) {
        if(LOG_LEVEL.equalsIgnoreCase(property.trim()))
            LogHelper.updateLogLevel(value.trim());
    }

    /**
     * Logs the notification, forwards it to the control service and returns its answer; a false
     * answer is logged again with the id and returned, not thrown.
     */
    @Override
    public boolean sendNotification(Notification notification) throws ResourceNotAvailableException, UserException, BadInputParamException {
        boolean status = false;
        try{
            LogHelper.info(logger, 24000046, notification.NotificationID, notification.message, notification.Major, notification.FromContainer);
            status = ContainerHelper.getControlService().SendNotification(notification);
            if (!status) {
                LogHelper.info(logger, 24000047, notification.NotificationID );
            }
        }catch(com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }catch(com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }catch(com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
        }
        return status;
    }

    /**
     * Asks the control service for all locations hosting the service and returns whether
     * containerName is among them; List.contains uses String.equals, so the case must match
     * exactly.
     */
    public static boolean isContainerNameForServicePresentInControlService(String serviceName, String containerName)
    throws ResourceNotAvailableException, BadInputParamException, UserException
    {
         LocationIdSeqHolder holder = new LocationIdSeqHolder();
         try{
         ContainerHelper.getControlService().getAllContainersByServiceId(serviceName, holder);
         } catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
         } catch (com.lorrerio.common.exceptions.UserException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
         }  catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            throw ExceptionConversionHelper.convertToJavaException(ex);
         }
   List<String> containerList = Arrays.asList(holder.value) ;
   
   if(!containerList.contains(containerName))
       return false;
   return true;
    }
}
