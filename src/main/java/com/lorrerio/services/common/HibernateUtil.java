/*
 * Builds a single Hibernate SessionFactory when the class loads and hands out one Session per
 * thread. The factory is configured from hibernate.cfg.ums.xml, with its connection URL, user,
 * password and driver replaced by values from system properties. The static initializer runs
 * before any method can be called. If it throws, class initialization fails with
 * ExceptionInInitializerError, and later uses of the class fail as well. currentSession keeps
 * reusing a thread's session until that session is closed, then opens a new one.
 */
package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {

    /**
     * Assigned exactly once in the static block and shared by all threads.
     */
    private static final SessionFactory sessionFactory;
    private static final Logger lg = LogHelper.getLogger(HibernateUtil.class.getName());
    private static final String hibConfigFileName = "hibernate.cfg.ums.xml";

    static {
        // Create the SessionFactory from the UMS config file.
        try {
            Configuration hibConfig = new Configuration().configure(hibConfigFileName);
            
            Map<String, String> dbPropMap = new HashMap<String, String>();
            
            // Chooses the source of the connection settings. If IS_OLAP_INDEPENDENT equals "true"
            // in any letter case, the four UMS_DB_* system properties are used. Otherwise the
            // whole map comes from PropertyReader, keyed by IMPLEMENTATION_INSTANCE. Either way
            // the map is read through the keys DBUrl, DBUser, DBPassword and DBDriverName.
            String isOlapIndependent = LorrerioPropertyLoader.getCachedProperty("SystemProperty","IS_OLAP_INDEPENDENT");
            if(null != isOlapIndependent && "true".equalsIgnoreCase(isOlapIndependent))
            {
                dbPropMap.put("DBUrl", LorrerioPropertyLoader.getCachedProperty("SystemProperty","UMS_DB_URL"));
                dbPropMap.put("DBUser", LorrerioPropertyLoader.getCachedProperty("SystemProperty","UMS_DB_USERNAME"));
                dbPropMap.put("DBPassword", LorrerioPropertyLoader.getCachedProperty("SystemProperty","UMS_DB_PASSWORD_DECRYPTED"));
                dbPropMap.put("DBDriverName", LorrerioPropertyLoader.getCachedProperty("SystemProperty","UMS_DB_DRIVER"));
            }
            else
                dbPropMap =  PropertyReader.getDBProperties(LorrerioPropertyLoader.getCachedProperty("SystemProperty","IMPLEMENTATION_INSTANCE"));
            
            // These settings override any connection values in the XML file. They must be set
            // before buildSessionFactory, because the factory takes its settings from the
            // configuration at build time.
            hibConfig.setProperty("hibernate.connection.password",dbPropMap.get("DBPassword"));
            hibConfig.setProperty("hibernate.connection.username",dbPropMap.get("DBUser")); 
            hibConfig.setProperty("hibernate.connection.url",dbPropMap.get("DBUrl")); 
            hibConfig.setProperty("hibernate.connection.driver_class",dbPropMap.get("DBDriverName")); 
            sessionFactory =hibConfig.buildSessionFactory();
        } catch (HibernateException ex) {
            LogHelper.printErrorTrace(lg, ex);
            System.err.println("Initial SessionFactory creation failed." + ex);
            throw new ExceptionInInitializerError(ex);
        } catch (ResourceNotAvailableException ex) {
            LogHelper.printErrorTrace(lg, ex);
            System.err.println("Initial SessionFactory creation failed." + ex);
            throw new ExceptionInInitializerError(ex);
        }
        
    }
    /**
     * Raw per-thread holder of the Session, so every read needs a cast.
     */
    private static final ThreadLocal session = new ThreadLocal();

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Returns the ThreadLocal Session instance, opening a new
     * <code>Session</code> if needed.
     *
     *  @return Session
     *  @throws HibernateException
     */
    public static Session currentSession() throws HibernateException {
        Session s = (Session) session.get();
        // Open a new Session, if this Thread has none yet or its Session was closed
        if (s == null || !s.isOpen()) {
            s = sessionFactory.openSession();
            session.set(s);
        }
        return s;
    }
}
