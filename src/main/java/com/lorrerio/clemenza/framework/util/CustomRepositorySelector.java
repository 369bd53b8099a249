/*
 * Gives each context class loader its own log4j logger Hierarchy. The first init or initXML call
 * installs this class as the global RepositorySelector and remembers the repository log4j used
 * before. Each init call builds a Hierarchy with a DEBUG root, configures it from a properties or
 * XML source, and stores it under the calling thread's context class loader. getLoggerRepository
 * looks that loader up on every logger request and falls back to the remembered default, which
 * removeFromRepository also restores for a loader.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.services.logging.dist.LogFileUpdator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootCategory;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * This will create a custom Log4j Repository, so that there will be a one to one mapping between a classloader/module
 * and its logger repository.
 */
public class CustomRepositorySelector implements RepositorySelector {
    private static boolean initialized = false;
    /**
     * Guard passed to LogManager.setRepositorySelector; log4j rejects any later selector
     * replacement that does not present this same object.
     */
    private static Object guard = LogManager.getRootLogger();
    /**
     * Maps ClassLoader to LoggerRepository; written by every init method and read on each
     * getLoggerRepository call.
     */
    private static Map repositories = new HashMap();
    private static LoggerRepository defaultRepository;
    public static synchronized void init(URL loadURL) {
        setGlobalRepositorySelector();
        Hierarchy hierarchy = new Hierarchy(new RootCategory(
                               Level.DEBUG));
        loadLog4JConfig(loadURL, hierarchy);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Keyed by the caller's context class loader, so init must run on a thread whose context
        // loader is the module's own.
        repositories.put(loader, hierarchy);
    }
    public static synchronized void initXML(URL loadURL) {
        setGlobalRepositorySelector();
        Hierarchy hierarchy = new Hierarchy(new RootCategory(
                               Level.DEBUG));
        //If its not a file system open warning and configure once during startup
        if (loadURL.getProtocol().equals("file") == false){
            LogLog.warn(MessageFormatHelper.getConcatedString("CustomRepositorySelector:The file 'ClientConfig.xml' is not on local file system. Changes in the file will not be changed at runtime!"));
            //This will not allow the dynamic reload of clientConfig.xml
            new DOMConfigurator().doConfigure(loadURL, hierarchy);
        }
        //else update the configuration if property changes
        else{
            // A file URL goes to LogFileUpdator.configureAndWatch with its path and 5000, unlike
            // the one-time DOM configuration used for other protocols.
            LogFileUpdator.configureAndWatch(loadURL.getPath(),5000,hierarchy);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        repositories.put(loader, hierarchy);
    }
    public static synchronized void initXML(String filePath) {
        setGlobalRepositorySelector();
        Hierarchy hierarchy = new Hierarchy(new RootCategory(
                               Level.DEBUG));
        LogFileUpdator.configureAndWatch(filePath,5000,hierarchy);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        repositories.put(loader, hierarchy);
    }
    private static void setGlobalRepositorySelector() {
        /*Set the custom repository selector only once*/
        if (initialized == false) {
            // Captured before the selector is replaced, so loaders without their own hierarchy
            // keep logging to log4j's original repository.
            defaultRepository = LogManager.getLoggerRepository();
            RepositorySelector theSelector = new CustomRepositorySelector();
            LogManager.setRepositorySelector(theSelector, guard);
            initialized = true;
        }
    }
    public static synchronized void removeFromRepository() {
        repositories.remove(Thread.currentThread().getContextClassLoader());
    }
    private static void loadLog4JConfig(URL pathName, Hierarchy hierarchy) {
        PropertyConfigurator conf = new PropertyConfigurator();
        conf.doConfigure(pathName, hierarchy);
    }
    private CustomRepositorySelector() {
    }
    public org.apache.log4j.spi.LoggerRepository getLoggerRepository() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        LoggerRepository repository = (LoggerRepository) repositories
                                      .get(loader);
        if (repository == null) {
            return defaultRepository;
        } else {
            return repository;
        }
    }
}
