/*
 * setProperties must run before apply or getDescription, because both read the stored map; the map
 * is kept by reference, not copied.
 */
package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IStringRule;

import java.util.List;
import java.util.Map;

/** Test rule: answers its "text" property. */
public class EchoRule implements IStringRule {
    private Map<String, String> mProperties;

    @Override
    public void setProperties(Map<String, String> properties) {
        mProperties = properties;
    }

    @Override
    public String apply(List<? extends InputScopeObject> inputs, Map<String, String> properties, IVariationsInitializationHandle handle) {
        return mProperties.get("text");
    }

    @Override
    public String getDescription() {
        // The map's own toString lists every property as key=value, which the rules test searches
        // for tone=soft and tone=loud.
        return "echo " + mProperties;
    }
}
