/*
 * Checks whether the inputs carry multiple measures, using an iterator built with "metric", null
 * and "calcRef". The first input whose iterator yields any node decides the result.
 */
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

public class ValidateMultiMeasure extends BaseRule implements IBooleanRule {


	@Override
    public Boolean apply(List<? extends InputScopeObject> inputs, Map<String,String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		for (InputScopeObject input : inputs) {
		    
		    AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, "metric", null, "calcRef");
			if (itr.hasNext()) {
                AssociativeModelNodeScopeObject node = getAssociativeModelNodeScopeObject(itr.next());
                // A second node in the same input is enough for true.
                if(itr.hasNext()) return true;
			    // A single node passes only if its numCategories is not "1"; a missing property
			    // throws NullPointerException.
			    return !node.getDataItemProperty("numCategories").equals("1");
			}
		}
		// Reached only when no input yields a node, including an empty input list.
		return false;
	}
}
