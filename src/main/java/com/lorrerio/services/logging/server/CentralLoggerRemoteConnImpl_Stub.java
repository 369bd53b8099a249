/*
 * Client-side RMI proxy for a central logger connection. Each interface method packs its arguments
 * into an Object array and sends them through the inherited remote reference, together with a
 * reflected Method and a per-method hash, then casts or unboxes the reply. The Method objects are
 * resolved once in the static initializer from the FRemoteConn and CentralLoggerIntf interfaces,
 * and the loaded Class objects are cached in static fields. If any named method or class is
 * missing, the class fails to initialize. Callers see unchecked exceptions and RemoteException
 * subtypes, plus UserException from getGlobalContext.
 */
package com.lorrerio.services.logging.server;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ServiceData;

import java.rmi.RemoteException;
import java.rmi.server.RemoteStub;

import org.apache.log4j.spi.LoggingEvent;

public final class CentralLoggerRemoteConnImpl_Stub extends RemoteStub
        implements com.lorrerio.services.logging.dist.CentralLoggerRemoteConn,
                com.lorrerio.clemenza.framework.container.FRemoteConn {
    // constructors
    /**
     * Create a stub from the specified RemoteRef. The subclass of stub should have a constructor that takes a RemoteRef
     * argument for use by UnicastRef.readExternal() when reconstituting remote objects.
     */
    public CentralLoggerRemoteConnImpl_Stub(java.rmi.server.RemoteRef ref) {
        // Stores the reference in the inherited ref field, which every method below passes its
        // call through; this object keeps no other per-instance state.
        super(ref);
    }

    /**
     * 
     * @throws RemoteException
     */
    public void bind() throws RemoteException {
        try {
            // No arguments are sent, so null takes the place of the parameter array; the long is
            // the hash RemoteRef.invoke uses to identify the remote method, sent along with the
            // Method resolved for bind in the static block.
            ref.invoke(this, $method_bind_0, null, -8440897704667647287L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception is one the interface does not declare, so it is wrapped
            // in UnexpectedException, itself a RemoteException, which keeps the throws clause
            // true.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public String getAgentId() throws RemoteException {
        try {
            // The reply is cast to String; a reply of another type fails with ClassCastException,
            // which the RuntimeException clause passes through unchanged.
            Object $result = ref.invoke(this, $method_getAgentId_1, null, -3245912503967113724L);
            return ((java.lang.String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public String getConnId() throws RemoteException {
        try {
            // Same shape as getAgentId with its own Method and hash; a null reply casts to null
            // and is returned as is.
            Object $result = ref.invoke(this, $method_getConnId_2, null, 2963474565998609874L);
            return ((java.lang.String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public GlobalContextWrapper getGlobalContext() throws RemoteException,
            com.lorrerio.framework.exceptions.UserException {
        try {
            Object $result = ref.invoke(this, $method_getGlobalContext_3, null, -1214671555223136726L);
            return ((GlobalContextWrapper) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public String getLocationId() throws RemoteException {
        try {
            // Nothing is cached on this side, so each call goes through invoke again to fetch the
            // location id.
            Object $result = ref.invoke(this, $method_getLocationId_4, null, -9042065111402568458L);
            return ((java.lang.String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the maximum chunk size reported by the remote logger.
     * 
     * @throws RemoteException
     */
    public int getMaxChunkSize() throws RemoteException {
        try {
            // An int result arrives boxed as an Integer and is unboxed here; a null reply would
            // throw NullPointerException, passed through by the RuntimeException clause. This
            // method is resolved on CentralLoggerIntf, not FRemoteConn.
            Object $result = ref.invoke(this, $method_getMaxChunkSize_5, null, -3865486947449754463L);
            return ((java.lang.Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public String getModelId() throws RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getModelId_6, null, 9174416016091811565L);
            return ((java.lang.String) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public Object getObject() throws RemoteException {
        try {
            // The cast to Object changes nothing; the value is whatever came back, and its class
            // must be loadable here for the reply to unmarshal.
            Object $result = ref.invoke(this, $method_getObject_7, null, -8225975311538388041L);
            return ((java.lang.Object) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public ServiceData getServiceData() throws RemoteException {
        try {
            Object $result = ref.invoke(this, $method_getServiceData_8, null, -4846082460826696785L);
            return ((ServiceData) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public int getSessionKey() throws RemoteException {
        try {
            // Like getMaxChunkSize, the key comes back boxed and is unboxed with intValue, so a
            // reply of Integer 7 returns 7.
            Object $result = ref.invoke(this, $method_getSessionKey_9, null, -8308233861868196698L);
            return ((java.lang.Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @param loggingEvent_0
     * @throws RemoteException
     */
    public void log(org.apache.log4j.spi.LoggingEvent loggingEvent_0) throws RemoteException {
        try {
            // The event is wrapped in a one-element array because invoke takes arguments by
            // position; that one slot lines up with the single LoggingEvent parameter of the
            // Method resolved on CentralLoggerIntf.
            ref.invoke(this, $method_log_10, new java.lang.Object[] { loggingEvent_0 }, 5581725530775683065L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @param loggingEvents_0
     * @throws RemoteException
     */
    public void log(LoggingEvent[] loggingEvents_0) throws RemoteException {
        try {
            // The whole array is one argument, not spread out, so the remote side receives a
            // single LoggingEvent[] in one call; this overload is told apart from the single-event
            // one by its own Method and hash.
            ref.invoke(this, $method_log_11, new java.lang.Object[] { loggingEvents_0 }, -1620498695174868970L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public void ping() throws RemoteException {
        try {
            // No arguments and no result, so the call returns normally only if the remote
            // invocation completes; a transport failure surfaces as RemoteException.
            ref.invoke(this, $method_ping_12, null, 5866401369815527589L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @param agentId
     * @throws RemoteException
     */
    public void setAgentId(String agentId) throws RemoteException {
        try {
            // The setters share one shape: the value goes in a one-element array matching the
            // String parameter type used for this method in the static lookup.
            ref.invoke(this, $method_setAgentId_13, new java.lang.Object[] { agentId }, 8302991022343798620L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @param _locId
     * @throws RemoteException
     */
    public void setLocationId(String _locId) throws RemoteException {
        try {
            ref.invoke(this, $method_setLocationId_14, new java.lang.Object[] { _locId }, -8723892950029333235L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @param _modelId
     * @throws RemoteException
     */
    public void setModelId(String _modelId) throws RemoteException {
        try {
            ref.invoke(this, $method_setModelId_15, new java.lang.Object[] { _modelId }, -7290935263720742192L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @param obj
     * @throws RemoteException
     */
    public void setObject(Object obj) throws RemoteException {
        try {
            // The parameter is declared Object, so any value compiles, but it must be
            // marshallable; a value that cannot be written fails inside invoke with a
            // RemoteException.
            ref.invoke(this, $method_setObject_16, new java.lang.Object[] { obj }, 456464208915235554L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @param serviceData
     * @throws RemoteException
     */
    public void setServiceData(ServiceData serviceData) throws RemoteException {
        try {
            ref.invoke(this, $method_setServiceData_17, new java.lang.Object[] { serviceData },
                    3868873336614387430L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @param sessionKey
     * @throws RemoteException
     */
    public void setSessionKey(int sessionKey) throws RemoteException {
        try {
            // invoke takes Object arguments, so the int is boxed in an Integer; the matching
            // Method was looked up with int.class as its parameter type.
            ref.invoke(this, $method_setSessionKey_18, new java.lang.Object[] { new Integer(sessionKey) },
                    -6821533900779204431L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * 
     * @throws RemoteException
     */
    public void unbind() throws RemoteException {
        try {
            ref.invoke(this, $method_unbind_19, null, 1301280719579594756L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Reflected interface methods handed to invoke, one per remote call. They are set only in the
     * static initializer, and the numeric suffix keeps the two log overloads apart.
     */
    private static java.lang.reflect.Method $method_bind_0;

    private static java.lang.reflect.Method $method_getAgentId_1;

    private static java.lang.reflect.Method $method_getConnId_2;

    private static java.lang.reflect.Method $method_getGlobalContext_3;

    private static java.lang.reflect.Method $method_getLocationId_4;

    private static java.lang.reflect.Method $method_getMaxChunkSize_5;

    private static java.lang.reflect.Method $method_getModelId_6;

    private static java.lang.reflect.Method $method_getObject_7;

    private static java.lang.reflect.Method $method_getServiceData_8;

    private static java.lang.reflect.Method $method_getSessionKey_9;

    private static java.lang.reflect.Method $method_log_10;

    private static java.lang.reflect.Method $method_log_11;

    private static java.lang.reflect.Method $method_ping_12;

    private static java.lang.reflect.Method $method_setAgentId_13;

    private static java.lang.reflect.Method $method_setLocationId_14;

    private static java.lang.reflect.Method $method_setModelId_15;

    private static java.lang.reflect.Method $method_setObject_16;

    private static java.lang.reflect.Method $method_setServiceData_17;

    private static java.lang.reflect.Method $method_setSessionKey_18;

    private static java.lang.reflect.Method $method_unbind_19;

    /**
     * Class caches filled by the conditional expressions in the static block, so each class is
     * loaded there at most once even though FRemoteConn is named seventeen times.
     */
    static Class remoteConnClass;

    static Class centralLoggerIntfClass;

    static Class loggingEventClass;

    static Class loggingEventArrayClass;

    static Class stringClass;

    static Class objectClass;

    static Class serviceDataClass;

    static {
        // Each Method is found by exact name and parameter types; if an interface drops or changes
        // a signature, getMethod throws NoSuchMethodException and the class cannot initialize.
        try {
            $method_bind_0 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("bind", new java.lang.Class[] {});
            $method_getAgentId_1 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("getAgentId", new java.lang.Class[] {});
            $method_getConnId_2 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("getConnId", new java.lang.Class[] {});
            $method_getGlobalContext_3 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("getGlobalContext", new java.lang.Class[] {});
            $method_getLocationId_4 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("getLocationId", new java.lang.Class[] {});
            // Only getMaxChunkSize and the two log overloads are looked up on CentralLoggerIntf;
            // the other seventeen come from FRemoteConn.
            $method_getMaxChunkSize_5 = (centralLoggerIntfClass != null ? centralLoggerIntfClass
                    : (centralLoggerIntfClass =
                            classForName("com.lorrerio.services.logging.dist.CentralLoggerIntf")))
                                    .getMethod("getMaxChunkSize", new java.lang.Class[] {});
            $method_getModelId_6 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("getModelId", new java.lang.Class[] {});
            $method_getObject_7 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("getObject", new java.lang.Class[] {});
            $method_getServiceData_8 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("getServiceData", new java.lang.Class[] {});
            $method_getSessionKey_9 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("getSessionKey", new java.lang.Class[] {});
            $method_log_10 = (centralLoggerIntfClass != null ? centralLoggerIntfClass
                    : (centralLoggerIntfClass =
                            classForName("com.lorrerio.services.logging.dist.CentralLoggerIntf")))
                                    .getMethod(
                                            "log", new java.lang
                                                    .Class[] { (loggingEventClass != null ? loggingEventClass : (loggingEventClass =
                                                            classForName(
                                                                    "org.apache.log4j.spi.LoggingEvent"))) });
            // The array type is loaded by its JVM binary name, the form Class.forName needs for
            // array classes.
            $method_log_11 = (centralLoggerIntfClass != null ? centralLoggerIntfClass
                    : (centralLoggerIntfClass =
                            classForName("com.lorrerio.services.logging.dist.CentralLoggerIntf")))
                                    .getMethod(
                                            "log", new java.lang
                                                    .Class[] {
                                                            (loggingEventArrayClass != null
                                                                    ? loggingEventArrayClass
                                                                    : (loggingEventArrayClass =
                                                                            classForName(
                                                                                    "[Lorg.apache.log4j.spi.LoggingEvent;"))) });
            $method_ping_12 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("ping", new java.lang.Class[] {});
            $method_setAgentId_13 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod(
                                            "setAgentId", new java.lang.Class[] {
                                                    (stringClass != null ? stringClass
                                                            : (stringClass = classForName("java.lang.String"))) });
            $method_setLocationId_14 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod(
                                            "setLocationId", new java.lang.Class[] {
                                                    (stringClass != null ? stringClass
                                                            : (stringClass = classForName("java.lang.String"))) });
            $method_setModelId_15 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod(
                                            "setModelId", new java.lang.Class[] {
                                                    (stringClass != null ? stringClass
                                                            : (stringClass = classForName("java.lang.String"))) });
            $method_setObject_16 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod(
                                            "setObject", new java.lang.Class[] {
                                                    (objectClass != null ? objectClass
                                                            : (objectClass = classForName(
                                                                    "java.lang.Object"))) });
            $method_setServiceData_17 =
                    (remoteConnClass != null ? remoteConnClass
                            : (remoteConnClass = classForName(
                                    "com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                            .getMethod("setServiceData",
                                                    new java.lang.Class[] { (serviceDataClass != null
                                                            ? serviceDataClass
                                                            : (serviceDataClass =
                                                                    classForName(
                                                                            "com.lorrerio.clemenza.framework.container.ServiceData"))) });
            // Primitive types cannot be loaded by name, so int.class is used directly.
            $method_setSessionKey_18 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod(
                                            "setSessionKey", new java.lang.Class[] { int.class });
            $method_unbind_19 = (remoteConnClass != null ? remoteConnClass
                    : (remoteConnClass =
                            classForName("com.lorrerio.clemenza.framework.container.FRemoteConn")))
                                    .getMethod("unbind", new java.lang.Class[] {});
        } catch (NoSuchMethodException e) {
            // Being an Error, NoSuchMethodError leaves the static initializer without being
            // wrapped in ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit
     * inside expressions in the static initializer, whose catch covers only NoSuchMethodException.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * RemoteStub is Serializable, so stubs are sent between JVMs; both ends need the same value
     * for a stub to deserialize.
     */
    private static final long serialVersionUID = 2;
}
