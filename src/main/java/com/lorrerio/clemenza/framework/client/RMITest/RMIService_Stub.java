/*
 * Client-side proxy for RMISericeIntf. Each method forwards through the RemoteRef given to the
 * constructor, using a Method object resolved once in the static initializer.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIService_Stub extends RemoteStub implements RMISericeIntf, Remote
{
  /**
   * Filled by the static initializer, so both must be set before any call can be forwarded.
   */
  private static Method $method_getModelName_0;
  private static Method $method_print_1;
  private static final long serialVersionUID = 2;
  static Class class$com$lorrerio$clemenza$framework$client$RMITest$RMISericeIntf;

  public RMIService_Stub(RemoteRef remoteRef)
  {
    super(remoteRef);
  }

  public String getModelName()
    throws RemoteException
  {
    try
    {
      // The long is passed as RemoteRef.invoke's method-hash argument, and the null means there
      // are no parameters.
      return (String)this.ref.invoke(this, $method_getModelName_0, null, 6214976740419842798L);
    }
    catch (RuntimeException e)
    {
      // Runtime and remote exceptions pass through unchanged. Any other checked exception is
      // wrapped below, because the interface declares only RemoteException.
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void print()
    throws RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_print_1, null, 4216308509294254048L);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Resolves a class by name and turns a missing class into NoClassDefFoundError, since a static
   * initializer cannot throw a checked exception.
   */
  static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static
  {
    try
    {
      // The ternary loads the interface class only once and caches it in the static field; the
      // next line reuses that cached value.
      $method_getModelName_0 = (class$com$lorrerio$clemenza$framework$client$RMITest$RMISericeIntf == null ? (class$com$lorrerio$clemenza$framework$client$RMITest$RMISericeIntf = class$("com.lorrerio.clemenza.framework.client.RMITest.RMISericeIntf")) : class$com$lorrerio$clemenza$framework$client$RMITest$RMISericeIntf).getMethod("getModelName", new Class[0]);
      $method_print_1 = (class$com$lorrerio$clemenza$framework$client$RMITest$RMISericeIntf == null ? (class$com$lorrerio$clemenza$framework$client$RMITest$RMISericeIntf = class$("com.lorrerio.clemenza.framework.client.RMITest.RMISericeIntf")) : class$com$lorrerio$clemenza$framework$client$RMITest$RMISericeIntf).getMethod("print", new Class[0]);
    }
    catch (NoSuchMethodException e)
    {
      // If either method is missing, class initialization fails, and the stub cannot be used at
      // all.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
}
