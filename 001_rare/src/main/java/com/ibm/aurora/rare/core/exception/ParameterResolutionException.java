/*
 * Signals that a named parameter could not be resolved; the name argument comes second with detail
 * text but first with a cause.
 */
package com.ibm.aurora.rare.core.exception;

public class ParameterResolutionException extends RAREException {
    private static final long serialVersionUID = 1L;

    public ParameterResolutionException(String message, String name) {
        super("Parameter(" + name + ") Could not be resolved:\n" + message);
    }

    public ParameterResolutionException(String name, Exception e) {
        super("Parameter(" + name + ") Could not be resolved:\n", e);
    }

}
