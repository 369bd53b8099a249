/*
 * Keeps one lazily built pool of UQubeManager objects, created from configuration: construction
 * starts the container, reads and authenticates the configured user, then builds connPerUQC
 * managers for each configured UQC name without opening any remote link. Callers borrow a manager
 * with checkoutUQubeManager and return it with checkinUQubeManager. The fair Semaphore available
 * counts the free entries in availableUQCConn, while totalUQCConn keeps every manager sorted by
 * name for shutdown and usage statistics. callScript wraps the borrow, the script call and the
 * return in one static call. UQubeManager calls back into getInstance for the authenticated user
 * and for login contexts.
 */
package com.lorrerio.framework.remote.uqc.conn;

import com.lorrerio.UMS.User;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ContainerStarter;
import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.SecurityAgent;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.omg.CORBA.IntHolder;

/**
 * Connection pool manager class that handles the login of the user into VITO and
 * handles creation and closing of connections.
 * 
 */
public class ConnectionManager {
    
    /**
     * Set from CONTAINER_NAME in startContainer and used only in log messages and exception
     * context.
     */
    private String completeContainerName;
    
    /** String array that contains UQC names */
    private String uqcArray[];

    /** Number of connections required per UQC*/
    private int connPerUQC;
    
    /**
     * Configured login name, read in loadUserInformation and reused by getGlobalContext for every
     * new login.
     */
    private String username;
    /**
     * Holds the configured password; in SSO mode AuthenticationHelper overwrites it with the
     * encoded value, which getGlobalContext then logs in with.
     */
    private String password;
    /**
     * Result of SecurityAgent.authenticate during construction; UQubeManager reads its lriDefault
     * and luId fields to build each remote connection.
     */
    private User authenticatedUser;
    /**
     * Assigned only after the constructor completes, so if construction throws it stays null and
     * the next getInstance call tries again.
     */
    private static ConnectionManager instance;
    private static final Logger logger = LogHelper.getLogger(ConnectionManager.class);
    private static final int DEF_CONN_POOL_SIZE = 1;

    /**
     * Every manager created by createConnectionPool, sorted by name; nothing removes entries, so
     * its size is the pool size used by shutdown and statistics.
     */
    private final List<UQubeManager> totalUQCConn = Collections.synchronizedList(new LinkedList<UQubeManager>());    
    /**
     * Managers not checked out: getConnection removes from the head and putConnection appends at
     * the tail, so free managers are handed out in first-in, first-out order.
     */
    private final List<UQubeManager> availableUQCConn = Collections.synchronizedList(new LinkedList<UQubeManager>());
    /**
     * One permit per free manager; a permit is taken before an entry is removed and released after
     * it is added back, so remove(0) finds an entry as long as permits and entries stay paired.
     */
    private Semaphore available;
    private static final long SHUTDOWN_WAIT_TIMEOUT = 5000;

    /**
     * Runs the three setup steps in sequence, so a failure stops the later ones; each exception
     * type gets the same context code and is rethrown as the same object.
     */
    private ConnectionManager() throws BadInputParamException, ResourceNotAvailableException, UserException {
        try {
            startContainer();
            //Authenticating the configured user
            loadUserInformation();
            createConnectionPool();
        }
        catch(ResourceNotAvailableException ex) {
            ex.addContext(56000021);
            throw ex;
        }
        catch(UserException ex) {
            ex.addContext(56000021);
            throw ex;
        }
        catch(BadInputParamException ex) {
            ex.addContext(56000021);
            throw ex;
        }
    }
    /**
     * Returns the singleton instance of the ConnectionManager.
     * @return ConnectionManager
     */
    public static synchronized ConnectionManager getInstance() throws BadInputParamException, ResourceNotAvailableException, UserException {
        if(instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }
    
    /**
     * Shuts down the ConnectionManager. 
     * Closes all connections and shuts down the container.  
     */
    public void shutdown() {
        // Closes the pool while the container is still running and only then stops the container.
        LogHelper.info(logger, 57000013);
        shutdownConnectionPool();
        LogHelper.info(logger, 57000004, completeContainerName);
        ContainerStarter.stop();
    }
    
    /**
     * Creates a connection pool from the configured connections per UQC and UQC names list.
     * The connections themselves are not established here.
     * @throws BadInputParamException if the configuration is missing
     */
    private void createConnectionPool() throws BadInputParamException {
        // Both keys are required; an empty UQC_LIST passes this null check and splits into a
        // single empty name.
        String uqcList = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "UQC_LIST");
        String poolSizeStr = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONN_PER_UQC");

        if (uqcList == null || poolSizeStr == null) {
            throw new BadInputParamException("Config file error.", 56000022, new Object[0]);
        }

        // Example: "A, B" splits into "A" and " B", which the loop below trims to "A" and "B".
        uqcArray = uqcList.split("\\,");
        
        for(int i = 0; i < uqcArray.length; i++) {
            uqcArray[i] = uqcArray[i].trim();
        }
        
        try {
            // A non-numeric value falls back to DEF_CONN_POOL_SIZE (1); zero or a negative number
            // is accepted and yields an empty pool with a zero-permit semaphore.
            connPerUQC = Integer.parseInt(poolSizeStr);
        } catch(NumberFormatException exception) {
            LogHelper.warn(logger, 57000004, poolSizeStr, DEF_CONN_POOL_SIZE);
            connPerUQC = DEF_CONN_POOL_SIZE;
        }

        // The outer loop over the connection index gives the order A[0], B[0], A[1], B[1] for UQCs
        // A and B with connPerUQC 2, so checkouts rotate across UQCs before reusing one.
        for(int connIndex = 0; connIndex < connPerUQC; connIndex++) {
            for(int uqcIndex = 0; uqcIndex < uqcArray.length; uqcIndex++) {
                UQubeManager newManager = new UQubeManager(uqcArray[uqcIndex], connIndex);
                availableUQCConn.add(newManager);
            }
        }

        totalUQCConn.addAll(availableUQCConn);
        // Sorts with UQubeManager.compareTo, that is by the managerName string, so A[10] sorts
        // before A[2].
        Collections.sort(totalUQCConn);
        // Fairness hands freed permits to waiting threads in arrival order.
        available = new Semaphore(availableUQCConn.size(), true);
        LogHelper.info(logger, 57000005);
        LogHelper.info(logger, 57000006, uqcList);
        LogHelper.info(logger, 57000007, connPerUQC);
        LogHelper.info(logger, 57000008, totalUQCConn.size());
    }

    /**
     * Tries to initialize each connection in the pool with a valid connection.
     * If it fails to do so for any or all of the connections in the pool, it 
     * logs the names of the connections that could not be established.
     */
    public void initConnectionPool() {
        // Public and separate from construction: it opens each free manager's remote link through
        // getUqcConn ahead of time. A failure only leaves that manager out of connectionsCreated
        // and is logged at debug level.
        LogHelper.debug(logger, "Creating connection pool...");
        int connectionsCreated = 0;
        for(UQubeManager currManager : availableUQCConn) {
            try {
                currManager.getUqcConn();
                connectionsCreated++;
                LogHelper.debug(logger, "Initiliazed connection: " + currManager.getManagerName());
            }
            catch(BadInputParamException ex) {
                LogHelper.debug(logger, "Could not initialize connection: " + currManager.getManagerName());
                LogHelper.printDebugTrace(logger, ex);
            }
            catch(ResourceNotAvailableException ex) {
                LogHelper.debug(logger, "Could not initialize connection: " + currManager.getManagerName());
                LogHelper.printDebugTrace(logger, ex);
            }
            catch(UserException ex) {
                LogHelper.debug(logger, "Could not initialize connection: " + currManager.getManagerName());
                LogHelper.printDebugTrace(logger, ex);
            }
        }
        LogHelper.info(logger, 57000010, connectionsCreated, totalUQCConn.size());
    }
    
    /**
     * Closes all the UQC connections in the connection pool.
     * Tries to acquire all of the connections so that other threads cannot
     * interfere and check all of the connections out.
     * Does a forceful close if it is unable to acquire all the connections
     * within the stipulated time.
     */
    private synchronized void shutdownConnectionPool() {
        try{
            // Zero-wait attempt to take every permit, which succeeds only when no manager is
            // checked out. On success the permits stay held, so later getConnection calls wait.
            if(available.tryAcquire(totalUQCConn.size())) {
                LogHelper.info(logger, 57000014);
                return;
            }
            LogHelper.warn(logger, 57000015);
            // This second attempt waits up to SHUTDOWN_WAIT_TIMEOUT in TimeUnit.MILLISECONDS for
            // outstanding managers to be checked in.
            if(available.tryAcquire(totalUQCConn.size(), SHUTDOWN_WAIT_TIMEOUT, TimeUnit.MILLISECONDS)) {
                LogHelper.info(logger, 57000016);
                return;
            }
            LogHelper.warn(logger, 57000017);
        } 
        catch (InterruptedException ex) {
            LogHelper.warn(logger, 57000018);
            return;
        } 
        finally { /*Force to close all connections, in order to clean up*/
            // The finally block also runs after each early return and after interruption, so
            // destroy is called on every manager on every path.
            for(UQubeManager currConn : totalUQCConn) {
                currConn.destroy();
            }
        }
    }
    
    /**
     * Returns the authenticated user.
     */
    protected User getAuthenticatedUser() {
        return authenticatedUser;
    }
    
    /**
     * Returns a global context that has been created for the current user.
     * Fetches the IP address of the local machine, logs into the container using 
     * SecurityAgent and creates a UserDependentContext with the SessionId and 
     * AuthId from the login information
     * @throws UserException 
     * @see SecurityAgent
     */
    protected GlobalContextWrapper getGlobalContext() throws BadInputParamException, ResourceNotAvailableException, UserException {
        // Each call logs in afresh and creates a new context; UQubeManager caches one per manager.
        // If the local host lookup fails, the login is skipped and the context is built from the
        // holders' initial value of 0.
        GlobalContextWrapper gc;
        
        IntHolder sessionIdHolder = new IntHolder();
        IntHolder authIdHolder = new IntHolder();

        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            String webMachineIp = inetAddress.getHostAddress();
            // The login fills sessionIdHolder and authIdHolder, whose values feed
            // createUserDependentContext below.
            SecurityAgent.getInstance().login(username, password, 0L, "WEB_CLIENT", webMachineIp, sessionIdHolder, authIdHolder, new String[2]);
        } catch (UnknownHostException ex) {
            LogHelper.printErrorTrace(logger, ex);
        } 
        catch (UserException ex) {
            LogHelper.error(logger, 57000011, username);
            ex.addContext(56000023);
            throw ex;
        } 
        catch (ResourceNotAvailableException ex) {
            LogHelper.error(logger, 57000011, username);
            ex.addContext(56000023);
            throw ex;
        }
        catch (BadInputParamException ex) {
            LogHelper.error(logger, 57000011, username);
            ex.addContext(56000023);
            throw ex;
        }

            gc = Helper.getContainer().createUserDependentContext(sessionIdHolder.value, authIdHolder.value);
            return gc;
    }
    
    /**
     * Removes a global context from the container.
     * @param gc
     */
    protected void removeGlobalContext(GlobalContextWrapper gc) {
        // Failures are logged at debug level and swallowed, so UQubeManager.destroy can carry on.
        try {
            Helper.getContainer().removeContextFromControlService(gc);
        } catch (BadInputParamException ex) {
            LogHelper.printDebugTrace(logger, ex);
        } 
        catch (ResourceNotAvailableException ex) {
            LogHelper.printDebugTrace(logger, ex);
        }
        catch (UserException ex) {
            LogHelper.printDebugTrace(logger, ex);
        }
    }
    
    /**
     * The AuthenticationHelper is built only for its constructor, which authenticates and sets
     * authenticatedUser, and in SSO mode also password.
     */
    private void loadUserInformation() throws ResourceNotAvailableException, UserException, BadInputParamException {
        try {
            username = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "USERNAME");
            password = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "PASSWORD");
            new AuthenticationHelper();
        }
         catch(UserException ex) {
            ex.addContext(56000024);
            throw ex;
        }
        catch(ResourceNotAvailableException ex) {
            ex.addContext(56000024);
            throw ex;
        }
        catch(BadInputParamException ex) {
            ex.addContext(56000024);
            throw ex;
        }
    }

    /**
     * An inner class, so its constructor writes the enclosing instance's password and
     * authenticatedUser fields.
     */
    private class AuthenticationHelper {
        
        private AuthenticationHelper() throws UserException, BadInputParamException, ResourceNotAvailableException {
                String SSO = "SSO";
               String authType = null;
               String passwordSeed = null;

          // Upper-cased before validation, so "sso" matches "SSO"; only PWD, BOTH and SSO are
          // accepted, and BOTH takes the same branch as PWD.
          authType = PropertyReader.getAuthenticationPropertyValue("AuthType").toUpperCase();
          LogHelper.debug(logger, "Authentication Type =" + authType);

          if (!isAuthTypeValid(authType)) {
             throw new BadInputParamException(47000001, new Object[]{authType});
          }

          if (SSO.equals(authType)) {
             passwordSeed = PropertyReader.getAuthenticationPropertyValue("SSO_PASS_SEED");
             LogHelper.debug(logger, "Password Seed loaded");
             // An empty seed is replaced by a fixed placeholder before encoding.
             if (passwordSeed.length() == 0) {
                passwordSeed = "<PASSWORD_SEED>";
             }
             password = encodePassword(username, passwordSeed);
             authenticatedUser = SecurityAgent.getInstance().authenticate(username, password, new String[2]);
          }
          else {
             authenticatedUser = SecurityAgent.getInstance().authenticate(username, password, new String[2]);
          }
        }

        private boolean isAuthTypeValid(String authType) {
          return ("PWD".equals(authType) || "BOTH".equals(authType) || "SSO".equals(authType));
        }

        /**
         * Reverses the seed and appends the user name: seed "abc" with user "bob" gives "cbabob".
         */
        private String encodePassword(String username, String seed) {
          return new StringBuffer(seed).reverse().append(username).toString();
        }
    }
    
    private void startContainer() throws BadInputParamException, ResourceNotAvailableException, UserException {
        String containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");

        // Rejects a missing or empty name before the container is started.
        if (containerName == null || containerName.equalsIgnoreCase("")) {
            LogHelper.info(logger, 57000002, containerName);
            throw new BadInputParamException("Config file error.", 56000025, new Object[0]);
        }
        
        completeContainerName = containerName;
        LogHelper.info(logger, 57000001, completeContainerName);
        
        /*First start the container*/
        try {
            ContainerStarter.start();
            LogHelper.info(logger, 57000003, completeContainerName);
        } catch (UserException ex) {
            ex.addContext(56000026, completeContainerName);
            throw ex;
        } catch (ResourceNotAvailableException ex) {
            ex.addContext(56000026, completeContainerName);
            throw ex;
        } catch (BadInputParamException ex) {
            ex.addContext(56000026, completeContainerName);
            throw ex;
        }
    }
    
    /**
     * Blocks until a permit is free, then takes the head of the free list. The result of
     * prepareUQCConn is ignored, so a manager that could not connect is still returned for the
     * caller to test.
     */
    private UQubeManager getConnection() throws InterruptedException {
        available.acquire();
        UQubeManager conn = availableUQCConn.remove(0);
        conn.prepareUQCConn();
        return conn;
    }

    /**
     * Adds the entry before releasing, so a thread woken by the permit finds it in the list.
     */
    private void putConnection(UQubeManager conn) {
        availableUQCConn.add(conn);
        available.release();
    }
    
    /**
     * Returns a batch in one step and releases one permit per entry; an empty list releases
     * nothing.
     */
    private void putConnection(List<UQubeManager> connList) {
        availableUQCConn.addAll(connList);
        available.release(connList.size());
    }

    /**
     * Synchronized, so only one thread checks out at a time; checkin is not synchronized, so
     * returned managers can still wake a checkout that waits while holding this lock.
     */
    public synchronized UQubeManager checkoutUQubeManager() throws ResourceNotAvailableException {
        List<UQubeManager> defunctList = new LinkedList<UQubeManager>();
        try {
            UQubeManager conn = getConnection();
            //initial check for validity. If the connection is invalid,
            //pick the next connection until there are no more connections available
            int triesLeft = uqcArray.length * connPerUQC - 1;
            while (!conn.testUQCConn()) {              
                defunctList.add(conn);
                if (triesLeft > 0) { // Have another shot at getting a valid connection!
                    conn = getConnection();
                    triesLeft--;
                } else {
                    putConnection(defunctList);
                    throw new ResourceNotAvailableException("No UQC Connections available.", 56000027, new Object[0]);
                }
            }
            putConnection(defunctList);
            return conn;
        } catch (InterruptedException ex) {
            putConnection(defunctList);
            throw new ResourceNotAvailableException("Syncronization Error.", ex, 56000028, new Object[0]);
        } catch (RuntimeException ex) {
            putConnection(defunctList);
            throw ex;
        }
    }
    
    /**
     * Appends the manager to the free list and releases one permit.
     */
    public void checkinUQubeManager(UQubeManager manager) {
        putConnection(manager);
    }

    /**
     * Does an actual script call. Is essentially a static abstraction over the
     * other methods in this class.
     * @param scriptID
     * @return the script output
     */
    public static String callScript(String scriptID, String[] paramName, String[] paramValue) throws ResourceNotAvailableException, UserException, BadInputParamException {
        UQubeManager manager = null;
        ConnectionManager vitoCommunicator;
        try {
            // Constructor failures surface as their own checked exceptions; only an
            // IllegalStateException is wrapped here.
            vitoCommunicator = ConnectionManager.getInstance();
        } 
        catch (IllegalStateException ex) {
            throw new ResourceNotAvailableException("Startup exception.", ex, 56000029, new Object[0]);
        }
        try {
            manager = vitoCommunicator.checkoutUQubeManager();
            // The length check comes after checkout, so a mismatch still borrows a manager and the
            // finally block returns it.
            if (paramName.length != paramValue.length) {
                throw new BadInputParamException(56000030);
            }
            return manager.computeScriptWithParamsWithQcube(scriptID, paramName, paramValue);
        }
        catch (ResourceNotAvailableException ex) {
            ex.addContext(56000031, scriptID);
            throw ex;
        }
         catch (UserException ex) {
            ex.addContext(56000031, scriptID);
            throw ex;
        }
        catch (BadInputParamException ex) {
            ex.addContext(56000031, scriptID);
            throw ex;
        }
        finally {
            // manager stays null when checkout throws, so nothing is returned to the pool in that
            // case.
            if (manager != null) {
                vitoCommunicator.checkinUQubeManager(manager);
            }
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        // On garbage collection this runs shutdown, which also stops the container.
        super.finalize();
        shutdown();
    }
    
    public ConnectionPoolUsage getUsageStatistics() {
        // usage is each manager's summed compute time divided by the time since UQubeManager was
        // loaded: 30000 ms active over 120000 ms elapsed gives 0.25. Arrays follow totalUQCConn's
        // sorted order.
        long[] activeDurations = new long[totalUQCConn.size()];
        double[] usage = new double[totalUQCConn.size()];
        String[] connNames = new String[totalUQCConn.size()];
        long startTime = UQubeManager.getStartTime();
        long elapsedTime = System.currentTimeMillis() - startTime;
        int connNum = 0;

        for(UQubeManager conn : totalUQCConn) {
            connNames[connNum] = conn.getManagerName();
            activeDurations[connNum] = conn.getActiveDuration();
            // If elapsedTime is 0, the double division gives NaN or infinity instead of throwing.
            usage[connNum] = (double)activeDurations[connNum]/elapsedTime;
            connNum++;
        }
        return new ConnectionPoolUsage(connNames, activeDurations, usage, startTime, elapsedTime);
    }
    
    /**
     * Value holder returned by getUsageStatistics; the three arrays are index-aligned, one entry
     * per manager.
     */
    public class ConnectionPoolUsage {
        public final String[] connectionNames;
        public final long[] activeDurations;
        public final double[] usage;
        public final long poolStartTime;
        public final long timeOfMeasurement;
        
        public ConnectionPoolUsage(String[] connectionNames, long[] activeDurations, double[] usage, long poolStartTime, long timeOfMeasurement) {
            this.connectionNames = connectionNames;
            this.activeDurations = activeDurations;
            this.usage = usage;
            this.poolStartTime = poolStartTime;
            this.timeOfMeasurement = timeOfMeasurement;
        }
    }

}
