package com.lorrerio.framework.remote.exceptions;

/**
 * This is the root class for all the exceptions provided by the framework and
 * this class is responsible for storing/retrieving the contexts stacked on the
 * error message.
 */
public abstract class LorrerioException extends Exception {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;
    /**
     * This is the error code identifying the particular message.
     */
    private String errorCode;
    /**
     * Stores the message along with the context.
     */
    private String[] contextList;

    /**
     * See {@link Exception#Exception()} for the semantic.
     */
    public LorrerioException() {
        super();
    }

    /**
     * See {@link Exception#Exception(String) } for the semantic.
     *
     * @param msg
     *            describes the error for logging purpose.
     */
    public LorrerioException(String msg) {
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
    public LorrerioException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * See {@link Exception#Exception(Throwable) } for the semantic.
     *
     * @param cause
     *            the root exception.
     */
    public LorrerioException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the error code for the particular error message.
     *
     * @return String error code for this particular message.
     */
    public String getErrorCode() {
        // No code in this class assigns errorCode, so this returns null unless a subclass sets it.
        return errorCode;
    }

    /**
     * Returns the stacked message with the context.
     *
     * @return array of String containing error message with the added context.
     */
    public String[] getContextList() {
        // The array is returned as stored, with no copy, so changes made by the caller affect this
        // exception; null when no conversion set it.
        return contextList;
    }

    /**
     * For setting the context list along with the message. This will be used
     * during the conversion between {@link
     * LorrerioException}s.
     *
     * @param contextList
     *            this list has to be the stacked messages.
     */
    void setContextList(String[] contextList) {
        // Package-private so that only the conversion helper in this package can attach contexts;
        // the array is kept without copying.
        this.contextList = contextList;
    }
}
