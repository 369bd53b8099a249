/*
 * Serves a container's configuration properties from the database, keyed by the container name.
 * The first lookup for a location loads every row for that container, runs each value through
 * ConfigDefaults, and stores the result in FrameworkCache. Later lookups read only that cache.
 * getAllProperties reads the table directly, with no cache and no defaults. updateProperties
 * writes a batch to the service property table of the container's mapped services, not to the
 * container property table the reads use, and it does not touch FrameworkCache. Several interface
 * methods throw UnsupportedOperationException or return null or an empty object.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DBPropertyReader implements PropertyReaderInterface {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only instance
     * handed out by getInstance.
     */
    private static DBPropertyReader dbPropertyReader = new DBPropertyReader();

    public static DBPropertyReader getInstance() {
        return dbPropertyReader;
    }

    private DBPropertyReader() {
    }

    public HashMap<String, String> getMailServerProperties(String string) throws com.lorrerio.framework.exceptions.UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Map getDBConnectionPoolProperties(String string, String string1) throws ResourceNotAvailableException {
        return null;
    }

    public Map getSolutionDBConnectionPoolProperties(String string, String string1) throws ResourceNotAvailableException {
        return null;
    }

    /**
     * The argument is not used, so any input returns the same four keys from the cached
     * SystemProperty values. getMainDbDetails in DbDetailsReaderUsingControlService reads these
     * exact key names, such as "DBUrl", from PropertyReader.getDBProperties, so renaming a key
     * changes what it finds.
     */
    public Map<String, String> getDBProperties(String string) throws ResourceNotAvailableException {
        Map<String, String> dbPropMap = new HashMap<String, String>();  // This will contain the db properties
        dbPropMap.put("DBUrl", LorrerioPropertyLoader.getCachedProperty("SystemProperty", "DB_URL"));
        dbPropMap.put("DBUser", LorrerioPropertyLoader.getCachedProperty("SystemProperty", "DB_USERNAME"));
        dbPropMap.put("DBPassword", LorrerioPropertyLoader.getCachedProperty("SystemProperty", "DB_PASSWORD_DECRYPTED"));
        dbPropMap.put("DBDriverName", LorrerioPropertyLoader.getCachedProperty("SystemProperty", "DB_DRIVER"));
        return dbPropMap;
    }

    public String getPropertyValue(String locationId, String strProperty) throws com.lorrerio.framework.exceptions.UserException {
        String receivedProperty = null;

        // The cache is loaded once per location. Only a location that is not yet loaded reaches
        // the database, and it loads every row for that location, not just the one requested.
        boolean isCacheLoaded = FrameworkCache.getInstance().isCacheLoaded(locationId);
        
        if (!isCacheLoaded) {
            try {
                cacheAllProperties(locationId);
            } catch (SQLException ex) {
                // A database failure during the load reaches callers as UserException code
                // 23000191, with the requested name as its argument. getPropertyValues and
                // getAllProperties use the same code.
                throw new UserException("Exception while getting property value:" + strProperty, ex, 23000191, new Object[]{strProperty});
            }
        }

        // Only the part after the last "|" is used as the property name
        if (strProperty.contains("|")) {
            // Example: "A|B|timeout" becomes "timeout", and a name with no "|" is used unchanged.
            // The strip happens after the cache load, so it affects only the key looked up.
            strProperty = strProperty.substring((strProperty.lastIndexOf("|") + 1));
        }

        // The value comes only from the cache, which holds what cacheAllProperties stored after
        // ConfigDefaults was applied, not the raw column value.
        receivedProperty = FrameworkCache.getInstance().getPropertyValue(locationId, strProperty);

        return receivedProperty;
    }

    /**
     * Loads the cache the same way as getPropertyValue, but the name is looked up as given,
     * without stripping anything before a "|".
     */
    public String[] getPropertyValues(String locationId, String strProperty) throws com.lorrerio.framework.exceptions.UserException {
        String receivedProperty = null;

        boolean isCacheLoaded = FrameworkCache.getInstance().isCacheLoaded(locationId);
        
        if (!isCacheLoaded) {
            try {
                cacheAllProperties(locationId);
            } catch (SQLException ex) {
                throw new UserException("Exception while getting property value:" + strProperty, ex, 23000191, new Object[]{strProperty});
            }
        }

        receivedProperty = FrameworkCache.getInstance().getPropertyValue(locationId, strProperty);

        // "a,b,c" gives three elements, with no trimming. A property that is missing gives an
        // empty array.
        if (receivedProperty == null) {
            return new String[0];
        }
        return receivedProperty.split(",");
    }

    public void updateProperties(Map<String, String> propertyNameValuePairs) throws UserException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        // The container name is read again on every call, so the update targets whichever
        // container is configured at that moment.
        String locationId = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");

        try {
            conn = DBHelper.getInstance().getConnection();
            
            // The property is updated for every service mapped to the container.
            pstmt = conn.prepareStatement("UPDATE CC_Service_Property SET property_values = ? WHERE property_names = ? AND s_id IN "
                    + "(SELECT s_id FROM CC_Container_Service_Mapping WHERE c_id = (SELECT c_id FROM CC_Container WHERE containername = ?))");

            Set propertySet = propertyNameValuePairs.entrySet();
            Iterator propertyIterator = propertySet.iterator();

            while (propertyIterator.hasNext()) {
                Map.Entry propertyMapEntry = (Map.Entry) propertyIterator.next();
                // The bind order follows the placeholders: value first, then property name, then
                // container name. Each map entry becomes one batched statement.
                pstmt.setString(1, (String) propertyMapEntry.getValue());
                pstmt.setString(2, (String) propertyMapEntry.getKey());
                pstmt.setString(3, locationId);
                pstmt.addBatch();
            }

            // All entries are sent in one batch. A SQLException becomes UserException code
            // 23000192.
            pstmt.executeBatch();
        } catch (SQLException ex) {
            throw new UserException("Exception when updating property values", ex, 23000192, new Object[]{});
        } finally {
            // Close failures are swallowed so they cannot replace an exception already thrown from
            // the try block. The statement is closed before its connection.
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Returns the raw column values for the current container, skipping both FrameworkCache and
     * ConfigDefaults, so results can differ from getPropertyValue.
     */
    public Map<String, String> getAllProperties() throws com.lorrerio.framework.exceptions.UserException {
        String locationId = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");
        try {
            return executeSelectQuery(locationId);
        } catch (SQLException ex) {
            throw new UserException(ex, 23000191, new Object[]{});
        }
    }

    /**
     * Builds a name-to-value map from the container property rows. No rows gives an empty map, and
     * a repeated name keeps the value of the last row read.
     */
    private Map<String, String> executeSelectQuery(String locationId) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Map propertiesMap;

        try {
            conn = DBHelper.getInstance().getConnection();
            pstmt = conn.prepareStatement("SELECT property_names, property_values FROM CC_Container_Property WHERE c_id = (SELECT c_id FROM CC_Container WHERE containername = ?)");
            pstmt.setString(1, locationId);
            rs = pstmt.executeQuery();
            propertiesMap = new HashMap<String, String>();
            String propertyName;
            String propertyValue;

            while (rs.next()) {
                propertyName = rs.getString("property_names");
                propertyValue = rs.getString("property_values");
                propertiesMap.put(propertyName, propertyValue);
            }
        } catch (SQLException ex) {
            // Rethrown unchanged so each caller can wrap it in its own UserException.
            throw ex;
        } finally {
            // Closes the result set, then the statement, then the connection. A close error is
            // ignored and the map is still returned.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
            }
        }

        return propertiesMap;
    }

    private void cacheAllProperties(String locationId) throws SQLException {
        Map<String, String> propertyMap = executeSelectQuery(locationId);

        Set propertySet = propertyMap.entrySet();
        Iterator propertyIterator = propertySet.iterator();

        while (propertyIterator.hasNext()) {
            Map.Entry<String, String> propertyMapEntry = (Map.Entry) propertyIterator.next();

            String propertyName = propertyMapEntry.getKey();
            String propertyValue = propertyMapEntry.getValue();
            // The value stored in the cache is whatever getPropertyOrDefault returns for this name
            // and database value.
            propertyValue = ConfigDefaults.getInstance().getPropertyOrDefault(propertyName, propertyValue);
            FrameworkCache.getInstance().setPropertyValue(locationId, propertyName, propertyValue);
        }
    }

    public String[] getAllContainersByServiceId(String string) throws com.lorrerio.framework.exceptions.ResourceNotAvailableException, com.lorrerio.framework.exceptions.UserException, com.lorrerio.common.exceptions.UserException, com.lorrerio.common.exceptions.ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public String getAuthenticationPropertyValue(String implemmentationInstance, String strProperty) throws com.lorrerio.framework.exceptions.UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Properties Map(String string) throws ResourceNotAvailableException {
        return new Properties();
     }

    @Override
    public Map<String, String> getConfiguredUserConnectionInfoProperty(String string) throws ResourceNotAvailableException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
