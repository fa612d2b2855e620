package com.ibm.aurora.rare.core.exception;

/**
 * Thrown when in order to cancel an operation
 */
public class CancelException extends RuntimeException {
    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1L;

    public CancelException() {
        super("Operation canceled");
    }
}
