/*
 * Builds a parameter whose value comes from a string rule. It looks up the rule under the
 * parameter's own id in the rules library and hands that rule, with the attributes, to the
 * ValueRuleResolvableParameter superclass.
 */
package com.ibm.aurora.rare.vcv5lib.parameters;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.smdrules.parameters.ValueRuleResolvableParameter;

import java.util.Map;

/**
 * 
 * ValueRule is a ResolvableParameter that has its value based on the result of a Rule. 
 *
 */

public class ValueRule extends com.ibm.aurora.rare.smdrules.parameters.ValueRuleResolvableParameter {

    public static final String type = "valueRule";

    public ValueRule(String id, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException {
        // The parameter id doubles as the key for the string rule lookup.
        super(id, rulesLibrary.getStringRule(id), attributes);

    }

    // cloning
    public ValueRule(ValueRule parameter) {
        super(parameter);
    }
    
    /**
     * Copies go through the cloning constructor, which leaves all copied state to the superclass.
     */
    protected Parameter copyImpl() throws ParameterCreationException {
        ValueRule copy = new ValueRule(this);
        return copy;
    }
}
