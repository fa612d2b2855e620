/*
 * Scores a set of inputs by whether any associative model node of one concept has a distinct-value
 * count inside an inclusive range. setProperties stores the configured range, score and concept as
 * defaults. apply lets each call's attributes override any of them, then walks each input's nodes
 * for that concept. It returns the score at the first node in range, and 0 when no node matches.
 */
package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/*
 * Scores by the number of distinct values in an associative model
 */
public class ScoreByNodesDistinctCount extends BaseRule implements INumericRule {

	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		// Each read passes the field's current value as the fallback, so the default range runs
		// from 0 to Long.MAX_VALUE.
		_minDistinctCount = RulesUtil.getAttribute(PARAM_MIN, properties, _minDistinctCount);
		_maxDistinctCount = RulesUtil.getAttribute(PARAM_MAX, properties, _maxDistinctCount);
		_score = RulesUtil.getAttribute(PARAM_SCORE, properties, _score);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
	}

	@Override
	public Number apply(
			List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, 
			IVariationsInitializationHandle handle
			)
			throws RuleException {
		
		// The instance fields serve only as fallbacks here, so one call can narrow the range or
		// change the score without altering the rule's stored configuration.
		long minCount = RulesUtil.getAttribute(PARAM_MIN, attributes, _minDistinctCount);
		long maxCount = RulesUtil.getAttribute(PARAM_MAX, attributes, _maxDistinctCount);
		long score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);
		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		
		for(InputScopeObject input : inputs){
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, concept);
			while(itr.hasNext()){
				AssociativeModelNodeScopeObject node = getAssociativeModelNodeScopeObject(itr.next());
				long distinctCount = node.distinctCount();
				// Both bounds are inclusive: with min 2 and max 5, a count of 5 returns the score
				// and a count of 6 is passed over. If min exceeds max, no node can match.
				if(distinctCount >= minCount && distinctCount <= maxCount){
					// The first matching node ends the search over all inputs, so the score is
					// returned once and never summed.
					return Long.valueOf(score);
				}
			}
		}
		// An empty input list, or no node in range, gives 0, which cannot be told apart from a
		// match whose score is 0.
		return Long.valueOf(0);
	}

	static final String PARAM_CONCEPT = "concept"; //$NON-NLS-1$
	static final String PARAM_MIN = "minDistinctCount"; //$NON-NLS-1$
	static final String PARAM_MAX = "maxDistinctCount"; //$NON-NLS-1$
	static final String PARAM_SCORE = "score"; //$NON-NLS-1$

	
	private long _minDistinctCount = 0;
	private long _maxDistinctCount = Long.MAX_VALUE;
	private String _concept = null;
	private long _score = 0;
}
