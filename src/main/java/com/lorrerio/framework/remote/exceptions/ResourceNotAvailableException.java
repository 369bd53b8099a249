package com.lorrerio.framework.remote.exceptions;

/**
 * This exception is thrown when the user of the framework APIs tries to access
 * a resource which is non-existent or not available at the time of access.
 */
public class ResourceNotAvailableException extends LorrerioException {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * See {@link Exception#Exception()} for the semantic.
     */
    public ResourceNotAvailableException() {
        // Leaves the message, cause and context list unset; conversion of framework exceptions
        // uses the String constructor instead.
        super();
    }

    /**
     * See {@link Exception#Exception(String) } for the semantic.
     *
     * @param msg
     *            describes the error for logging purpose.
     */
    public ResourceNotAvailableException(String msg) {
        // Looked up by reflection in ExceptionConversionHelper; its single String parameter must
        // stay as it is for conversion to work.
        super(msg);
    }

    /**
     * See {@link Exception#Exception(String, Throwable) } for the semantic.
     *
     * @param msg
     *            describes the error for logging purpose.
     * @param cause
     *            the root exception.
     */
    public ResourceNotAvailableException(String msg, Throwable cause) {
        // Used directly for exceptions that are not from the framework; the context list stays
        // null in that case.
        super(msg, cause);
    }

    /**
     * See {@link Exception#Exception(Throwable) } for the semantic.
     *
     * @param cause
     *            the root exception.
     */
    public ResourceNotAvailableException(Throwable cause) {
        super(cause);
    }
}
