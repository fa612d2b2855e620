/*
 * Escapes backslash, quote, slash and the common control characters so a string can sit inside a
 * JSON string literal.
 */
package com.ibm.aurora.rare.core.utils;

public class JsonHelper {
    protected JsonHelper() {

    }

    public static String encodeString(String input) {
        // Backslashes must be doubled first, or the escapes added later would be doubled too,
        // turning a quote into two backslashes and a quote.
        String encodedString = input.replace("\\", "\\\\");
        encodedString = encodedString.replace("\"", "\\\"");
        encodedString = encodedString.replace("/", "\\/");
        encodedString = encodedString.replace("\b", "\\b");
        encodedString = encodedString.replace("\f", "\\f");
        encodedString = encodedString.replace("\n", "\\n");
        encodedString = encodedString.replace("\r", "\\r");
        encodedString = encodedString.replace("\t", "\\t");
        return encodedString;
    }
}
