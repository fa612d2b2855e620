/*
 * Signals failed output creation, prefixing a fixed header to either newline-separated detail text
 * or a wrapped cause.
 */
package com.ibm.aurora.rare.core.exception;

public class OutputResolutionException extends RAREException {
    private static final long serialVersionUID = 1L;

    public OutputResolutionException(String message) {
        super("Creation of output Failed!\n" + message);
    }

    public OutputResolutionException(Exception e) {
        super("Creation of output Failed!", e);
    }
}
