/*
 * Holds a map from attribute name to a set of values as an input scope object. The copy
 * constructor, and clone through it, reuse the same map reference, so a clone and its original
 * share one map. getAttributeValues returns null both when no map was given and when the name has
 * no entry.
 */
package com.ibm.aurora.rare.smdrules.input;

import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.Map;
import java.util.Set;

public class ClassificationAttributesScope extends InputScopeObject {

    private final Map<String, Set<String>> attributes;
    
    public ClassificationAttributesScope(IInputManager inputManager, Map<String, Set<String>> attributes) {
        super(inputManager);
        this.attributes = attributes;
    }
    
    public ClassificationAttributesScope(ClassificationAttributesScope original) {
        super(original);
        this.attributes = original.attributes;
    }

    @Override
    public InputScopeObject clone() throws CloneNotSupportedException {
        return new ClassificationAttributesScope(this);
    }

    public Set<String> getAttributeValues(String attributeName) {
        if (attributes == null) {
            return null;
        }
        return attributes.get(attributeName);
    }

}
