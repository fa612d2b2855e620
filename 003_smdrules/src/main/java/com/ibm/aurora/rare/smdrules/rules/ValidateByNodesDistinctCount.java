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

/**
 * Validates the condition where the active model node distinct value count 
 * falls within the range [min, max].  If neither min, nor max are specified 
 * then always valid.
 * 
 * Parameters: 
 *   min - Minimum value for interval, defaults to zero.
 *   max - Maximum value for interval (optional).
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
public class ValidateByNodesDistinctCount extends BaseRule implements IBooleanRule{

	static final String PARAM_CONCEPT = "concept"; //$NON-NLS-1$
	static final String PARAM_MIN = "min"; //$NON-NLS-1$
	static final String PARAM_MAX = "max"; //$NON-NLS-1$
	
	private long _minDistinctCount = 0;	
	private long _maxDistinctCount = Long.MAX_VALUE;	
	private String _concept = null;
	
	public ValidateByNodesDistinctCount() {
		super();
	}

	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_minDistinctCount = RulesUtil.getAttribute(PARAM_MIN, properties, _minDistinctCount);
		_maxDistinctCount = RulesUtil.getAttribute(PARAM_MAX, properties, _maxDistinctCount);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
	}
	

	@Override
	public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		long minCount = RulesUtil.getAttribute(PARAM_MIN, attributes, _minDistinctCount);
		long maxCount = RulesUtil.getAttribute(PARAM_MAX, attributes, _maxDistinctCount);
		for (InputScopeObject input : inputs)
		{
			if (InputScopeList.class.isInstance(input))
			{
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList) input);
	            long distinctCount = obj.distinctCount();
				if ((distinctCount >= minCount) && (distinctCount <= maxCount))
				    return true;	
			}
		}
		return false;
	}
}
