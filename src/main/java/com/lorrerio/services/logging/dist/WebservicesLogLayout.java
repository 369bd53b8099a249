/*
 * Turns a log event into SQL statement text instead of a readable message, choosing the statement
 * from the event's "EventType" MDC value; format uses neither the event's message nor the pattern
 * inherited from EnhancedPatternLayout.
 */
package com.lorrerio.services.logging.dist;

import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class WebservicesLogLayout extends EnhancedPatternLayout {

    @Override
    public String format(LoggingEvent event)
    {
        // The MDC entry must be present and hold an Integer, since the cast and the unboxing to
        // int both need that.
        int eventType=(Integer)event.getMDC("EventType");
        switch(eventType)
        {
            case 0:
                return "INSERT INTO Webservices_Report_Logs (USER_SESSION_ID, GC_ID, START_TIME, MESSAGE) VALUES (?,?,?,?)";

            case 1:
                return "INSERT INTO Webservices_Report_Logs (USER_SESSION_ID, GC_ID, LOGIN_TIME, MESSAGE, ROLE_NAME,START_TIME) VALUES (?,?,?,?,?,?)";

            case 2:
                return "UPDATE Webservices_Report_Logs SET END_TIME = (SELECT LOGOUT_TIME FROM (SELECT * FROM Webservices_Report_Logs) t WHERE GC_ID = ? AND MESSAGE = '-') WHERE GC_ID = ? AND MESSAGE = '-'";

            case 3:
                return "INSERT INTO Webservices_Report_Logs (USER_SESSION_ID, GC_ID, START_TIME, MESSAGE, ROLE_NAME, LOGIN_TIME) VALUES (?,?,?,?,?,?)";

            // This case and the next differ only in the STATUS written, '1' here and '0' there;
            // both update rows for the GC_ID whose END_TIME is still null and whose message
            // mentions a performed action or executed script.
            case 4:
                return "UPDATE Webservices_Report_Logs SET END_TIME = ?, STATUS = '1' WHERE GC_ID = ? AND END_TIME IS NULL " +
                        "AND (MESSAGE LIKE '%performed Action :%' OR MESSAGE LIKE '%executed script:%')";

            case 5:
                return "UPDATE Webservices_Report_Logs SET END_TIME = ?, STATUS = '0' WHERE GC_ID = ? AND END_TIME IS NULL " +
                        "AND (MESSAGE LIKE '%performed Action :%' OR MESSAGE LIKE '%executed script:%')";

            case 6:
                return "UPDATE Webservices_Report_Logs SET LOGOUT_TIME = ? WHERE GC_ID = ?";

            // Any other type yields an empty string.
            default:
                return "";
        }
    }
}
