/*
 * Exception for a failure to parse XML, built from a message alone or from a message and its
 * cause.
 */
package com.ibm.aurora.rare.core.exception;

public class XMLParsingException extends RAREException {
    private static final long serialVersionUID = 1L;

    public XMLParsingException(String message) {
        super(message);
    }

    public XMLParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
