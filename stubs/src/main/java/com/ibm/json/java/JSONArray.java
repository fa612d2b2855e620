/* Stand-in for the JSON4J class of this name (not served by any registry): a list of values. */
package com.ibm.json.java;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;
}
