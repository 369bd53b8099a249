/*
 * Loads setVars.properties from the classpath root once, in a static initializer. It splits the
 * entries into three tables: unprefixed global keys, keys for the running component
 * (ConfigDefaults.COMPONENT_IN_USE) with that prefix removed, and ORB settings. getCachedProperty
 * answers lookups from JVM system properties and these tables. When IS_OLAP_INDEPENDENT is set as
 * a system or component property, it instead sends every name not on the bootstrap list to
 * PropertyReader. The remaining helpers build per-instance folders under the user's home
 * directory, keep a log4j client config file name, and expand $VAR, ${VAR}, ~ or %VAR% references
 * in paths.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.UserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.helpers.LogLog;

public class LorrerioPropertyLoader {
    /**
     * Maps a key to its properties table: SYS_PROP to the global table and the component name to
     * the component table; the strKey argument of getCachedProperty selects among these.
     */
    private static Map<String, Properties> cachedProperties = new HashMap<String,Properties>();

    private static Properties globalProperties = null;
    private static Properties serviceProperties = null;
    private static Properties ORBProperties = null;

    private static String log4jClientConfigFile = "ClientConfig.xml";
    /**
     * Non-null turns on PropertyReader lookups for non-bootstrap names; it holds the
     * IS_OLAP_INDEPENDENT value, but only whether it is null is ever tested.
     */
    private static String readFromCotrolConfigOrDatabase;
    /**
     * Names that keep being answered from setVars while PropertyReader lookups are on: component
     * keys are stored as "<component>.<name>" and global keys bare.
     */
    private static final List<String> BOOTSTRAP_PROPERTIES = new ArrayList<String>();

    private static String fileName = "setVars.properties";
    public static final String SYS_PROP = "SystemProperty";
    public static final String componentStarted = ConfigDefaults.COMPONENT_IN_USE;
    /**
     * Loads a properties file  containing
     * ServiceName.PropertyNameForService = PropertyValue
     * EG: WPADEntity.ODBC_PASSWORD = <password>
     * Get property values individually for service.
     */
    static {
        // Every table and lookup below is keyed on the component name, so class loading fails at
        // once when it is absent.
        if (null == componentStarted) {
            throw new RuntimeException("Component to be started is not set.");
        }
        try {

            InputStream stream = null;
            stream = LorrerioPropertyLoader.class.getResourceAsStream("/" + fileName);

            if (stream == null){
                LogLog.error("No Properties file.");
                throw new RuntimeException("Could not find properties file.");
            }
            // The file is decoded as UTF-8 rather than the ISO-8859-1 that
            // Properties.load(InputStream) assumes.
            InputStreamReader streamReader = new InputStreamReader(stream, "UTF-8");
            Properties tempProperties = new Properties();
            tempProperties.load(streamReader);

            Set entries = tempProperties.entrySet();
            Iterator iterator = entries.iterator();
            globalProperties = new Properties();
            serviceProperties = new Properties();
            ORBProperties = new Properties();

            while(iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                String tempWord = (String)entry.getKey();

                // Routing example with component WPADEntity: "ORB.x" is a global ORB entry and
                // "WPADEntity.ORB.x" a component override. "TIMEOUT" goes to the global table,
                // "WPADEntity.ODBC_PASSWORD" is stored as ODBC_PASSWORD in the component table,
                // and keys for other components or with three or more parts are dropped.
                if (tempWord.startsWith("ORB.")){
                    setORBProperties(tempWord, (String) entry.getValue(), false);
                }else if(tempWord.startsWith(componentStarted+".ORB.")){
                    setORBProperties(tempWord, (String) entry.getValue(), true);
                }
                else{
                    String[] words = tempWord.split("\\.");
                    if (words.length == 1){
                        globalProperties.put(entry.getKey(), entry.getValue());
                    }else if(words.length == 2 && words[0].toString().equalsIgnoreCase(componentStarted)){
                        serviceProperties.put(words[1].toString(), entry.getValue());
                    }
                }
            }

            tempProperties.clear();
            tempProperties = null;

            // The component table is the same object as serviceProperties, so later writes through
            // setCatchedProperty or addPropertyInCache are seen by getCachedProperty.
            cachedProperties.put(SYS_PROP, globalProperties);
            cachedProperties.put(componentStarted, serviceProperties);
            LogLog.debug("Properties file loaded........ ");
            // When set, non-bootstrap properties are read through PropertyReader instead of setVars
            readFromCotrolConfigOrDatabase = System.getProperty("IS_OLAP_INDEPENDENT");
            // A JVM system property takes precedence over the component's own setVars entry.
            if(readFromCotrolConfigOrDatabase == null) {
                readFromCotrolConfigOrDatabase = serviceProperties.getProperty("IS_OLAP_INDEPENDENT");
            }
            // Every name that came from setVars is registered as bootstrap so it keeps resolving
            // locally; when the flag is unset the list stays empty here.
            if(readFromCotrolConfigOrDatabase != null) {
                Set propertyEntries = serviceProperties.entrySet();
                Iterator propertyIterator = propertyEntries.iterator();

                while(propertyIterator.hasNext()){
                    Map.Entry entry = (Map.Entry) propertyIterator.next();
                    BOOTSTRAP_PROPERTIES.add(componentStarted + "." + entry.getKey().toString());
                }
                propertyEntries = globalProperties.entrySet();
                propertyIterator = propertyEntries.iterator();

                while(propertyIterator.hasNext()){
                    Map.Entry entry = (Map.Entry) propertyIterator.next();
                    BOOTSTRAP_PROPERTIES.add(entry.getKey().toString());
                }
            }
        } catch(IOException ioe) {
            // A read failure is only logged, so the class still initializes, but the tables and
            // cachedProperties are left unfilled.
            LogLog.error("Exception occured while loading system properties.");
        }
    }

    /*
    ORB properties can be set globally in setVars.properties.
    Unlike Other properties, they can be overwritten in the components by using the components as the prefix.
    If setVars has both the general ORB property and the component prefixed one,
    the component prefixed one has precedence.
     */
    private static void setORBProperties(String ORBKey, String ORBValue, boolean overwrite) {
        // The leading "ORB." or component-prefixed "<component>.ORB." is removed. For
        // example "WPADEntity.ORB.x" and "ORB.x" both reduce to "x".
        String splitPattern = "ORB.";
        // For component WPADEntity with overwrite, prefixLength is 10 + 1 + 4 = 15; otherwise it
        // is 4, the length of "ORB.".
        int prefixLength = overwrite ? componentStarted.length() + 1 + splitPattern.length() : splitPattern.length();
        String key = ORBKey.substring(prefixLength);
        // A global entry is stored only when the key is absent, while a component entry always
        // replaces it, so the component value wins in whatever order the entries are iterated.
        if(null == ORBProperties.get(key)){
            ORBProperties.put(key, ORBValue);
        }else if(overwrite){
            // If key already exists
            ORBProperties.put(key, ORBValue);
        }
    }


    /**
     * Returns all ORB properties present in setVars. These properties may overwrite the properties present in the components' ORB properties file.
     */
  public static Properties getAllORBPropertiesFromSetVars() {
        return ORBProperties;
    }

    /**
     * Resolves a property for the running component; strKey names the fallback table, such as
     * SYS_PROP for global keys. A name counts as bootstrap if it is listed bare or with the
     * component prefix. Bootstrap names, and every name when PropertyReader mode is off, are
     * looked up in system properties, then the component table, then the strKey table, and the
     * result is trimmed. For example, getCachedProperty(SYS_PROP, "IMPLEMENTATION_INSTANCE")
     * checks the JVM property, then the component entry, then the global entry.
     */
    public static String getCachedProperty(String strKey,String strPropertyName){
        String strPropertyValue = null;
        boolean isBootstrapProperty = false;
        if(BOOTSTRAP_PROPERTIES.contains(strPropertyName) || BOOTSTRAP_PROPERTIES.contains(componentStarted + "." + strPropertyName)) {
            isBootstrapProperty = true;
        }

        if(readFromCotrolConfigOrDatabase != null && isBootstrapProperty == false) {

            try {

                // PropertyReader mode requires the component's CONTAINER_NAME in setVars; this
                // RuntimeException is not caught by the UserException handler and reaches the
                // caller.
                if(BOOTSTRAP_PROPERTIES.contains(componentStarted + "." + "CONTAINER_NAME") == false) {
                    throw new RuntimeException(componentStarted + "." + "CONTAINER_NAME property not found.");
                }
                // The value is read for the WorkflowEntity service whatever component is running,
                // and it is returned untrimmed.
                strPropertyValue = PropertyReader.getPropertyForService("WorkflowEntity", strPropertyName);
            } catch (UserException ex) {
                // A UserException is logged as a warning and the method returns null.
                LogLog.warn(ex.getMessage());
            }
        }
        else {
            strPropertyValue = System.getProperty(strPropertyName);

            if(strPropertyValue == null){
                Properties htable = cachedProperties.get(componentStarted);

                if(htable!=null){
                    strPropertyValue=htable.getProperty(strPropertyName);
                    if(strPropertyValue == null){
                        // Reached only when the component table exists, which a successful static
                        // load provides.
                        htable = cachedProperties.get(strKey);
                        if(htable!=null){
                            strPropertyValue=htable.getProperty(strPropertyName);
                        }
                    }
                }
            }
            if (strPropertyValue!=null)
                strPropertyValue=strPropertyValue.trim();

        }
        return strPropertyValue;
    }

    /**
     * Returns <user.home>/LorrerioTemp/<IMPLEMENTATION_INSTANCE>/config, creating the last folder
     * if needed; createLorrerioTemp creates the parents first, so the single-level mkdir has
     * somewhere to go.
     */
    public static String getContainerFileLocation() {
        String containerFileDir=createLorrerioTemp();
        String configFileLocation=containerFileDir + File.separator+ "config" ;

        File  lorrerioDir=new File(configFileLocation);
        if (lorrerioDir!=null && !lorrerioDir.exists()){
            lorrerioDir.mkdir();
        }
        return configFileLocation;
    }

    /**
     * Same as getContainerFileLocation, but with a logs subfolder.
     */
    public static String getLogFileLocation() {
        String containerFileDir=createLorrerioTemp();
        String logFileLocation=containerFileDir + File.separator+ "logs" ;

        File  lorrerioDir=new File(logFileLocation);
        if (lorrerioDir!=null && !lorrerioDir.exists()){
            lorrerioDir.mkdir();
        }

        return logFileLocation;
    }

    /**
     * The log file name is the component name plus ".log", for example WPADEntity.log.
     */
    public static String getFileName() {
        return ConfigDefaults.COMPONENT_IN_USE + ".log";
    }


    /**
     * Builds user.home/LorrerioTemp/<IMPLEMENTATION_INSTANCE>, creating each level one mkdir at a
     * time; if that property is missing, the folder name becomes "null".
     */
    private static String createLorrerioTemp(){
        String containerFileDir=System.getProperty("user.home") + File.separator+ "LorrerioTemp" ;

        File  lorrerioDir=new File(containerFileDir);
        if (lorrerioDir!=null && !lorrerioDir.exists()){
            lorrerioDir.mkdir();
        }

        // IMPLEMENTATION_INSTANCE is resolved through getCachedProperty with SYS_PROP as fallback,
        // so in PropertyReader mode it comes from setVars only if it is a bootstrap name.
        containerFileDir = containerFileDir + File.separator+ getCachedProperty(SYS_PROP,"IMPLEMENTATION_INSTANCE") ;
        lorrerioDir=new File(containerFileDir);
        if (lorrerioDir!=null && !lorrerioDir.exists()){
            lorrerioDir.mkdir();
        }

        return containerFileDir;
    }

    /**
     * Writes into the component table shared with cachedProperties but does not add the name to
     * the bootstrap list, so in PropertyReader mode getCachedProperty still asks PropertyReader
     * for it.
     */
    public static void setCatchedProperty(String name, String value) {
        serviceProperties.setProperty(name, value);
    }

    public static void setLog4jClientConfigFile(String configFile){
        log4jClientConfigFile = configFile;
    }

    public static String getLog4jClientConfigFile(){
        return log4jClientConfigFile;
    }

    /**
     * Adds the value to the component table and registers "<component>.<name>" as bootstrap, so
     * getCachedProperty serves it from the cache even in PropertyReader mode; repeated calls add
     * duplicate list entries, which contains-based checks ignore.
     */
    public static void addPropertyInCache(String strKey,String propertyName, String propertyValue) {
        Properties htable = cachedProperties.get(componentStarted);

        if(htable!=null){
            htable.put(propertyName, propertyValue);
        }
        BOOTSTRAP_PROPERTIES.add(componentStarted + "." + propertyName);


    }

    /**
     * Expands environment references in a path. Outside Windows, $NAME ends at the next / or \ or
     * at the end of the string, ${NAME} ends at the closing brace, and each ~ outside a reference
     * becomes HOME. On Windows only %NAME% is expanded. For example, "$HOME/logs" with HOME=/u
     * yields "/u/logs".
     */
    public static String resolveEnvironmentVariables(String relPath) {
        String retVal = "";
        String envVar = "";
        boolean dollarFound = false;
        boolean openBrace = false;
        boolean replaceFlag = false;
        boolean percentFound = false;
        int startIndex = 0;
        int endIndex = 0;

        if (!System.getProperty("os.name").contains("Windows")) {
            int i;
            for (i = 0; i < relPath.length(); i++) {
                if (relPath.charAt(i) == '$' && !dollarFound) {
                    startIndex = i;
                    dollarFound = true;
                    continue;
                } else {
                    if(dollarFound) {                        
                        if(relPath.charAt(i) == '{')
                        {
                            openBrace = true;
                        }    
                        else if(relPath.charAt(i) == '}')
                        {
                            if(openBrace) {
                              endIndex = i;
                              // Skipping the '{' makes the substring below start after the brace:
                              // for "${HOME}", startIndex becomes 1 and substring(2, 6) gives
                              // HOME.
                              startIndex++;
                              replaceFlag = true;
                            }
                        }
                        else if((relPath.charAt(i) == '/' || relPath.charAt(i) == '\\') && dollarFound && !openBrace) {
                             endIndex = i;
                             // Stepping back one position lets the loop's increment revisit the
                             // separator, so it is copied into the result once the reference has
                             // been replaced.
                             i--;
                             replaceFlag = true;
                         }
                        
                    } else {
                        if (relPath.charAt(i) == '~') {
                            retVal += (String) System.getenv().get("HOME");
                        } else {
                            retVal += relPath.charAt(i);
                        }
                    }
                    
                    if (replaceFlag) {
                        envVar = relPath.substring(startIndex + 1, endIndex);
                        envVar = (String) System.getenv().get(envVar);
                        retVal += envVar;
                        replaceFlag = false;
                        openBrace = false;
                        dollarFound = false;
                        
                        endIndex = 0;
                        startIndex = 0;
                    }
                }
            }
            // A $NAME reference that runs to the end of the string is expanded here.
            if (dollarFound) {
                endIndex = i;
                envVar = relPath.substring(startIndex + 1, endIndex);
                envVar = (String) System.getenv().get(envVar);
                retVal += envVar;
            }
        } else {
            int i;
            for (i = 0; i < relPath.length(); i++) {
                if (relPath.charAt(i) == '%' && !percentFound) {
                    startIndex = i;
                    percentFound = true;
                    continue;
                } else {
                    if(percentFound) {
                        if (relPath.charAt(i) == '%') {
                            endIndex = i;
                            replaceFlag = true;
                        }
                    }
                    else {                        
                        retVal += relPath.charAt(i);
                    }
                    if (replaceFlag) {
                        envVar = relPath.substring(startIndex + 1, endIndex);
                        envVar = (String) System.getenv().get(envVar);
                        retVal += envVar;
                        replaceFlag = false;
                        percentFound = false;
                        
                        endIndex = 0;
                        startIndex = 0;
                    }
                }
            }
            // An unclosed % reference is copied as text from the percent sign on, without
            // expansion; for example, "a%b" stays "a%b".
            if (percentFound) {
                endIndex = i;
                envVar = relPath.substring(startIndex, endIndex);                
                retVal += envVar;
            }
        }
        return retVal;
    }
}
