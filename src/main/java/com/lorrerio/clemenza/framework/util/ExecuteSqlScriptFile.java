/*
 * Runs a SQL script file from the command line. A DbDetailsReader is chosen by the "dbdetails"
 * system property, either "controlservice" or "file" in any case. Flow: check the file, build the
 * reader input, read the connection details, configure SqlExecuter, and execute with errors set to
 * continue.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.clemenza.framework.common.SqlExecuter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.taskdefs.SQLExec;

public class ExecuteSqlScriptFile {
    
    public static final String CONTROL_SERVICE = "controlservice";
    public static final String FILE = "file";

    public static void main(String[] args) {
        ConfigDefaults.COMPONENT_IN_USE = "EXECUTE_SQL_FILE";
        String fileName = System.getProperty(PropertyConstants.SQL_FILE);
        if (null == fileName) {
            System.out.println("The sql filename provided is null.");
        }
        // An invalid or missing file exits with status 1 before any database details are read.
        boolean isValid = FileUtil.validExistanceOfFile(fileName);
        if (!isValid) {
            System.out.println("The sql script file " + fileName + " is not valid");
            System.exit(1);
        }
        System.getProperty(PropertyConstants.Output_File);

        String dbDetailsType = System.getProperty(PropertyConstants.DB_DETAILS);
        Map<String, Object> input = new HashMap<String, Object>();
        DBDetailsReaderEnum dbDetails = null;
        // Example: -Ddbdetails=controlservice -Dtype=inparea -Dsourcedb=X fills "type" and
        // "sourcedb", the keys the control-service reader looks up. For "file" the input stays
        // empty.
        if (CONTROL_SERVICE.equalsIgnoreCase(dbDetailsType)) {
            dbDetails = DBDetailsReaderEnum.CONTROLSERVICE;
            input.put(PropertyConstants.TYPE, System.getProperty(PropertyConstants.TYPE));
            input.put(DbDetailsReaderUsingControlService.SOURCEDB, System.getProperty(DbDetailsReaderUsingControlService.SOURCEDB));
        } else if (FILE.equalsIgnoreCase(dbDetailsType)) {
            dbDetails = DBDetailsReaderEnum.FILE;
        } else {
            // A missing or unknown dbdetails value throws out of main instead of exiting with
            // status 1.
            throw new RuntimeException("Reading db details from " + dbDetailsType + " is not a valid option.");
        }
        DbDetailsReader reader = DBDetailsReaderFactory.getDBDetailsInstance(dbDetails);
        Map<String, String> dbDetailsMap = null;

        try {
            dbDetailsMap = reader.readDbDetails(input);
        } catch (Exception ex) {
            System.out.println("Exception:" + ex.getMessage());
            System.exit(1);
        }
        String username = dbDetailsMap.get(DbDetailsReader.USERNAME);
        String password = dbDetailsMap.get(DbDetailsReader.PASSWORD);
        String url = dbDetailsMap.get(DbDetailsReader.CONNECTION_STRING);
        String driver = dbDetailsMap.get(DbDetailsReader.DRIVER);

        AntListener listener = new AntListener();
        SqlExecuter executer = new SqlExecuter(listener);

        executer.setSrc(new File(fileName));
        executer.setDriver(driver);
        executer.setPassword(password);
        executer.setUserid(username);
        executer.setUrl(url);

        SQLExec.OnError error = new SQLExec.OnError();
        // With "continue", a failing statement does not stop the rest of the script, so the
        // success line below prints whenever execute returns.
        error.setValue("continue");
        executer.setOnerror(error);

        executer.execute();
        System.out.println("Execution of Script file successful.");
    }

    /**
     * These are the system property names main reads. TYPE equals DbDetailsReader.TYPE, so the
     * value placed in the input is found by the reader.
     */
    private static interface PropertyConstants {

        public static final String SQL_FILE = "sqlfile";
        public static final String DB_DETAILS = "dbdetails";
        public static final String TYPE = "type";
        public static final String DB_DETAILS_FILE = "dbdetailsfile";
        public static final String Output_File = "outputfilename";
    }
}
