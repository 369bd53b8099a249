package com.lorrerio.framework.remote.exceptions;

/**
 * This exception is thrown when a framework operation fails for a reason in the user's request or
 * data rather than in the inputs or the availability of a resource.
 */
public class UserException extends LorrerioException {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * See {@link Exception#Exception(String) } for the semantic.
     *
     * @param msg
     *            describes the error for logging purpose.
     */
    public UserException(String msg) {
        // Looked up by reflection in ExceptionConversionHelper; its single String parameter must
        // stay as it is for conversion to work.
        super(msg);
    }
}
