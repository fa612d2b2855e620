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
 * Returns a configurable value if a specified node conceptList contains the specified concept.
 *
 * Parameters:
 *   concept - Name of an associative model concept, e.g., "year", "model", etc.
 *       The conceptList of the active model node is searched to find a match with the supplied concept;
 *       if one is found a configurable value is returned.
 *       If not specified then the configurable score is returned.
 *   score -  A configurable score as a variable to return.
 *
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

public class ScoreByConceptClass extends BaseRule implements INumericRule{

	static final String PARAM_CONCEPT = "concept"; //$NON-NLS-1$
	static final String PARAM_SCORE = "score"; //$NON-NLS-1$

	private String _concept = null;
	private long _score = 0;



	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
		_score = RulesUtil.getAttribute(PARAM_SCORE, properties, _score);
	}

	@Override
	public Number apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		long score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);

    // If no concept specified then return the score attribute.
    if (concept == null)
         return score;

		for (InputScopeObject input : inputs)
		{
			if (InputScopeList.class.isInstance(input))
			{
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList) input);
				if (AssociativeModelScopeIterator.isOfConcept(obj, concept))
				{
					return score;
				}			
			}
		}
		return 0L;
	}
}
