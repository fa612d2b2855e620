/*
 * Checked base exception that the other exception classes here extend, so callers can catch them
 * together; its constructors pass straight to Exception.
 */
package com.ibm.aurora.rare.core.exception;

public class RAREException extends Exception {
    private static final long serialVersionUID = 1L;

    public RAREException() {
        super();
    }

    public RAREException(String message) {
        super(message);
    }

    public RAREException(Throwable cause) {
        super(cause);
    }

    public RAREException(String message, Throwable cause) {
        super(message, cause);
    }
}
