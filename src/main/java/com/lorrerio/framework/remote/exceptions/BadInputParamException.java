package com.lorrerio.framework.remote.exceptions;

/**
 * This exception is thrown when the user of the framework (other than the end
 * user) tries to access the framework services with invalid inputs.
 */
public class BadInputParamException extends LorrerioException {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * See {@link Exception#Exception()} for the semantic.
     */
    public BadInputParamException() {
        // Leaves the message, cause and context list unset; the conversion helper builds this type
        // through the String constructor instead.
        super();
    }

    /**
     * See {@link Exception#Exception(String) } for the semantic.
     *
     * @param msg
     *            describes the error for logging purpose.
     */
    public BadInputParamException(String msg) {
        // This is the constructor that ExceptionConversionHelper looks up by reflection; removing
        // it or changing its parameter type makes conversion return null.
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
    public BadInputParamException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * See {@link Exception#Exception(Throwable) } for the semantic.
     *
     * @param cause
     *            the root exception.
     */
    public BadInputParamException(Throwable cause) {
        super(cause);
    }
}
