package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;

import java.util.List;
import java.util.Map;

/*
 * Checks to see if any input has measures: either a "metric" node with a "calcRef",
 * or a node with an "isEdge" property.
 * Note that, unlike the similarly named rule ValidateHasNoMeasureExpressions, the rule does not check
 * "numCategories"; it only checks that measures exist.
 */

public class ValidateHasMeasures extends BaseRule implements IBooleanRule {

    @Override
    public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle)
            throws RuleException {
        for (InputScopeObject input : inputs) {
            AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, "metric", null, "calcRef");
            if (itr.hasNext()) {
                return true;
            } 
            // nodes flagged as edges also count as measures
            itr = new AssociativeModelScopeIterator(input, null, "isEdge", null);
            if (itr.hasNext()) {
                return true;
            }
        }
        return false;
    }
}
