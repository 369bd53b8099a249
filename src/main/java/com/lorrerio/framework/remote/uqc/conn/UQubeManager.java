/*
 * Wraps one remote UQube link for one UQC name and slot number, opening it lazily through the
 * container and reopening it whenever the liveness test fails. The link is built from a login
 * context and the authenticated user, both fetched from the ConnectionManager singleton; the
 * context is cached per manager until destroy removes it. computeScriptWithParamsWithQcube packs
 * string parameters into CORBA Any values, runs the script and adds the elapsed time to a
 * per-manager counter that ConnectionManager reads for usage statistics. Equality, hashing and
 * ordering depend on the UQC name and slot number.
 */
package com.lorrerio.framework.remote.uqc.conn;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.UMS.User;
import com.lorrerio.UQCService.UQube;
import com.lorrerio.UQCService.UQubeHelper;
import com.lorrerio.UQCService.UQubePackage.OutputInfo;
import com.lorrerio.UQCService.UQubePackage.ScriptOutput;
import com.lorrerio.UQCService.UQubePackage.ScriptParam;
import com.lorrerio.UQCService.UQubePackage.paramType;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.container.LocalContainerIntf;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.omg.CORBA.Any;

public class UQubeManager implements Comparable {

    /**
     * Null until the first getUqcConn; replaced whenever testUQCConn reports it dead.
     */
    private UQube uqcConn;
    private final String uqcName;
    private final int connNum;
    private final String managerName;
    /**
     * Sum of milliseconds spent in script calls, added in a finally block, so failed calls count
     * too.
     */
    private volatile AtomicLong activeDuration = new AtomicLong();
    /**
     * Set when this class loads, not when a pool is built; getUsageStatistics measures elapsed
     * time from here.
     */
    private static final long poolStartTime = System.currentTimeMillis();
    /** Implementation class of Any for the configured ORB */
    private static String anyType = null;
    /**
     * Login context obtained once per manager by getGlobalContext and removed again in destroy.
     */
    private GlobalContextWrapper globalContext;
    private static final Logger logger = LogHelper.getLogger(UQubeManager.class);

    public UQubeManager(String uqcName, int connNum) {
        this(uqcName, connNum, null);
    }

    public UQubeManager(String uqcName, int connNum, UQube conn) {
        this.uqcConn = conn;
        this.uqcName = uqcName;
        this.connNum = connNum;
        // For UQC "A" and slot 0 the name is "A[0]".
        managerName = uqcName + "[" + connNum + "]";
    }
    
    public boolean testUQCConn() {
        try {
            // _non_existent asks the ORB whether the remote object is gone; any exception, such as
            // a communication failure, also counts as a dead link.
            return uqcConn != null && !uqcConn._non_existent();
        } catch(Exception ex) {
            return false;
        }
    }
    
    /**
     * Reports every failure as false; ConnectionManager.getConnection ignores the result and
     * relies on a later testUQCConn.
     */
    public boolean prepareUQCConn() {
        try {
            getUqcConn();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public UQube getUqcConn() throws UserException, BadInputParamException, ResourceNotAvailableException {
        if(testUQCConn()) {
            return uqcConn;
        }
        // On failure uqcConn keeps its previous value, and the exception gets this manager's name
        // as context.
        try {
            User authenticatedUser = ConnectionManager.getInstance().getAuthenticatedUser();
            uqcConn = createUQCConnection(uqcName, getGlobalContext(),authenticatedUser);
        }
         catch (ResourceNotAvailableException ex) {
            ex.addContext(56000032, managerName);
            throw ex;
        }
        catch (UserException ex) {
            ex.addContext(56000032, managerName);
            throw ex;
        }
        catch (BadInputParamException ex) {
            ex.addContext(56000032, managerName);
            throw ex;
        }
        return uqcConn;
    }

    private static UQube createUQCConnection(String locationID, GlobalContextWrapper ctx, User authenticatedUser)
            throws BadInputParamException, UserException, ResourceNotAvailableException {
        try {
            ServiceID serviceId = new ServiceID("UQCService", "1.0");
            LocalContainerIntf container = Helper.getContainer();
            // The last argument joins a fixed tag with the user's lriDefault and luId using "|";
            // UQubeHelper.narrow then casts the generic remote reference to UQube.
            RemoteIntBase rbase = container.getUserModelRemoteConnection(
                    ctx,
                    -1,
                    serviceId,
                    "UQube",
                    "2.0",
                    "WebService|"
                    + authenticatedUser.lriDefault + "|" + authenticatedUser.luId);
            return UQubeHelper.narrow(rbase);
        }  
        catch (UserException ex) {
            ex.addContext(56000033, locationID);
            throw ex;
        }
        catch (BadInputParamException ex) {
            ex.addContext(56000033, locationID);
            throw ex;
        }
         catch (ResourceNotAvailableException ex) {
            ex.addContext(56000033, locationID);
            throw ex;
        }
    }

    public String computeScriptWithParamsWithQcube(String inputScript, String[] paramNames, String[] paramValues) throws BadInputParamException, ResourceNotAvailableException, UserException {
        long startCompute = System.currentTimeMillis();
        try {
            try {
                // Makes sure a live link exists before parameters are built; failures get the
                // script name as context.
                getUqcConn();
            } 
            catch (BadInputParamException ex) {
                ex.addContext(56000034, inputScript);
                throw ex;
            }
            catch (UserException ex) {
                ex.addContext(56000034, inputScript);
                throw ex;
            }
            catch (ResourceNotAvailableException ex) {
                ex.addContext(56000034, inputScript);
                throw ex;
            }
            if (paramNames.length != paramValues.length) {
                throw new BadInputParamException(56000030);
            }
            org.omg.CORBA.Any[] anyArray = new org.omg.CORBA.Any[paramNames.length];
            // Each value is inserted as a string Any, and every parameter is sent with the
            // primitive type.
            for (int i = 0; i < paramNames.length; i++) {
                anyArray[i] = getAny();
                anyArray[i].insert_string(paramValues[i]);
            }
            paramType type = paramType.ePrimitive;
            ScriptParam[] scriptParams = new ScriptParam[anyArray.length];
            for (int j = 0; j < paramNames.length; j++) {
                scriptParams[j] = new ScriptParam(paramNames[j], type, anyArray[j]);
            }
            ScriptOutput xmlreturn;
            try {
                // Remote exception types are converted to the Java-side types of the same names;
                // any other exception, such as a CORBA system exception, is reported as a
                // connection problem.
                xmlreturn = this.uqcConn.computeScriptWithParams(scriptParams, inputScript);
            }
            catch(com.lorrerio.common.exceptions.UserException ex) {
                UserException javaEx = ExceptionConversionHelper.convertToJavaException(ex);
                javaEx.addContext(56000034, inputScript);
                throw javaEx;
            }
            catch(com.lorrerio.common.exceptions.ResourceNotAvailableException ex) {
                ResourceNotAvailableException javaEx = ExceptionConversionHelper.convertToJavaException(ex);
                javaEx.addContext(56000034, inputScript);
                throw javaEx;
            }
            catch(com.lorrerio.common.exceptions.BadInputParamException ex) {
                BadInputParamException javaEx = ExceptionConversionHelper.convertToJavaException(ex);
                javaEx.addContext(56000034, inputScript);
                throw javaEx;
            }
            catch(Exception ex) {
                throw new ResourceNotAvailableException("Might be a connection related exception", ex, 56000034, new Object[]{inputScript});
            }

            OutputInfo[] info = xmlreturn.output;
            // Only the first output entry is read; missing or empty output gives an empty string.
            if (info == null || info.length == 0) {
                return "";
            }
            return info[0].data.extract_string();
        }
        finally {
            activeDuration.addAndGet(System.currentTimeMillis() - startCompute);
        }
    }

    /**
     * Closes the link if it is still live, then removes the cached context. Each step catches its
     * own failure, so the second runs even when the first throws.
     */
    public void destroy() {
        try {
            if(testUQCConn()) {
                Helper.getContainer().closeRemoteConnection(uqcConn);
            }
        } catch (Exception ex) {
            LogHelper.printDebugTrace(logger, ex);
        }
        try {
            if(globalContext != null) {
                // globalContext is non-null here, so getGlobalContext returns the cached context
                // without a new login.
                ConnectionManager.getInstance().removeGlobalContext(getGlobalContext());
                globalContext = null;
            }
        } catch (Exception ex) {
            LogHelper.printDebugTrace(logger, ex);
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Creates an Any instance of the implementation class matching the configured ORB.
     */
    private Any getAny() {
          Any any = null;
    // The ORB type is read once and cached in a static field: IBMORB, in any letter case, selects
    // the IBM class, and any other value selects the other one.
    if (anyType == null) {
                    String orbType = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "ORBType");

                    if(orbType.equalsIgnoreCase("IBMORB")){
                            anyType = "com.ibm.rmi.corba.AnyImpl";
                    }
                    else{
                            anyType = "com.ooc.CORBA.Any";
                    }
    }
        try {
                     // If the class cannot be loaded or instantiated, the error is logged and null
                     // is returned, so the caller's insert_string then throws
                     // NullPointerException.
                     Class temp = Class.forName(anyType);
                     any =(Any) temp.newInstance();
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(UQubeManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(UQubeManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(UQubeManager.class.getName()).log(Level.SEVERE, null, ex);
        }

                    return any;
    }

    private GlobalContextWrapper getGlobalContext() throws ResourceNotAvailableException, BadInputParamException, UserException {
        // Logs in lazily, at most once per manager until destroy clears the cache.
        if(globalContext == null) {
            globalContext = ConnectionManager.getInstance().getGlobalContext();
        }
        return globalContext;
    }

    public String getManagerName() {
        return managerName;
    }

    @Override
    public String toString() {
        return managerName;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof UQubeManager)) {
            return false;
        }
        UQubeManager holder = (UQubeManager)obj;
        // Compares the same two values hashCode combines, so equal managers hash alike.
        return uqcName.equals(holder.uqcName) && holder.connNum == connNum;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + (this.uqcName != null ? this.uqcName.hashCode() : 0);
        hash = 89 * hash + this.connNum;
        return hash;
    }
    
    public static long getStartTime() {
        return poolStartTime;
    }
    
    public long getActiveDuration() {
        return activeDuration.longValue();
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for other types; orders by the managerName string, which
        // ConnectionManager's sort relies on.
        UQubeManager holder = (UQubeManager)o;
        return this.getManagerName().compareTo(holder.getManagerName()); 
    }
    
}
