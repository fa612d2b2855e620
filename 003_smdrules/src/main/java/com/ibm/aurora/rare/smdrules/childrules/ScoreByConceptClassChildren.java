package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * Scores an input consisting of a set of child nodes within an
 * AssociativeModelNodeScopeObject, if a child node is present with a scope type
 * of a concept class that matches the rule attribute specifying the concept
 * class.
 */

public class ScoreByConceptClassChildren extends BaseRule implements INumericRule {
	static final String PARAM_CONCEPT = "concept";

	static final String PARAM_SCORE = "score";

	private String _concept = null;

	private long _score = 0;

	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
		_score = RulesUtil.getAttribute(PARAM_SCORE, properties, _score);
	}

	@Override
	public Number apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException {
		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		long score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);

		if (concept == null) {
			return score;
		}
		for (InputScopeObject input : inputs) {
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, concept);

			if (itr.hasNext()) {
				return score;
			}

		}
		return 0L;
	}

}
