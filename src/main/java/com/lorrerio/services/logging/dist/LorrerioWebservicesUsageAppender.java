/*
 * Writes web services usage events to a database: flushBuffer takes each buffered event, builds
 * its SQL with getLogStatement and has execute run it as a prepared statement on a connection from
 * the container's active pool. The EventType MDC value selects which MDC values and timestamps are
 * bound to the statement's placeholders. Events whose execution fails are reported to the error
 * handler and stay in the buffer for the next flush.
 */
package com.lorrerio.services.logging.dist;

import com.lorrerio.clemenza.framework.container.Helper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class LorrerioWebservicesUsageAppender extends JDBCAppender {
    /**
     * Logger for the current class
     */
    private static final Logger logger = LogHelper
        .getLogger(LorrerioWebservicesUsageAppender.class);

    @Override
    public void flushBuffer() {
        // removes collects only the events that were written, so failed ones remain buffered and
        // are retried on the next flush.
        removes.ensureCapacity(buffer.size());
        for (Iterator i = buffer.iterator(); i.hasNext();) {
            try {
                LoggingEvent logEvent = (LoggingEvent) i.next();
                // getLogStatement formats the event with the appender's layout, so the configured
                // pattern must contain the placeholders bound in execute.
                String sql = getLogStatement(logEvent);
                execute(sql, logEvent);
                removes.add(logEvent);
            } catch (SQLException e) {
                errorHandler.error("Failed to excute sql", e, ErrorCode.FLUSH_FAILURE);
            }
        }

        buffer.removeAll(removes);
        removes.clear();
    }

    private void execute(String sql, LoggingEvent logEvent) throws SQLException {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            // A connection is acquired for each event and returned to the pool in the finally
            // block.
            con = Helper.getContainer().getActiveConnectionPool().acquire();
            pstmt = con.prepareStatement(sql);
            Timestamp currentTime = new Timestamp(System.currentTimeMillis());
            // EventType must be present in the MDC as an Integer.
            int eventType = (Integer) logEvent.getMDC("EventType");

            // Each case binds as many values as its SQL has placeholders, e.g. type 2 binds
            // ContextId to both parameters and types 4 to 6 bind the current time and ContextId;
            // any other type binds nothing.
            switch (eventType) {
                case 0:
                    pstmt.setInt(1, (Integer) logEvent.getMDC("UserSessionId"));
                    pstmt.setInt(2, (Integer) logEvent.getMDC("ContextId"));
                    pstmt.setTimestamp(3, currentTime);
                    pstmt.setString(4, (String) logEvent.getMessage());
                    break;
                case 1:
                    pstmt.setInt(1, (Integer) logEvent.getMDC("UserSessionId"));
                    pstmt.setInt(2, (Integer) logEvent.getMDC("ContextId"));
                    pstmt.setTimestamp(3, (Timestamp) logEvent.getMDC("LoginTime"));
                    pstmt.setString(4, (String) logEvent.getMessage());
                    pstmt.setString(5, (String) logEvent.getMDC("RoleName"));
                    pstmt.setTimestamp(6, (Timestamp) logEvent.getMDC("LoginTime"));
                    break;
                case 2:
                    pstmt.setInt(1, (Integer) logEvent.getMDC("ContextId"));
                    pstmt.setInt(2, (Integer) logEvent.getMDC("ContextId"));
                    break;
                case 3:
                    pstmt.setInt(1, (Integer) logEvent.getMDC("UserSessionId"));
                    pstmt.setInt(2, (Integer) logEvent.getMDC("ContextId"));
                    pstmt.setTimestamp(3, currentTime);
                    pstmt.setString(4, (String) logEvent.getMessage());
                    pstmt.setString(5, (String) logEvent.getMDC("RoleName"));
                    pstmt.setTimestamp(6, (Timestamp) logEvent.getMDC("LoginTime"));
                    break;
                case 4:
                case 5:
                case 6:
                    pstmt.setTimestamp(1, currentTime);
                    pstmt.setInt(2, (Integer) logEvent.getMDC("ContextId"));
                    break;
            }

            pstmt.executeUpdate();
        } catch (SQLException e) {
            if (pstmt != null) {
                pstmt.close();
            }
            // Rethrown so that flushBuffer reports the failure and keeps the event buffered.
            throw e;
        } catch (ResourceNotAvailableException ex) {
            LogHelper.printDebugTrace(logger, ex);
            // A pool failure becomes an SQLException with the original as its cause, so
            // flushBuffer handles it like a database error.
            throw (SQLException) new SQLException(ex.getMessage()).initCause(ex);
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            try {
                // Release failures are only debug-logged and do not replace an exception already
                // being thrown.
                Helper.getContainer().getActiveConnectionPool().release(con);
            } catch (ResourceNotAvailableException e) {
                LogHelper.printDebugTrace(logger, e);
            } catch (LorrerioException e) {
                LogHelper.printDebugTrace(logger, e);
            }
        }
    }

}
