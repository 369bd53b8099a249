/*
 * Client-side proxy for IDDispenser that forwards each call through the RemoteRef given at
 * construction. It uses Method objects resolved once when the class loads, and it unboxes the
 * returned object to the primitive type the interface declares.
 */
package com.lorrerio.clemenza.framework.common;

/**
 * Statically compiled RMI stub for the remote IDDispenser interface of
 * IDGenerator.
 */

public final class IDGenerator_Stub extends java.rmi.server.RemoteStub implements IDDispenser {
	
	private static final long serialVersionUID = 2L;

	private static java.lang.reflect.Method $method_getPersistenceId_0;

	private static java.lang.reflect.Method $method_getSystemUniqueId_1;

	static Class idDispenserClass;

	/*
	 * load method objects for each method in the remote interface
	 */
	static {
		// Both lookups share the cached idDispenserClass; if the interface lacks either method,
		// class initialization fails with NoSuchMethodError.
		try {
			$method_getPersistenceId_0 = 
				(idDispenserClass != null ? idDispenserClass
		               : (idDispenserClass = classForName("com.lorrerio.clemenza.framework.common.IDDispenser")))
				.getMethod("getPersistenceId");
			$method_getSystemUniqueId_1 = 
				(idDispenserClass != null ? idDispenserClass
		               : (idDispenserClass = classForName("com.lorrerio.clemenza.framework.common.IDDispenser")))
				.getMethod("getSystemUniqueId");
		} catch (java.lang.NoSuchMethodException e) {
			throw new java.lang.NoSuchMethodError("stub class initialization failed");
		}
	}
    
    // constructors
    public IDGenerator_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }

	// remote interface methods
	public long getPersistenceId() throws com.lorrerio.framework.exceptions.ResourceNotAvailableException, java.rmi.RemoteException {
	try {
	    // The long argument is the method hash that identifies the operation to the remote side;
	    // no parameters are sent.
	    Object $result = ref.invoke(this, $method_getPersistenceId_0, null, -7282307997872116465L);
	    return ((Long) $result);
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.lorrerio.framework.exceptions.ResourceNotAvailableException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
}

	public int getSystemUniqueId() throws java.rmi.RemoteException {
	try {
	    Object $result = ref.invoke(this, $method_getSystemUniqueId_1, null, -6536315206126604802L);
	    return ((Integer) $result).intValue();
	} catch (java.lang.RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException(
		"undeclared checked exception", e);
	}
}


	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so the static initializer needs
	 * no catch for it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
