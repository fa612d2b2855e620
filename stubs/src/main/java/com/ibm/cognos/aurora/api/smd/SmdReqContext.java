/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.smd;

public class SmdReqContext {
    public enum EScope { eDecorateModel }

    /** A request context the analysis is handed; this stand-in reads nothing from it. */
    public SmdReqContext(EScope scope) {
    }
}
