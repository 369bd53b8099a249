/*
 * Client-side RMI proxy: each public method packs its arguments into an Object array and hands
 * them, with a pre-resolved java.lang.reflect.Method and a fixed long hash, to the inherited
 * RemoteRef. It then casts or unboxes whatever comes back. The Method objects are resolved once,
 * in the static initializer, against interface classes that loadClass fetches by name and caches
 * in static Class fields, and all instances share them. Exceptions from a call are rethrown
 * unchanged when they are unchecked, a RemoteException or declared by the method; other checked
 * ones are wrapped in UnexpectedException.
 */
package com.lorrerio.framework.logging.proxy;

import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Remote Stub for {@link LogServerClientManager}<br>
 */
public final class LogServerClientManagerImpl_Stub extends RemoteStub implements LogServerClientManager, Remote {

	/**
	 * A fixed serial version, because RemoteStub is Serializable through RemoteObject and stubs
	 * are sent between JVMs. Deserialization only succeeds when both sides' copies of this class
	 * carry the same value, so changing it on one side alone makes the stream incompatible.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * One Method per remote operation, set by the static block before any instance exists and
	 * passed by each stub method to ref.invoke. Overloads get their own field:
	 * closeUserSessionWithFlagMethod and getGlobalPropertyWithFlagMethod add a trailing boolean,
	 * and createUserSessionWithContextMethod takes a GlobalContextWrapper, a String and an int.
	 */
	private static java.lang.reflect.Method changeUserPasswordMethod;
	private static java.lang.reflect.Method closeLogServerConnectionMethod;
	private static java.lang.reflect.Method closeUserSessionMethod;
	private static java.lang.reflect.Method closeUserSessionWithFlagMethod;
	private static java.lang.reflect.Method createUserSessionWithContextMethod;
	private static java.lang.reflect.Method createUserSessionMethod;
	private static java.lang.reflect.Method getAuthenticationPropertyMethod;
	private static java.lang.reflect.Method getContainerPropertyMethod;
	private static java.lang.reflect.Method getDecryptedPropertyValueMethod;
	private static java.lang.reflect.Method getGlobalPropertyMethod;
	private static java.lang.reflect.Method getGlobalPropertyWithFlagMethod;
	private static java.lang.reflect.Method getLogServerConnectionMethod;
	private static java.lang.reflect.Method getMultiValueContainerPropertyMethod;
	private static java.lang.reflect.Method getMultiValueGlobalPropertyMethod;
	private static java.lang.reflect.Method getPropertyForContainerMethod;
	private static java.lang.reflect.Method getSoftBlockPropertiesMethod;
	private static java.lang.reflect.Method getUserSessionMethod;
	private static java.lang.reflect.Method pingMethod;
	private static java.lang.reflect.Method registerSessionMethod;
	private static java.lang.reflect.Method resetTimerOnAlertsMethod;
	private static java.lang.reflect.Method unregisterSessionMethod;
	private static java.lang.reflect.Method validateChangePasswordFeatureMethod;

	// Lazily loaded classes used to resolve the remote methods
	static java.lang.Class jClientManagerClass;
	/**
	 * Each use in the static block tests the field for null and calls loadClass only the first
	 * time. A name such as java.lang.String that appears dozens of times there is therefore loaded
	 * once.
	 */
	static java.lang.Class stringClass;
	static java.lang.Class logServerClientManagerClass;
	/**
	 * Needed only as the parameter type when resolving closeLogServerConnection.
	 */
	static java.lang.Class centralLoggerRemoteConnClass;
	/**
	 * Needed only as the first parameter type of the three-argument createUserSession overload.
	 */
	static java.lang.Class globalContextWrapperClass;
	/**
	 * getMethod matches declared parameter types exactly, so this must be java.util.List, the type
	 * getSoftBlockProperties declares, and not a concrete list class.
	 */
	static java.lang.Class listClass;

	static {
		// A single getMethod failure anywhere in this block aborts all of it. Renaming or
		// re-typing any one interface method therefore makes the whole stub class fail to
		// initialize, not just that one call.
		try	{ 
			// Parameter types must match the declaration one for one, here three Strings. A
			// different count or order would make getMethod throw NoSuchMethodException.
			changeUserPasswordMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("changeUserPassword", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			// Resolved against LogServerClientManager, as getLogServerConnection is below. Every
			// other operation is looked up on JClientManager, and getMethod also finds public
			// methods a type inherits.
			closeLogServerConnectionMethod = (logServerClientManagerClass != null ? logServerClientManagerClass : (logServerClientManagerClass = loadClass("com.lorrerio.framework.logging.proxy.LogServerClientManager"))).getMethod("closeLogServerConnection", new Class[] {(centralLoggerRemoteConnClass != null ? centralLoggerRemoteConnClass : (centralLoggerRemoteConnClass = loadClass("com.lorrerio.services.logging.dist.CentralLoggerRemoteConn")))});
			closeUserSessionMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("closeUserSession", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			// Same name as the line above; only the trailing boolean.class tells getMethod which
			// overload to return, so the two fields hold different Method objects.
			closeUserSessionWithFlagMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("closeUserSession", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), boolean.class});
			createUserSessionWithContextMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("createUserSession", new Class[] {(globalContextWrapperClass != null ? globalContextWrapperClass : (globalContextWrapperClass = loadClass("com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class});
			// Eight parameters. The primitive slots use long.class and int.class rather than Long
			// or Integer, since getMethod treats primitive and wrapper types as different.
			createUserSessionMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("createUserSession", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), long.class, (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			getAuthenticationPropertyMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getAuthenticationProperty", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			getContainerPropertyMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getContainerProperty", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			getDecryptedPropertyValueMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getDecryptedPropertyValue", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			getGlobalPropertyMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getGlobalProperty", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			// The three-argument overload of getGlobalProperty, told apart from the line above by
			// boolean.class.
			getGlobalPropertyWithFlagMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getGlobalProperty", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), boolean.class});
			// An empty Class array selects the no-argument method; ping and
			// validateChangePasswordFeature are resolved the same way.
			getLogServerConnectionMethod = (logServerClientManagerClass != null ? logServerClientManagerClass : (logServerClientManagerClass = loadClass("com.lorrerio.framework.logging.proxy.LogServerClientManager"))).getMethod("getLogServerConnection", new Class[] {});
			getMultiValueContainerPropertyMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getMultiValueContainerProperty", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			getMultiValueGlobalPropertyMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getMultiValueGlobalProperty", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			getPropertyForContainerMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getPropertyForContainer", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			getSoftBlockPropertiesMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getSoftBlockProperties", new Class[] {(listClass != null ? listClass : (listClass = loadClass("java.util.List")))});
			getUserSessionMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("getUserSession", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			pingMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("ping", new Class[] {});
			registerSessionMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("registerSession", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			resetTimerOnAlertsMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("resetTimerOnAlerts", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			unregisterSessionMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("unregisterSession", new Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
			validateChangePasswordFeatureMethod = (jClientManagerClass != null ? jClientManagerClass : (jClientManagerClass = loadClass("com.lorrerio.framework.proxy.JClientManager"))).getMethod("validateChangePasswordFeature", new Class[] {});
		} catch (NoSuchMethodException e) {
		    // Being an Error, this leaves class initialization unwrapped. The JVM then marks the
		    // class erroneous, so every later attempt to use the stub fails with
		    // NoClassDefFoundError.
		    throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	/**
	 * Stores the given RemoteRef in the inherited ref field, through which every method below
	 * sends its call. The stub keeps no other per-instance state.
	 */
	public LogServerClientManagerImpl_Stub(RemoteRef theRemoteRef) {
		super(theRemoteRef);
	}

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#changeUserPassword(java.lang.String, java.lang.String, java.lang.String)
     *
     */
	public void changeUserPassword(java.lang.String param0, java.lang.String param1, java.lang.String param2) throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try	{
		    // The long is the hash RemoteRef.invoke takes to identify the operation, paired with
		    // this exact signature and Method. Arguments go in the order the Method was resolved
		    // with.
		    ref.invoke(this, this.changeUserPasswordMethod, new java.lang.Object[] {param0, param1, param2}, 4181984831096563198L);
        } catch (java.lang.RuntimeException e) {
            // Catch order matters: unchecked exceptions and RemoteException pass through first,
            // then each declared checked exception, and only what is left reaches the final catch.
            // Moving the java.lang.Exception catch earlier would wrap everything.
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Any other checked exception from invoke cannot pass through this signature, so it is
            // wrapped in UnexpectedException, itself a RemoteException. Callers therefore see only
            // unchecked exceptions, RemoteException or the declared types, with the original kept
            // as the cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

	/**
	 * Loads a class by fully qualified name with Class.forName, which uses the loader that defined
	 * this stub class and initializes the loaded class. A missing class becomes
	 * NoClassDefFoundError carrying the original message; thrown from the static block, it stops
	 * initialization just as the NoSuchMethodError there does.
	 */
	static java.lang.Class loadClass(java.lang.String theClassName) {
	    try	{
	        return java.lang.Class.forName(theClassName);
	    } catch (java.lang.ClassNotFoundException e) {
	        throw new java.lang.NoClassDefFoundError(e.getMessage());
	    }
	}

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.logging.proxy.LogServerClientManager#closeLogServerConnection(com.lorrerio.services.logging.dist.CentralLoggerRemoteConn)
     *
     */
	public void closeLogServerConnection(com.lorrerio.services.logging.dist.CentralLoggerRemoteConn param0) throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
	    try	{
		    // The connection object is the only element of the argument array and must be
		    // marshallable for the call to be sent. A marshalling failure arrives as a
		    // RemoteException subclass and is rethrown by the second catch.
		    ref.invoke(this, this.closeLogServerConnectionMethod, new java.lang.Object[] {param0}, -7453379746243934928L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#closeUserSession(java.lang.String)
     *
     */
	public void closeUserSession(java.lang.String param0) throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // Uses the one-argument closeUserSessionMethod and its own hash; the two-argument
		    // overload below is a separate operation with a different hash.
		    ref.invoke(this, this.closeUserSessionMethod, new java.lang.Object[] {param0}, -5641485734306526122L);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#closeUserSession(java.lang.String, boolean)
     *
     */
	public void closeUserSession(java.lang.String param0, boolean param1) throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // The boolean is boxed by hand to the shared Boolean.TRUE or Boolean.FALSE constants,
		    // because the argument array holds only objects. Passing true sends Boolean.TRUE in
		    // the second slot.
		    ref.invoke(this, this.closeUserSessionWithFlagMethod, new java.lang.Object[] {param0, (param1 ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE)}, -6093804892550477730L);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#createUserSession(com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper, java.lang.String, int)
     *
     */
	public com.lorrerio.framework.proxy.JSessionManager createUserSession(com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper param0, java.lang.String param1, int param2) throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // The int is boxed with new Integer because an Object array cannot hold primitives.
		    // The GlobalContextWrapper goes first, matching the order given to getMethod.
		    java.lang.Object $result = ref.invoke(this, this.createUserSessionWithContextMethod, new java.lang.Object[] {param0, param1, new java.lang.Integer(param2)}, -5407963743697896995L);
            // The cast sits inside the try, so a result of the wrong type throws
            // ClassCastException, which the RuntimeException catch rethrows unchanged. A null
            // result casts without error and is returned as null.
            return ((com.lorrerio.framework.proxy.JSessionManager) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#createUserSession(java.lang.String, java.lang.String, long, java.lang.String, java.lang.String, java.lang.String, int, java.lang.String)
     *
     */
	public com.lorrerio.framework.proxy.JSessionManager createUserSession(java.lang.String param0, java.lang.String param1, long param2, java.lang.String param3, java.lang.String param4, java.lang.String param5, int param6, java.lang.String param7) throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // Boxes the long with new Long in slot three and the int with new Integer in slot
		    // seven, matching long.class and int.class in createUserSessionMethod.
		    java.lang.Object $result = ref.invoke(this, this.createUserSessionMethod, new java.lang.Object[] {param0, param1, new java.lang.Long(param2), param3, param4, param5, new java.lang.Integer(param6), param7}, 3234099438117439046L);
            return ((com.lorrerio.framework.proxy.JSessionManager) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getAuthenticationProperty(java.lang.String, java.lang.String)
     *
     */
	public java.lang.String getAuthenticationProperty(java.lang.String param0, java.lang.String param1) throws com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // Among its own checked exceptions only UserException is declared, so the catch list
		    // is shorter. BadInputParamException or ResourceNotAvailableException, if they are
		    // checked, would reach the last catch and arrive as UnexpectedException.
		    java.lang.Object $result = ref.invoke(this, this.getAuthenticationPropertyMethod, new java.lang.Object[] {param0, param1}, -5003764883390620214L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getContainerProperty(java.lang.String, java.lang.String)
     *
     */
	public java.lang.String getContainerProperty(java.lang.String param0, java.lang.String param1) throws com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // Two Strings in and one String out, with the same exception handling as
		    // getAuthenticationProperty.
		    java.lang.Object $result = ref.invoke(this, this.getContainerPropertyMethod, new java.lang.Object[] {param0, param1}, -6801025850943913151L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getDecryptedPropertyValue(java.lang.String, java.lang.String, java.lang.String)
     *
     */
	public java.lang.String getDecryptedPropertyValue(java.lang.String param0, java.lang.String param1, java.lang.String param2) throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // Three String arguments, sent in declaration order; the String the remote method
		    // returns becomes the result. Unlike the other single-String getters, this one also
		    // passes BadInputParamException and ResourceNotAvailableException straight through.
		    java.lang.Object $result = ref.invoke(this, this.getDecryptedPropertyValueMethod, new java.lang.Object[] {param0, param1, param2}, 467993902500889079L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getGlobalProperty(java.lang.String, java.lang.String)
     *
     */
	public java.lang.String getGlobalProperty(java.lang.String param0, java.lang.String param1) throws com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // The two-argument getGlobalProperty, dispatched through getGlobalPropertyMethod with
		    // its own hash.
		    java.lang.Object $result = ref.invoke(this, this.getGlobalPropertyMethod, new java.lang.Object[] {param0, param1}, 3445052529832655704L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getGlobalProperty(java.lang.String, java.lang.String, boolean)
     *
     */
	public java.lang.String getGlobalProperty(java.lang.String param0, java.lang.String param1, boolean param2) throws com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // Selects the three-argument overload through getGlobalPropertyWithFlagMethod; the
		    // flag is boxed to a Boolean constant as in the two-argument closeUserSession.
		    java.lang.Object $result = ref.invoke(this, this.getGlobalPropertyWithFlagMethod, new java.lang.Object[] {param0, param1, (param2 ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE)}, 5715083408148943212L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.logging.proxy.LogServerClientManager#getLogServerConnection()
     *
     */
	public com.lorrerio.services.logging.dist.CentralLoggerRemoteConn getLogServerConnection() throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // There are no arguments, so null is passed in place of the argument array; the result
		    // is cast to CentralLoggerRemoteConn.
		    java.lang.Object $result = ref.invoke(this, this.getLogServerConnectionMethod, null, 8900971906579931368L);
            return ((com.lorrerio.services.logging.dist.CentralLoggerRemoteConn) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getMultiValueContainerProperty(java.lang.String, java.lang.String)
     *
     */
	public java.lang.String[] getMultiValueContainerProperty(java.lang.String param0, java.lang.String param1) throws com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // The result is cast to String[]. An array of another component type fails the cast
		    // with ClassCastException, which is rethrown as is.
		    java.lang.Object $result = ref.invoke(this, this.getMultiValueContainerPropertyMethod, new java.lang.Object[] {param0, param1}, -326027132269615548L);
            return ((java.lang.String[]) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getMultiValueGlobalProperty(java.lang.String)
     *
     */
	public java.lang.String[] getMultiValueGlobalProperty(java.lang.String param0) throws com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // Single-key variant of the multi-value lookup; the result is cast to String[], as in
		    // getMultiValueContainerProperty.
		    java.lang.Object $result = ref.invoke(this, this.getMultiValueGlobalPropertyMethod, new java.lang.Object[] {param0}, 8506762701311742044L);
            return ((java.lang.String[]) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getPropertyForContainer(java.lang.String, java.lang.String)
     *
     */
	public java.lang.String getPropertyForContainer(java.lang.String param0, java.lang.String param1) throws com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // Same shape as getContainerProperty but bound to getPropertyForContainerMethod and
		    // its own hash.
		    java.lang.Object $result = ref.invoke(this, this.getPropertyForContainerMethod, new java.lang.Object[] {param0, param1}, 1568320944013808311L);
            return ((java.lang.String) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getSoftBlockProperties(java.util.List)
     *
     */
	public java.util.HashMap getSoftBlockProperties(java.util.List param0) throws com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    // The raw List is the single argument and the result is cast to a raw HashMap, so no
		    // element types are checked here. A mismatch only shows up where the caller reads
		    // entries from the map.
		    java.lang.Object $result = ref.invoke(this, this.getSoftBlockPropertiesMethod, new java.lang.Object[] {param0}, -186280606249498568L);
            return ((java.util.HashMap) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#getUserSession(java.lang.String)
     *
     */
	public com.lorrerio.framework.proxy.JSessionManager getUserSession(java.lang.String param0) throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, java.rmi.RemoteException {
        try {
		    // Declares BadInputParamException and ResourceNotAvailableException but not
		    // UserException. A UserException thrown remotely, if it is checked, is therefore
		    // wrapped in UnexpectedException by the last catch.
		    java.lang.Object $result = ref.invoke(this, this.getUserSessionMethod, new java.lang.Object[] {param0}, 722339020273638879L);
            return ((com.lorrerio.framework.proxy.JSessionManager) $result);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#ping()
     *
     */
	public void ping() throws java.rmi.RemoteException {
        try {
		    // No arguments and no result, so a normal return is the only success signal. Only
		    // RemoteException is declared, so any checked exception coming back from the remote
		    // side is wrapped.
		    ref.invoke(this, this.pingMethod, null, 5866401369815527589L);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#registerSession(java.lang.String)
     *
     */
	public void registerSession(java.lang.String param0) throws com.lorrerio.framework.exceptions.BadInputParamException, java.rmi.RemoteException {
        try {
		    // One String argument; BadInputParamException is the only checked type passed through
		    // besides RemoteException.
		    ref.invoke(this, this.registerSessionMethod, new java.lang.Object[] {param0}, -1654380483336046065L);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#resetTimerOnAlerts(java.lang.String)
     *
     */
	public void resetTimerOnAlerts(java.lang.String param0) throws java.lang.Exception {
		    // Unlike every other method here, there is no try block. The signature declares
		    // java.lang.Exception, so whatever invoke throws, checked or not, reaches the caller
		    // as is, with no UnexpectedException wrapping.
		    ref.invoke(this, this.resetTimerOnAlertsMethod, new java.lang.Object[] {param0}, 3639417179196156871L);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#unregisterSession(java.lang.String)
     *
     */
	public void unregisterSession(java.lang.String param0) throws com.lorrerio.framework.exceptions.BadInputParamException, java.rmi.RemoteException {
        try {
		    // Same argument and exception handling as registerSession, dispatched through
		    // unregisterSessionMethod.
		    ref.invoke(this, this.unregisterSessionMethod, new java.lang.Object[] {param0}, -7057070451733969465L);
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.lorrerio.framework.proxy.JClientManager#validateChangePasswordFeature()
     *
     */
	public boolean validateChangePasswordFeature() throws com.lorrerio.framework.exceptions.BadInputParamException, com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, java.rmi.RemoteException {
        try {
		    java.lang.Object $result = ref.invoke(this, this.validateChangePasswordFeatureMethod, null, -1683898299693769193L);
            // The remote boolean comes back boxed as a Boolean and is unboxed here. A null result
            // would throw NullPointerException, which the RuntimeException catch passes on
            // unchanged.
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (java.lang.RuntimeException e) {
		    throw e;
		} catch (java.rmi.RemoteException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.BadInputParamException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
            throw e;
        } catch (com.lorrerio.framework.exceptions.UserException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

}
