/*
 * Turns exceptions of the com.lorrerio.framework.exceptions family into the matching exceptions of
 * this package, which carry their context messages as a plain String array. The three typed public
 * overloads hand off to one private reflective converter. That converter copies the context trace
 * and builds the target class through its String constructor. Any other Exception is wrapped
 * directly as a ResourceNotAvailableException.
 */
package com.lorrerio.framework.remote.exceptions;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.ExcContextInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

public class ExceptionConversionHelper {

    /**
     * Logger Helper for logging purpose in this class.
     */
    private static final Logger logger = LogHelper
            .getLogger(ExceptionConversionHelper.class);

    /**
     * Private so the class serves only as a holder of static methods.
     */
    private ExceptionConversionHelper() {}

    public static UserException convertToWebServiceException(
            com.lorrerio.framework.exceptions.UserException javaEx) {
        // The cast holds because the reflective converter instantiates exactly the class passed
        // in, or returns null.
        return (UserException) convertToWebServiceException(javaEx,
                UserException.class);
    }

    public static BadInputParamException convertToWebServiceException(
            com.lorrerio.framework.exceptions.BadInputParamException javaEx) {
        return (BadInputParamException) convertToWebServiceException(javaEx,
                BadInputParamException.class);
    }

    public static ResourceNotAvailableException convertToWebServiceException(
            com.lorrerio.framework.exceptions.ResourceNotAvailableException javaEx) {
        return (ResourceNotAvailableException) convertToWebServiceException(javaEx,
                ResourceNotAvailableException.class);
    }

    /**
     * For all exceptions which are not from Lorrerio
     *
     * @param javaEx
     * @return ResourceNotAvailable exception
     */
    public static ResourceNotAvailableException convertToWebServiceException(final Exception javaEx) {
        // The original exception becomes the cause and its message is reused; no context list is
        // set, so getContextList on the result returns null.
        return new ResourceNotAvailableException(javaEx.getMessage(), javaEx);
    }

    private static LorrerioException convertToWebServiceException(
            com.lorrerio.framework.exceptions.LorrerioException javaEx,
            Class exceptionClass) {
        // Each context entry's message is copied in order into contextList, so the remote
        // exception keeps the whole trace as strings.
        ExcContextInfo[] info = javaEx.getContextTrace();
        String[] contextList = new String[info.length];
        String errorMessage = "Could not convert framework exceptions to web service exception";

        for (int i = 0; i < info.length; i++) {
            contextList[i] = info[i].getMessage();
        }

        try {
            // Looks up the public constructor taking a single String; a target class without one
            // ends in the NoSuchMethodException branch below.
            Constructor lorrerioConstructor = exceptionClass
                    .getConstructor(Class.forName("java.lang.String"));
            // The first context message becomes the exception message, so the trace needs at least
            // one entry; with an empty trace, reading contextList[0] throws
            // ArrayIndexOutOfBoundsException, which none of the catch blocks below handle.
            LorrerioException webEx = (LorrerioException) lorrerioConstructor
                    .newInstance(contextList[0]);
            // setContextList is package-private, and this helper can call it because it shares the
            // package with LorrerioException.
            webEx.setContextList(contextList);
            return webEx;
        } catch (InstantiationException ex) {
            LogHelper.debug(logger, errorMessage);
            LogHelper.printDebugTrace(logger, ex);
        } catch (IllegalAccessException ex) {
            LogHelper.debug(logger, errorMessage);
            LogHelper.printDebugTrace(logger, ex);
        } catch (IllegalArgumentException ex) {
            LogHelper.debug(logger, errorMessage);
            LogHelper.printDebugTrace(logger, ex);
        } catch (InvocationTargetException ex) {
            LogHelper.debug(logger, errorMessage);
            LogHelper.printDebugTrace(logger, ex);
        } catch (NoSuchMethodException ex) {
            LogHelper.debug(logger, errorMessage);
            LogHelper.printDebugTrace(logger, ex);
        } catch (SecurityException ex) {
            LogHelper.debug(logger, errorMessage);
            LogHelper.printDebugTrace(logger, ex);
        } catch (ClassNotFoundException ex) {
            LogHelper.debug(logger, errorMessage);
            LogHelper.printDebugTrace(logger, ex);
        }

        // Reached only after one of the reflection failures above has been logged at debug level;
        // callers then receive null instead of an exception.
        return null;
    }
}
