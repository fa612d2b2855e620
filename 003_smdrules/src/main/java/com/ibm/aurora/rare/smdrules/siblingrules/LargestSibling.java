/*
 * Boolean rule that decides whether a model node is the sibling with the largest distinct count,
 * optionally counting only siblings of one concept. Each input is either the node itself or an
 * InputScopeList whose "model" scope holds it. The concept comes from the call's attributes, then
 * from setProperties, and a null concept lets every sibling compete.
 */
package com.ibm.aurora.rare.smdrules.siblingrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

public class LargestSibling extends BaseRule implements IBooleanRule {
	final static String PARAM_CONCEPT = "concept";
	private String _concept = null;
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
	}

	@Override
	public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle)
			throws RuleException {
		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		// Inputs that yield no AssociativeModelNodeScopeObject are skipped, and the first input
		// whose siblings produce a winner decides the result.
		for (InputScopeObject input : inputs) {
			InputScopeObject amScopeObject = input;
            if (InputScopeList.class.isInstance(input)) {
                amScopeObject = ((InputScopeList)input).getScope("model");
			}
			if (amScopeObject instanceof AssociativeModelNodeScopeObject) {
				AssociativeModelNodeScopeObject model = (AssociativeModelNodeScopeObject) amScopeObject;
				List<AssociativeModelNodeScopeObject> siblings = model.getSiblingNodes();
				long largestCount = 0;
				AssociativeModelNodeScopeObject largestNode = null;
				// The first matching sibling always becomes the candidate even with count 0, and
				// only a strictly larger count replaces it, so ties go to the earliest; counts 5,
				// 7, 7 select the sibling in second position.
				for (AssociativeModelNodeScopeObject sibling : siblings) {
					if (concept != null && !sibling.isOfConcept(concept)) {
						continue;
					} else if (largestNode == null 
							|| (sibling.distinctCount() > largestCount )) {
						largestNode = sibling;
						largestCount = sibling.distinctCount();
					}
				}
				// When no sibling matches the concept, the loop moves on to the next input instead
				// of returning false.
				if (largestNode != null) {
					// Identity is checked by node id, so the rule is true only when the winning
					// sibling has the model's own id.
					return largestNode.getNodeId().equals(model.getNodeId());
				}
			}
		}
		return false;
	}

}
