/*
 * Signals failure to apply a named rule, either wrapping a cause with extra details or stating the
 * reason as text.
 */
package com.ibm.aurora.rare.core.exception;

public class RuleException extends RAREException {
    private static final long serialVersionUID = 1L;

    public RuleException(String name, String details, Throwable cause) {
        super("Failed to apply \"" + name + " " + details, cause);
    }

    public RuleException(String name, String message) {
        super("Failed to apply \"" + name + "\" rule due to " + message);
    }
}
