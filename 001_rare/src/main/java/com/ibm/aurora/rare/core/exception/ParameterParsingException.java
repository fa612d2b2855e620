/*
 * Signals a parameter parse failure, with every attribute of the parameter listed in the message.
 */
package com.ibm.aurora.rare.core.exception;

import java.util.Map;

public class ParameterParsingException extends RAREException {
    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Emits a header naming the "name" attribute (null if absent), then one "key: value" line per
     * entry in map order, then the text; {name=x} with "bad" gives "Parameter(x) and
     * attributes:\nname: x\nbad".
     */
    private static String makeMessage(Map<String, String> attributes, String message) {
        StringBuilder keyMessage = new StringBuilder("");
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            keyMessage.append(entry.getKey() + ": " + attributes.get(entry.getKey()) + "\n");
        }

        return "Parameter(" + attributes.get("name") + ") and attributes:\n" + keyMessage.toString() + message;
    }

    public ParameterParsingException(Map<String, String> attributes, String message) {
        super(makeMessage(attributes, message));
    }
}
