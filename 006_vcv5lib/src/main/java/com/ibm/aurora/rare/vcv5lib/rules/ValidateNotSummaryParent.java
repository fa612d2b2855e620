package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;

import java.util.List;
import java.util.Map;

/*
 * Implements a "not summary parent" rule. For the first InputScopeList input that has child nodes,
 * the rule is false if its node's "numCategories" property is "1", and true otherwise.
 * If no such input exists, the rule is true.
 * 
 */

public class ValidateNotSummaryParent extends BaseRule implements IBooleanRule {

    @Override
    public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle)
            throws RuleException {

        for (InputScopeObject input : inputs) {
            AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
            if (itr.hasNext() && InputScopeList.class.isInstance(input)) {
                AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList) input);
                return !obj.getDataItemProperty("numCategories").equals("1");
            }
        }
        return true;
    }
}
