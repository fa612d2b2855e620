/*
 * Signals that a named template could not be resolved, wrapping an optional underlying cause.
 */
package com.ibm.aurora.rare.core.exception;

public class TemplateResolutionException extends RAREException {

    private static final long serialVersionUID = 1L;

    public TemplateResolutionException(String message, String name) {
        this(message, name, null);
    }

    public TemplateResolutionException(String message, String name, Throwable cause) {
        // For name "x", the first line reads "Template(x) could not be resolved", with the given
        // message on the next line.
        super("Template(" + name + ") could not be resolved\n" + message, cause);
    }
}
