/*
 * Acts as the client-side proxy for an FRemoteConn object held in another JVM, so each interface
 * call becomes a Java RMI invocation through the RemoteRef given to the constructor. The static
 * initializer resolves every interface method to a Method object once, when the class loads, and
 * each call passes its Method, its arguments and a fixed hash to ref.invoke. Each method then
 * applies the same exception rule: runtime and remote exceptions pass through unchanged, and any
 * other checked exception the interface does not declare is wrapped in UnexpectedException.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.framework.exceptions.UserException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

// RMI client stub for FRemoteConn.

public final class FRemoteConnBaseImpl_Stub
    extends RemoteStub
    implements FRemoteConn
{
    /**
     * Fixed serialization version, so serialized stubs stay compatible with this class as long as
     * the value is unchanged.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * One reflective handle per remote method, filled in by the static initializer and shared by
     * all stub instances; the calls read them and never reassign them.
     */
    private static Method $method_bind_0;
    private static Method $method_getAgentId_1;
    private static Method $method_getConnId_2;
    private static Method $method_getGlobalContext_3;
    private static Method $method_getLocationId_4;
    private static Method $method_getModelId_5;
    private static Method $method_getObject_6;
    private static Method $method_getServiceData_7;
    private static Method $method_getSessionKey_8;
    private static Method $method_ping_9;
    private static Method $method_setAgentId_10;
    private static Method $method_setLocationId_11;
    private static Method $method_setModelId_12;
    private static Method $method_setObject_13;
    private static Method $method_setServiceData_14;
    private static Method $method_setSessionKey_15;
    private static Method $method_unbind_16;
    /**
     * Cached Class objects for parameter and interface types; each is looked up on first need
     * inside the static initializer and reused for every later lookup that needs it.
     */
    static Class remoteConnClass;
    static Class stringClass;
    static Class objectClass;
    static Class serviceDataClass;
    
    static {
	// If any of the lookups below fails, the class fails to load, so a mismatch between this stub
	// and FRemoteConn shows up as soon as the stub is first used rather than on one particular
	// call.
	try {
	    $method_bind_0 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("bind", new Class[] {});
	    $method_getAgentId_1 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("getAgentId", new Class[] {});
	    $method_getConnId_2 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("getConnId", new Class[] {});
	    $method_getGlobalContext_3 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("getGlobalContext", new Class[] {});
	    $method_getLocationId_4 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("getLocationId", new Class[] {});
	    $method_getModelId_5 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("getModelId", new Class[] {});
	    $method_getObject_6 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("getObject", new Class[] {});
	    $method_getServiceData_7 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("getServiceData", new Class[] {});
	    $method_getSessionKey_8 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("getSessionKey", new Class[] {});
	    $method_ping_9 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("ping", new Class[] {});
	    $method_setAgentId_10 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("setAgentId", new Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_setLocationId_11 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("setLocationId", new Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_setModelId_12 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("setModelId", new Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});
	    $method_setObject_13 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("setObject", new Class[] {(objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")))});
	    $method_setServiceData_14 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("setServiceData", new Class[] {(serviceDataClass != null ? serviceDataClass : (serviceDataClass = classForName("com.lorrerio.clemenza.framework.container.ServiceData")))});
	    $method_setSessionKey_15 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("setSessionKey", new Class[] {int.class});
	    $method_unbind_16 = (remoteConnClass != null ? remoteConnClass : (remoteConnClass = classForName("com.lorrerio.clemenza.framework.container.FRemoteConn"))).getMethod("unbind", new Class[] {});
	} catch (NoSuchMethodException e) {
	    // NoSuchMethodError is an Error, so it escapes the static initializer and makes the class
	    // unusable, rather than leaving a null Method that would fail later inside invoke.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    /**
     * RemoteStub keeps this reference in its protected ref field, which every method below uses to
     * reach the remote object.
     */
    public FRemoteConnBaseImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    // from interface FRemoteConn
    public void bind()
	throws RemoteException
    {
	try {
	    // A no-argument call passes null instead of an empty array. The long value is the method
	    // hash that RemoteRef.invoke sends so the server can select the matching method.
	    ref.invoke(this, $method_bind_0, null, -8440897704667647287L);
	} catch (RuntimeException e) {
	    // Runtime exceptions, including ClassCastException from a wrong result type, reach the
	    // caller unchanged.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Checked exceptions that bind does not declare, for example from a server whose interface
	    // differs, are wrapped so the method signature holds.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /** Loads a class by name, turning a missing class into a NoClassDefFoundError. **/
    static Class classForName(String className) {
        // In the shown code this is called only from the static initializer, so a missing class
        // stops the stub class from loading, just as a missing method does.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    // from interface FRemoteConn
    public String getAgentId()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getAgentId_1, null, -3245912503967113724L);
	    // The result arrives typed as Object and is cast to the interface's return type; a value
	    // of another type throws ClassCastException.
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public String getConnId()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getConnId_2, null, 2963474565998609874L);
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public GlobalContextWrapper getGlobalContext()
	throws UserException, RemoteException
    {
	try {
	    // GlobalContextWrapper must be serializable for this result to cross the connection.
	    Object $result = ref.invoke(this, $method_getGlobalContext_3, null, -1214671555223136726L);
	    return ((GlobalContextWrapper) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (UserException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public String getLocationId()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getLocationId_4, null, -9042065111402568458L);
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public String getModelId()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getModelId_5, null, 9174416016091811565L);
	    return ((String) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public Object getObject()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getObject_6, null, -8225975311538388041L);
	    // Any object comes back as is, so no cast can fail here.
	    return ((Object) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public ServiceData getServiceData()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getServiceData_7, null, -4846082460826696785L);
	    return ((ServiceData) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public int getSessionKey()
	throws RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_getSessionKey_8, null, -8308233861868196698L);
	    // The remote int comes back boxed as an Integer and is unboxed here.
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public void ping()
	throws RemoteException
    {
	try {
	    // The call returns nothing, so a normal return only shows that the remote side completed
	    // the call.
	    ref.invoke(this, $method_ping_9, null, 5866401369815527589L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public void setAgentId(String agentId)
	throws RemoteException
    {
	try {
	    // Arguments travel as an Object array in the same order as the parameter types used to
	    // look up the Method in the static initializer.
	    ref.invoke(this, $method_setAgentId_10, new Object[] {agentId}, 8302991022343798620L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public void setLocationId(String locationId)
	throws RemoteException
    {
	try {
	    // Same one-element argument array as setAgentId, matched to the String parameter type.
	    ref.invoke(this, $method_setLocationId_11, new Object[] {locationId}, -8723892950029333235L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public void setModelId(String modelId)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_setModelId_12, new Object[] {modelId}, -7290935263720742192L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public void setObject(Object object)
	throws RemoteException
    {
	try {
	    // The argument is sent across the connection, so it must be serializable or a remote
	    // reference for the call to succeed.
	    ref.invoke(this, $method_setObject_13, new Object[] {object}, 456464208915235554L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public void setServiceData(ServiceData serviceData)
	throws RemoteException
    {
	try {
	    // ServiceData is passed the same way and is also subject to serialization.
	    ref.invoke(this, $method_setServiceData_14, new Object[] {serviceData}, 3868873336614387430L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public void setSessionKey(int sessionKey)
	throws RemoteException
    {
	try {
	    // invoke takes objects only, so the int is boxed before it is sent and unboxed again on
	    // the remote side.
	    ref.invoke(this, $method_setSessionKey_15, new Object[] {new Integer(sessionKey)}, -6821533900779204431L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // from interface FRemoteConn
    public void unbind()
	throws RemoteException
    {
	try {
	    // Same pattern as bind, with no arguments and its own method hash.
	    ref.invoke(this, $method_unbind_16, null, 1301280719579594756L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
