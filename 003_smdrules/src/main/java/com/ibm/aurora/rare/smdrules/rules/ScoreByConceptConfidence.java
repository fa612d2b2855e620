package com.ibm.aurora.rare.smdrules.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * Returns a confidence value if a specified node conceptList contains the specified concept.
 *
 * Parameters:
 *   concept - Name of an associative model concept, e.g., "year", "model", etc.
 *       The confidence value is retrieved only if the conceptList of the active
 *       associative model node contains the supplied concept.
 *
 *       description - User supplied text (optional).  Allows rule authors to add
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

public class ScoreByConceptConfidence extends BaseRule implements INumericRule{

	static final String PARAM_CONCEPT = "concept"; //$NON-NLS-1$

	private String _concept = null;



	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
	}

	@Override
	public Number apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		for (InputScopeObject input : inputs)
		{
			if (InputScopeList.class.isInstance(input))
			{
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList) input);
				if (AssociativeModelScopeIterator.isOfConcept(obj, concept))
				{
					return obj.getConfidence();
				}				
			}
		}
		return 0L;
	}
}
