/*
 * Signals unparsable template parameters, putting the detail text beneath a fixed header line.
 */
package com.ibm.aurora.rare.core.exception;

public class TemplateParsingException extends RAREException {
    private static final long serialVersionUID = 1L;

    public TemplateParsingException(String message) {
        super("Parameters could not be parsed\n" + message);
    }
}
