package com.ibm.aurora.rare.smdrules.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;

import java.util.List;
import java.util.Map;

/**
 * Multiply all nodes by their distinctCount properties.
 * 
 * Parameters: 
 *   description - User supplied text (optional).  Allows rule authors to add 
 *       descriptive text to a rule instance to, for example, describe the context,
 *       explain why the rule is useful, etc. The contents of this value have no 
 *       impact on the execution or results of the rule. 
 *   
 *       Note: user supplied text is treated internally as a message-key into a 
 *       locale specific message text.  When that text is either not found or not in
 *       the currently supported locale, it is simply returned as-is.
 * 
 * Path: root, children-model
 * Allowed-scope-types: model
 */
public class MultNodesDistinctCount extends BaseRule implements INumericRule {
	@Override
	public Number apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		long sum = 1;
		
		for (InputScopeObject input : inputs)
		{
			if (InputScopeList.class.isInstance(input))
			{
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList) input);
				sum = sum * obj.distinctCount();
			}
		}
		return sum;
	}
}
