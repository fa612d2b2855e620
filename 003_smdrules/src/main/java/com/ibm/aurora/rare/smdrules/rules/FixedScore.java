package com.ibm.aurora.rare.smdrules.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * Returns a configurable value.
 *
 * Parameters:
 *   score - A fixed amount to return, default: 0.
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
 * Path: root
 * Allowed-scope-types: model
 */

public class FixedScore extends BaseRule implements INumericRule{

	static final String PARAM_SCORE = "score"; //$NON-NLS-1$

	private long _score = 0;



	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_score = RulesUtil.getAttribute(PARAM_SCORE, properties, _score);
	}

	@Override
	public Number apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {

		long score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);

		return score;
	}
}
