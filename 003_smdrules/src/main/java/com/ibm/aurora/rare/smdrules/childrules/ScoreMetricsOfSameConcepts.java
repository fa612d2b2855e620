package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/* 
 * Scores if there are no 'metrics' in the understanding
 * or if metrics are present but each metric is of the same concept.
 * This is for a better understanding - where the metrics chosen are the same concepts

 * To do this we are actually taking the opposite of ScoreMetricsOfDifferingConcepts ( Metrics
 * of differing concepts )
 */


public class ScoreMetricsOfSameConcepts extends ScoreMetricsOfDifferingConcepts {

	@Override
	public Number apply(
			List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, 
			IVariationsInitializationHandle handle
			)
			throws RuleException {
		long score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);
		
		return super.apply(inputs, attributes, handle).intValue() == 0 ? score : 0;
	}
}
