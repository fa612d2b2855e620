package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;

import java.util.List;
import java.util.Map;

// Valid visualizations: modules that have exactly 1 metric, or edge modules
public class ValidateSingleMeasure extends BaseRule implements IBooleanRule {

    @Override
    public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
        // The first input that holds a metric decides the result; inputs with neither a metric nor
        // an edge are skipped.
        for (InputScopeObject input : inputs) {
            // look for metric node in the module/folder
            AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, "metric", null, "calcRef");
            if (itr.hasNext()) {
                // A lone metric passes only when its numCategories property is exactly the string
                // "1".
                AssociativeModelNodeScopeObject node = getAssociativeModelNodeScopeObject(itr.next());
                if(itr.hasNext()){ // we found more than 1 metric within the complex expression
                    return false;
                } else {
                    // we found exactly 1 metric within the complex expression
                    return node.getDataItemProperty("numCategories").equals("1");
                }
            } else { 
                // if this is an edge module, we declare the rule as passing
                itr = new AssociativeModelScopeIterator(input, null, "isEdge", null);
                // An edge input passes at once, without checking any later inputs.
                if (itr.hasNext()) {
                    return true;
                }
            }
        }
        // Reached when the input list is empty or no input has a metric or an edge.
        return false;
    }
    
}
