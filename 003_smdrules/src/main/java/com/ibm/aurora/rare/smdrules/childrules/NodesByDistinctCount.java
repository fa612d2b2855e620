/*
 * Filter rule that keeps each node the iterator yields from every input whose model node passes
 * checkDistinctCount with the configured min and max. The bounds come from stored properties
 * unless per-call attributes override them, and output follows iteration order.
 */
package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IInputScopeObjectRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This rule selects a subset of associative model nodes based on their
 * distinct value count. A rule parameter is provided to specify a minimum and a
 * maximum.
 */
public class NodesByDistinctCount extends BaseRule implements IInputScopeObjectRule {

	static final String PARAM_MIN = "minDistinctCount";
	static final String PARAM_MAX = "maxDistinctCount";
	private long _minDistinctCount = 0;
	/**
	 * These defaults of 0 and Long.MAX_VALUE apply when neither properties nor attributes set the
	 * bounds.
	 */
	private long _maxDistinctCount = Long.MAX_VALUE;

	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_minDistinctCount = RulesUtil.getAttribute(PARAM_MIN, properties, _minDistinctCount);
		_maxDistinctCount = RulesUtil.getAttribute(PARAM_MAX, properties, _maxDistinctCount);
	}

	@Override
	public List<? extends InputScopeObject> apply(List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		long min = RulesUtil.getAttribute(PARAM_MIN, attributes, _minDistinctCount);
		long max = RulesUtil.getAttribute(PARAM_MAX, attributes, _maxDistinctCount);

		List<InputScopeObject> output = new ArrayList<InputScopeObject>();
		for (InputScopeObject input : inputs) {
			// Built from the input alone, with no concept, include or exclude filter, unlike the
			// concept-based rules.
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
			while (itr.hasNext()) {
				InputScopeList node = itr.next();
				AssociativeModelNodeScopeObject modelNode = getAssociativeModelNodeScopeObject(node);
				// A node that fails is simply dropped and its children are not examined, unlike
				// DataBinding, which searches beneath a failing node.
				if (modelNode.checkDistinctCount(min, max)) {
					output.add(node);
				}
			}
		}
		return output;
	}
}
