/*
 * Signals that a named parameter could not be created; the name leads the message, followed by
 * detail text or a wrapped cause.
 */
package com.ibm.aurora.rare.core.exception;

public class ParameterCreationException extends RAREException {
    private static final long serialVersionUID = 1L;

    public ParameterCreationException(String message, String name) {
        super("Parameter(" + name + ") Could not be created:\n" + message);
    }

    public ParameterCreationException(Throwable cause, String name) {
        super("Parameter(" + name + ") Could not be created:\n", cause);
    }
}
