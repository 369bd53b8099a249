/*
 * Runs scripts on a UQube CORBA service and returns the first output as a string. When no user
 * connection info is given, performAction borrows a handle from a shared UQCConnectionPool;
 * otherwise it builds a per-user handle from the caller's global context. In both cases it hands
 * the handle to computeScriptOutputWithParams and gives it back afterward in a finally block.
 * Parameters are wrapped as CORBA Any values whose implementation class is chosen once from the
 * ORBType property and cached in a static field. The pool is sized at construction and torn down
 * by a cleanup registered with the ShutdownHook.
 */
package com.lorrerio.services.common;

import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.UQCService.UQube;
import com.lorrerio.UQCService.UQubePackage.OutputInfo;
import com.lorrerio.UQCService.UQubePackage.ScriptOutput;
import com.lorrerio.UQCService.UQubePackage.ScriptParam;
import com.lorrerio.UQCService.UQubePackage.paramType;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.concurrency.UserConnectionInfo;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.ShutdownHook;
import com.lorrerio.clemenza.framework.util.UQCConnectionUtility;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.clemenza.framework.util.pool.UQCConnectionPool;
import com.lorrerio.framework.blo.spi.UQCScriptServiceProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;

import org.apache.log4j.Logger;
import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;

public class LorrerioServiceUQCConnector implements UQCScriptServiceProviderIntf {
    /**
     * Class name of the Any implementation, shared by all instances and filled on the first getAny
     * call; once it is set, the property is never read again.
     */
    private static String anyType = null;
    /**
     * Pool of UQube handles, used only for calls without user connection info; it is created by
     * the int constructor, which every constructor path runs first.
     */
    private UQCConnectionPool objUQCPool = null;
    private static final Logger logger = LogHelper.getLogger(LorrerioServiceUQCConnector.class);

    public LorrerioServiceUQCConnector() {
        // Delegating first creates the pool with a limit of 20 and registers the shutdown cleanup,
        // so objUQCPool is non-null before the limit is adjusted below.
        this(20);
        int expectedConcurrentRequests = 20;
        String concurrentRequests = LorrerioPropertyLoader.getCachedProperty("SystemProperty",
                                                                            "EXPECTEDCONCURRENTREQUESTS");
        // If EXPECTEDCONCURRENTREQUESTS is "50", the pool limit becomes 50; a missing or empty
        // value keeps 20, and a non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        if (concurrentRequests != null && !concurrentRequests.equals("")) {
            expectedConcurrentRequests = Integer.parseInt(concurrentRequests);
        }
        setExpectedConcurrentRequests(expectedConcurrentRequests);

    }

    /**
     * Only changes the pool's maximum size; each call replaces the previous limit.
     */
    public void setExpectedConcurrentRequests(int maxPoolSize) {
        objUQCPool.setMaxPoolSize(maxPoolSize);
    }

    public void destroyPool() {
        try {
            // Failures while destroying are logged as a warning with a debug trace and are not
            // rethrown.
            objUQCPool.destroyAllPooledObjects();
        }
        catch (Exception ex) {
            LogHelper.warn(logger, 24000061);
            LogHelper.printDebugTrace(logger, ex);
        }
    }

    public LorrerioServiceUQCConnector(int maxPoolSize) {
        objUQCPool = new UQCConnectionPool(maxPoolSize);
        // The cleanup thread destroys this pool and, if a CommonServiceClient instance exists,
        // unregisters all clients; each constructed connector adds its own cleanup entry.
        ShutdownHook.getInstance().addOrderedCleanup(new Thread() {
                    @Override
                    public void run() {
                        try {
                            objUQCPool.destroyAllPooledObjects();
                            if (CommonServiceClient.isClientInstancePresent()) {
                                CommonServiceClient.unregisterAllClients();
                            }

                        }
                        catch (LorrerioException exp) {
                            // LorrerioException is checked, so it is wrapped in a RuntimeException
                            // to leave run().
                            throw new RuntimeException(exp.getMessage(), exp);
                        }
                    }
                });

    }

    private String computeScriptOutputWithParams(String strScriptId, String[] parameterNames,
                                                 String[] parameterValues,
                                                 UQube uqcConn, 
                                                 boolean isReadOnlyOperation) throws UserException, 
                                                                                     BadInputParamException, 
                                                                                     ResourceNotAvailableException {

        // Returned unchanged when the script produces no output or when its first output is not a
        // wide string.
        String strScriptOutput = "1";

        //
        // Construct the list of arguments for doing the function call.
        //

        try {
            // Names and values pair up by index, so differing lengths are rejected before any
            // CORBA work.
            if (parameterNames.length != parameterValues.length) {
                throw new BadInputParamException(68000021);
            }

            Any[] anyArray = new Any[parameterNames.length];

            // Every value is inserted as a wide string whatever its name, and each parameter is
            // then tagged as primitive.
            for (int i = 0; i < parameterNames.length; i++) {
                anyArray[i] = getAny();
                anyArray[i].insert_wstring(parameterValues[i]);
            }

            paramType type = paramType.ePrimitive;
            ScriptParam[] scriptParams = new ScriptParam[anyArray.length];
            for (int j = 0; j < parameterNames.length; j++) {
                scriptParams[j] = new ScriptParam(parameterNames[j], type, anyArray[j]);
            }
            System.out.println("script idssss " + strScriptId);
            System.out.println("sArrParams length " + scriptParams.length);
            ScriptOutput soutput =
                uqcConn.computeScriptWithParams(scriptParams, strScriptId);

            OutputInfo[] arrOutputInfo = soutput.output;

            // Only the first OutputInfo is read; any further outputs are ignored.
            if (arrOutputInfo.length != 0) {
                if (arrOutputInfo[0].data.type().kind().value() ==
                    TCKind._tk_wstring) {
                    strScriptOutput = arrOutputInfo[0].data.extract_wstring();
                }
            }
            System.out.println("Script Executed...");
            return strScriptOutput;
        }
        catch (ClassNotFoundException ex) {
            throw new UserException(ex, 68000020);
        }
        catch (IllegalAccessException ex) {
            throw new UserException(ex, 68000020);
        }
        catch (InstantiationException ex) {
            throw new UserException(ex, 68000020);
        }
        catch (com.lorrerio.common.exceptions.UserException ex) {
            UserException e =
                ExceptionConversionHelper.convertToJavaException(ex);
            e.addContext(68000020, strScriptId);
            throw e;
        }
        catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
            ResourceNotAvailableException e =
                ExceptionConversionHelper.convertToJavaException(ex);
            e.addContext(68000020, strScriptId);
            throw e;
        }
        catch (com.lorrerio.common.exceptions.BadInputParamException ex) {
            BadInputParamException e =
                ExceptionConversionHelper.convertToJavaException(ex);
            e.addContext(68000020, strScriptId);
            throw e;
        }

    }

    /**
     * Convenience form that passes false for the read-only flag.
     */
    private String computeScriptOutputWithParams(String strScriptId, String[] parameterNames,
                                                 String[] parameterValues,
                                                 UQube uqcConn) throws UserException, 
                                                                       BadInputParamException, 
                                                                       ResourceNotAvailableException {
        return computeScriptOutputWithParams(strScriptId, parameterNames,
                                             parameterValues, uqcConn,false);
    }

    @Override
    public String performAction(String strScriptId, String[] parameterNames,
                                String[] parameterValues,
                                UserConnectionInfo userConnectionInfo) throws UserException, 
                                                                               BadInputParamException, 
                                                                               ResourceNotAvailableException {
        UQube uqcConn = null;
        GlobalContext globalContext = null;
        boolean isSystemGC = false;
        RemoteContainerIntf remoteContainerIntf = null;
        try {
            // No user connection info means the call runs as the global user through the pool;
            // isSystemGC then routes cleanup to release instead of destroy.
            if (userConnectionInfo == null) {
                uqcConn = getUQCHandleUsingGlobalUser();
                isSystemGC = true;
            } else {
                GlobalContextWrapper gcWrapper =
                    userConnectionInfo.getGc();
                // Rebuilds a GlobalContext from the wrapper's session fields, then locates the
                // UQCService 1.0 container and opens a handle for the user's role id and user id.
                globalContext =
                        new GlobalContext(gcWrapper.sessionKey, gcWrapper.userSessionId,
                                          gcWrapper.authenticationId,
                                          gcWrapper.ctxType);

                ServiceID serviceID =
                    new ServiceID("UQCService", "1.0");
                remoteContainerIntf =
                        ContainerHelper.getRemoteContainerReferenceByServiceId(globalContext,
                                                                               serviceID);
                uqcConn =
                        UQCConnectionUtility.getUQCHandle(globalContext,
                                                          Long.toString(userConnectionInfo.getRoleId()),
                                                          Long.toString(userConnectionInfo.getUserId()),
                                                          remoteContainerIntf);
                isSystemGC = false;
            }
            return computeScriptOutputWithParams(strScriptId, parameterNames,
                                                 parameterValues, uqcConn);
        } finally {
            if (isSystemGC) {
                release(uqcConn);
            } else {
                UQCConnectionUtility.destroy(uqcConn, remoteContainerIntf);
            }
        }
    }

    /**
     * Uses a handle the caller already holds; this connector neither releases nor destroys it, so
     * the caller keeps ownership.
     */
    public String performAction(String strScriptId, String[] parameterNames,
                                String[] parameterValues,
                                UQube uqcConn) throws UserException, 
                                                      BadInputParamException, 
                                                      ResourceNotAvailableException {

        return computeScriptOutputWithParams(strScriptId, parameterNames,
                                             parameterValues, uqcConn);
    }
    
    public String performAction(String strScriptId, String[] parameterNames,
                                String[] parameterValues,
                                UQube uqcConn,boolean isReadOnlyOperation) throws UserException, 
                                                      BadInputParamException, 
                                                      ResourceNotAvailableException {

        return computeScriptOutputWithParams(strScriptId, parameterNames,
                                             parameterValues, uqcConn,isReadOnlyOperation);
    }

    /**
     * Creates a fresh Any by reflection on each call so the class matches the configured ORB; the
     * ORBType property must be set while anyType is still null.
     */
    private Any getAny() throws ClassNotFoundException, 
                                InstantiationException, 
                                IllegalAccessException {
        Any any = null;
        if (anyType == null) {
            String orbType = LorrerioPropertyLoader.getCachedProperty("SystemProperty",
                                                                     "ORBType");
            // ORBType is compared without regard to case, and any value other than IBMORB selects
            // the other class.
            if (orbType.equalsIgnoreCase("IBMORB")) {
                anyType = "com.ibm.rmi.corba.AnyImpl";

            } else {
                anyType = "com.ooc.CORBA.Any";

            }
        }
        try {
            Class temp = Class.forName(anyType);
            any = (Any)temp.newInstance();
            return any;
        }
        catch (ClassNotFoundException ex) {
            throw ex;
        }
        catch (InstantiationException ex) {
            throw ex;
        } 
        catch (IllegalAccessException ex) {
            throw ex;
        }
    }

          
    /**
     * Borrows a handle from the pool and rethrows a pool failure as whichever declared exception
     * type it is.
     */
    private UQube getUQCHandleUsingGlobalUser() throws ResourceNotAvailableException, 
                                                       UserException, 
                                                       BadInputParamException {
        try {
            return objUQCPool.acquire();
        }
        catch (LorrerioException exp) {
            if (exp instanceof UserException) {
                throw (UserException)exp;
            } 
            else if (exp instanceof ResourceNotAvailableException) {
                throw (ResourceNotAvailableException)exp;
            } 
            else if (exp instanceof BadInputParamException) {
                throw (BadInputParamException)exp;
            }
            return null;
        }
    }

    /**
     * Returns a pooled handle, narrowing failures to the declared exception types in the same way
     * as the acquire path.
     */
    private void release(UQube obj) throws ResourceNotAvailableException, 
                                           UserException, 
                                           BadInputParamException {
        try {
            objUQCPool.release(obj);
        }
        catch (LorrerioException exp) {
            if (exp instanceof UserException) {
                throw (UserException)exp;
            } else if (exp instanceof ResourceNotAvailableException) {
                throw (ResourceNotAvailableException)exp;
            } else if (exp instanceof BadInputParamException) {
                throw (BadInputParamException)exp;
            }
        }
    }

     
}
