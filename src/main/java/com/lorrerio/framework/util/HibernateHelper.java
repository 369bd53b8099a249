/*
 * Keeps a static registry of Hibernate SessionFactory objects by name, built from a config file on
 * disk or on the classpath and closed by a JVM shutdown hook. The expected order of calls is
 * registerSessionFactory, then createSession, which opens a session with a transaction already
 * begun. Next come native SQL calls through evaluateSQLUpdate or evaluateSQLQuery with positional
 * parameters, and finally closeSession, which commits or rolls back and always closes. test shows
 * that sequence; main runs three script functions through ScriptInterpreter.
 */
package com.lorrerio.framework.util;

import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.exceptions.LorrerioException;
import com.lorrerio.services.common.ScriptInterpreter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateHelper {

    private static final Logger lg = LogHelper.getLogger(HibernateHelper.class);

    /**
     * Holds one factory per name; a name may map to null if registerSessionFactory(name, null) is
     * called.
     */
    private static final Map<String, SessionFactory> hibFactories = new HashMap<String, SessionFactory>();

    static {
        // At JVM shutdown each registered factory is closed; null entries are skipped.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                for (SessionFactory sessionFactory : hibFactories.values()) {
                    if (sessionFactory != null) {
                        sessionFactory.close();
                    }
                }
            }
        });
    }

    public synchronized static SessionFactory getSessionFactory(String name) {
        return hibFactories.get(name);
    }

    /**
     * Overwrites any existing entry without closing the previous factory; the config-file overload
     * closes it first.
     */
    public synchronized static void registerSessionFactory(String name, SessionFactory factory) {
        hibFactories.put(name, factory);
    }

    public synchronized static boolean isRegistered(String name) {
        return hibFactories.containsKey(name);
    }

    /**
     * The config is loaded before the old factory is closed, so a missing file leaves the current
     * registration intact. If buildSessionFactory then fails, the old factory is already closed
     * and removed, and the name stays unregistered.
     */
    public synchronized static void registerSessionFactory(String configFile, String name, boolean isClassPath) throws HibernateException, MalformedURLException, LorrerioException {
        Configuration config = loadConfiguration(configFile, isClassPath);
        unregisterConfig(name);
        SessionFactory factory = config.buildSessionFactory();
        registerSessionFactory(name, factory);
    }

    /**
     * With isClassPath false the path is a filesystem path turned into a file URL. With true it
     * goes through Class.getResource, which resolves it relative to this class's package unless it
     * starts with "/". Both missing cases throw the same exception with the path.
     */
    public static Configuration loadConfiguration(String configFilePath, boolean isClassPath) throws MalformedURLException, RuntimeException, HibernateException, LorrerioException {
        URL configFileURL;
        if (!isClassPath) {
            File configFile = new File(configFilePath);
            if (!configFile.exists()) {
                throw new BadInputParamException(81000039, new Object[]{configFilePath});
            }
            configFileURL = configFile.toURI().toURL();
        } else {
            configFileURL = HibernateHelper.class.getResource(configFilePath);
            if (configFileURL == null) {
                throw new BadInputParamException(81000039, new Object[]{configFilePath});
            }
        }
        Configuration config = new Configuration().configure(configFileURL);
        return config;
    }

    /**
     * The caller owns the returned session and must end it with closeSession, because its
     * transaction is already open.
     */
    public static Session createSession(String configName) throws LorrerioException {
        if (isRegistered(configName)) {
            Session session = getSessionFactory(configName).openSession();
            session.beginTransaction();
            return session;
        } else {
            throw new UserException(81000041, new Object[]{configName});
        }
    }

    /**
     * Ends the transaction and then closes the session. If commit or rollback throws, the session
     * is still closed.
     */
    public static void closeSession(Session session, boolean committed) {
        // The commit flag picks the outcome: true commits, false rolls back.
        try {
            if (committed) {
                session.getTransaction().commit();
            } else {
                session.getTransaction().rollback();
            }
        } finally {
            session.close();
        }
    }

    public static void unregisterConfig(String configName) throws HibernateException {
        // A name registered with null is not removed here, because the lookup returns null.
        if (hibFactories.get(configName) != null) {
            hibFactories.get(configName).close();
            hibFactories.remove(configName);
        }

    }

    /**
     * Binds each argument by zero-based position to the '?' placeholders in order, for example
     * ("a", 5) sets ? #0 to "a" and ? #1 to 5. A call with no arguments passes an empty array, so
     * nothing is bound.
     */
    private static SQLQuery setupQuery(Session session, String queryStr, Object... objs) throws HibernateException {
        SQLQuery query = session.createSQLQuery(queryStr);
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                query.setParameter(i, objs[i]);
            }
        }
        return query;
    }

    public static int evaluateSQLUpdate(Session session, String updateQueryStr, Object... objs) throws HibernateException {
        SQLQuery query = setupQuery(session, updateQueryStr, objs);
        // Returns the number of rows affected.
        return query.executeUpdate();
    }

    public static List evaluateSQLQuery(Session session, String queryStr, Object... objs) {
        SQLQuery query = setupQuery(session, queryStr, objs);
        // For a select of several columns, each element of the list is an Object[] row; for a
        // single column, each element is the value itself.
        return query.list();
    }

    public static void main(String[] args) throws HibernateException, MalformedURLException, UserException, BadInputParamException {
        // Sets the component name before the interpreter is created, then runs three script
        // functions, refreshing the script libraries after each.
        ConfigDefaults.COMPONENT_IN_USE = "HIBERNATE_HELPER";
        ScriptInterpreter intp = new ScriptInterpreter();
        Map params = new HashMap();
        intp.evalScript("testDeleteRecord()", params);
        intp.refreshJSLibs();
        intp.evalScript("testRecordInsert()", params);
        intp.refreshJSLibs();
        intp.evalScript("testRecordReading()", params);
        intp.refreshJSLibs();
    }

    private static void test() throws HibernateException, MalformedURLException, LorrerioException {
        String configName = "Test Config";
        String file = "C:/Users/devuser/Documents/NetBeansProjects/HibernateTest/src/resources/hibernate.cfg.xml";
        // The final false marks the path as a filesystem path rather than a classpath resource.
        registerSessionFactory(file, configName, false);
        String queryStr = "insert into EVENTS (EVENT_ID,EVENT_DATE,title) values (?,?,?)";
        Timestamp t = new Timestamp(System.currentTimeMillis());
        Session session = createSession(configName);
        // success turns true only after the statement returns, so an exception makes the finally
        // block roll back instead of commit.
        boolean success = false;
        try {
            // Binds, in order, the current time in milliseconds as EVENT_ID, the same instant as
            // EVENT_DATE, and a fixed title.
            evaluateSQLUpdate(session, queryStr, t.getTime(), t, "Insert By Util");
            success = true;
        } finally {
            closeSession(session, success);
        }
        session = createSession(configName);
        success = false;
        try {
            List result = HibernateHelper.evaluateSQLQuery(session, "select EVENT_ID,EVENT_DATE,title from EVENTS ");
            String resultStr = JSONUtil.stringify(result);
            LogHelper.debug(lg, "Result is " + resultStr);
            success = true;
        } finally {
            closeSession(session, success);
        }

    }
}
