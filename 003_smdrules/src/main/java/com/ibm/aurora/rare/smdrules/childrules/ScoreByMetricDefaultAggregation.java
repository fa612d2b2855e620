/*
 * Numeric rule that returns the configured score as soon as any metric node in any input has a
 * default aggregation equal to the configured one, and 0 otherwise.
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

/**
 * Scores "metric" type concept nodes based on the default aggregation
 * attribute on those metric
 *
 */
public class ScoreByMetricDefaultAggregation extends BaseRule implements INumericRule {

	static final String PARAM_AGGR = "aggregation";
	static final String PARAM_SCORE = "score";

	private String _aggregation = null;
	private long _score = 0;

	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_aggregation = RulesUtil.getAttribute(PARAM_AGGR, properties, _aggregation);
		_score = RulesUtil.getAttribute(PARAM_SCORE, properties, _score);

	}

	@Override
	public Number apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException {
		String aggregation = RulesUtil.getAttribute(PARAM_AGGR, attributes, _aggregation);
		// With no aggregation to match, the inputs are not scanned and the result is 0.
		if (aggregation == null) {
			return 0L;
		}
		long score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);
		for (InputScopeObject input : inputs) {
			// The iterator is limited to nodes of the "metric" concept.
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, "metric");
			while (itr.hasNext()) {
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject(itr.next());
				// Because equals is called on the configured value, a node whose default
				// aggregation is null simply does not match.
				if (aggregation.equals(obj.getDefaultAggregation())) {
					// The score is returned once, not summed: three matching metrics with score 5
					// still give 5.
					return score;
				}
			}

		}
		return 0L;
	}

}
