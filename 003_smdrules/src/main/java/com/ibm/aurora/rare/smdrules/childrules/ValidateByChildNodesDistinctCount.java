/*
 * Reports whether any node of a given concept has a distinct count within an inclusive range. The
 * bounds and the concept come from the configured properties unless a call's attributes override
 * them. apply walks each input's nodes, filtered by that concept, and stops at the first node
 * whose count fits; it returns false when no node fits or the input list is empty.
 */
package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/*
 * Boolean check against the number of distinct values in an associative model within a specified range.
 */
public class ValidateByChildNodesDistinctCount extends BaseRule implements IBooleanRule {

	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		_minDistinctCount = RulesUtil.getAttribute(PARAM_MIN, properties, _minDistinctCount);
		_maxDistinctCount = RulesUtil.getAttribute(PARAM_MAX, properties, _maxDistinctCount);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);

	}

	@Override
	public Boolean apply(
			List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, 
			IVariationsInitializationHandle handle
			)
			throws RuleException {
		
		long minCount = RulesUtil.getAttribute(PARAM_MIN, attributes, _minDistinctCount);
		long maxCount = RulesUtil.getAttribute(PARAM_MAX, attributes, _maxDistinctCount);
		
		for(InputScopeObject input : inputs){
			// The concept is looked up again for each input, but from the same attributes, so
			// every input is filtered by the same concept.
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept));
			while(itr.hasNext()){
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject(itr.next());
				long distinctCount = obj.distinctCount();
				// With min 2 and max 5, nodes counting 1, 7 and 3 give true at the third; the
				// defaults 0 and Long.MAX_VALUE accept any non-negative count.
				if(distinctCount >= minCount && distinctCount <= maxCount){
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	static final String PARAM_CONCEPT = "concept"; //$NON-NLS-1$
	static final String PARAM_MIN = "min"; //$NON-NLS-1$
	static final String PARAM_MAX = "max"; //$NON-NLS-1$
	
	private long _minDistinctCount = 0;
	private long _maxDistinctCount = Long.MAX_VALUE;
	private String _concept = null;

}
