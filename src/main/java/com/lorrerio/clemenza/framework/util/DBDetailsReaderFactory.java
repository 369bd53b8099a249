package com.lorrerio.clemenza.framework.util;

/**
 * This DBDetailsReaderFactory creates instance of DbDetailsReaderUsingControlService and DbDetailsReaderUsingFile by passing
 * the DBDetailsReaderEnum CONTROLSERVICE and FILE as argument to the getDBDetailsInstance method.
 */
public class DBDetailsReaderFactory {

    /**
     * This method creates the instance of the DbDetailsReaderUsingControlService if DBDetailsReaderEnum is CONTROLSERVICE
     * and create DbDetailsReaderUsingFile instance if the DBDetailsReaderEnum argument is FILE.
     * If anything other than this argument is received it throws the RuntimeException.
     * 
     * @param input the kind of reader to return
     * @return dbDetailsReader Instance
     */
    public static DbDetailsReader getDBDetailsInstance(final DBDetailsReaderEnum input) {

        DbDetailsReader reader = null;
        if (DBDetailsReaderEnum.CONTROLSERVICE.equals(input)) {
            reader = DbDetailsReaderUsingControlService.getInstance();
        } else if (DBDetailsReaderEnum.FILE.equals(input)) {
            reader = DbDetailsReaderUsingFile.getInstance();
        } else {
            // Reached only with a null input, and then toString throws NullPointerException rather
            // than this exception.
            throw new RuntimeException("The factory for " + input.toString() + " is not defined");
        }
        return reader;
    }
}
