/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.smd;

public class SmdReqContext {
    public enum EScope { eDecorateModel }

    private final EScope mScope;

    public SmdReqContext(EScope scope) {
        mScope = scope;
    }

    public EScope getScope() {
        return mScope;
    }
}
