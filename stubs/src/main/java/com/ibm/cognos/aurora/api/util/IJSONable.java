/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.util;

import com.ibm.json.java.JSONObject;

public interface IJSONable {
    void encode(JSONObject json);
}
