/*
 * Checks database credentials in three steps: it loads the driver class configured for the
 * database type, confirms it is the driver DriverManager picks for the URL, and then opens and
 * closes a real connection. Every failure, including any exception, ends in false instead of being
 * thrown.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.services.common.DBManagerProperties;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DatabaseUtil {

    public static boolean isDatabaseDetailsValid(String username, String password, String connectionString, String dbType) {
        boolean isValid = true;

        if (null == username || null == password || null == connectionString || null == dbType) {
            isValid = false;
            return isValid;
        }


        String databaseDriver = DBManagerProperties.getDatabaseDriverClass(dbType).trim();


        if (null == databaseDriver) {
            isValid = false;
            return isValid;
        }

        Connection conn = null;


        try {
            Class.forName(databaseDriver);
            java.sql.Driver driver = DriverManager.getDriver(connectionString);
            String driverName = driver.getClass().getName();
            if (null == driverName) {
                isValid = false;
                return isValid;
            }
            // The driver must match by exact class name. If the URL is claimed by another
            // registered driver, the result is false even though a connection might succeed.
            if (!driverName.equals(databaseDriver)) {
                isValid = false;
                return isValid;
            }
            conn = DriverManager.getConnection(connectionString, username, password);
            if (null != conn) {
                isValid = true;
            } else {
                isValid = false;
            }
        } catch (ClassNotFoundException ex) {
            isValid = false;
        } catch (SQLException ex) {
            isValid = false;
        } catch (Exception ex) {
            // Any other runtime failure, such as a null from getDatabaseDriverClass, is also
            // reported as false.
            isValid = false;
        } finally {
            if (null != conn) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    // A connection that opened but fails to close still turns the result into
                    // false.
                    isValid = false;
                }
            }
        }

        return isValid;
    }
}
