/*
 * Signals failed variation enumeration; each constructor keeps the same header and adds detail
 * text after a newline, a cause, or both.
 */
package com.ibm.aurora.rare.core.exception;

public class VariationSerializationException extends RAREException {
    private static final long serialVersionUID = 1L;

    public VariationSerializationException(String message) {
        super("Variation Enumeration Failed!\n" + message);
    }

    public VariationSerializationException(Exception e) {
        super("Variation Enumeration Failed!", e);
    }

    public VariationSerializationException(String message, Exception e) {
        super("Variation Enumeration Failed!\n" + message, e);
    }
}
