/*
 * Boolean rule that hands the counting to MultNodesDistinctCount and passes when the resulting
 * count lies within an inclusive minimum and maximum. Both bounds are read from rule properties
 * and may be overridden per call through the attributes map.
 */
package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.rules.MultNodesDistinctCount;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
* Validate relation based on the distinct count of the values of the input nodes (associated attributes).
*/

public class ValidateByDistinctCount extends ACBaseRule implements IBooleanRule 
{
	static final String PARAM_MAXCOUNT = "maxCount";
	static final String PARAM_MINCOUNT = "minCount";

	/**
	 * These defaults leave the range open from 0 to Long.MAX_VALUE until properties narrow it.
	 */
	private long _maxCount = Long.MAX_VALUE;
	private long _minCount = 0;

	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		_maxCount = RulesUtil.getAttribute(PARAM_MAXCOUNT, properties, _maxCount);
		_minCount = RulesUtil.getAttribute(PARAM_MINCOUNT, properties, _minCount);
	}

	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}

	@Override
	public Boolean apply(List< ? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle variationsInitializationHandle) throws RuleException 
	{
		long maxCount = RulesUtil.getAttribute(PARAM_MAXCOUNT, attributes, _maxCount);
		long minCount = RulesUtil.getAttribute(PARAM_MINCOUNT, attributes, _minCount);
		
		// A fresh delegate is built on each call and receives the same inputs, attributes and
		// handle.
		MultNodesDistinctCount multRule = new MultNodesDistinctCount();

		long count = multRule.apply(inputs, attributes, variationsInitializationHandle).longValue();
		
		// Example: with minCount 2 and maxCount 10, a count of 10 passes and 11 fails; if minCount
		// exceeds maxCount, no count passes.
		return count >= minCount && count <= maxCount;
	}
}
