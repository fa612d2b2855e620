/* Stand-in for the JSON4J class of this name (not served by any registry): a map of keys to values. */
package com.ibm.json.java;

import java.util.HashMap;

public class JSONObject extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
