/*
 * Boolean rule that reports whether the associative model node carried by an input InputScopeList
 * belongs to a given concept. The concept is read from the per-call attributes and falls back to
 * the value stored by setProperties.
 */
package com.ibm.aurora.rare.smdrules.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

public class ValidateIsConcept extends BaseRule implements IBooleanRule  {
	final static String PARAM_CONCEPT = "concept";
	
	private String _concept = null;
			
	/**
	 * Stores the configured concept so that apply can use it when the call's attributes lack a
	 * "concept" entry.
	 */
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
	}
	
	@Override
	public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		// Only the first InputScopeList decides the result and later inputs are ignored; with no
		// InputScopeList at all the rule yields false.
		for (InputScopeObject input : inputs) {
			if (InputScopeList.class.isInstance(input)) {
				AssociativeModelNodeScopeObject  obj = getAssociativeModelNodeScopeObject((InputScopeList)input);
				return obj.isOfConcept(concept);
			}
		}
		return false;
	}
}
