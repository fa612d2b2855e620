/*
 * Filter rule that returns the model nodes of a concept whose distinct-value count lies in a
 * configured range, or an empty list when fewer than minBindings nodes qualify. apply runs
 * addCurrentItemToMatchingScopeList on each input, and that method passes each iterated concept
 * node to addMatchingScopeObject. The flattenInput flag chooses between two shapes. When it is
 * false, a node that fails the count check is replaced by the first qualifying node found
 * depth-first beneath it. When it is true, there is no substitution; every iterated node is both
 * checked and descended into, so all nested matches are collected. Concept and the numeric bounds
 * can be overridden per call, while include, exclude and flattenInput come only from stored
 * properties.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implements RARE DataBinding rule that selects only matching data nodes 
 */
public class DataBinding extends BaseRule implements IInputScopeObjectRule {

	static final String PARAM_CONCEPT = "concept";
	static final String PARAM_MIN_BINDINGS = "minBindings";
	static final String PARAM_MIN_NUMBER_INSTANCES = "minNumberInstances";
	static final String PARAM_MAX_NUMBER_INSTANCES = "maxNumberInstances";
	static final String PARAM_INCLUSIONS = "include";
	static final String PARAM_EXCLUSIONS = "exclude";
	static final String PARAM_FLATTEN_INPUT = "flattenInput";

	private String _concept = null;
	private int _minBindings = 1;
	private long _minNbrInstances = 0;
	private long _maxNbrInstances = Long.MAX_VALUE;
	private String _inclusions = null;
	private String _exclusions = null;
	private Boolean _flattenInput = false;

	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
		_minBindings = RulesUtil.getAttribute(PARAM_MIN_BINDINGS, properties, _minBindings);
		_minNbrInstances = RulesUtil.getAttribute(PARAM_MIN_NUMBER_INSTANCES, properties, _minNbrInstances);
		_maxNbrInstances = RulesUtil.getAttribute(PARAM_MAX_NUMBER_INSTANCES, properties, _maxNbrInstances);
		_inclusions = RulesUtil.getAttribute(PARAM_INCLUSIONS, properties, _inclusions);
		_exclusions = RulesUtil.getAttribute(PARAM_EXCLUSIONS, properties, _exclusions);
		// Only the exact lowercase string "true" turns flattening on; "TRUE" or "yes" leave it
		// off. The current value, converted with Boolean.toString, is the default, so an absent
		// key keeps it.
		_flattenInput = RulesUtil.getAttribute(PARAM_FLATTEN_INPUT, properties, Boolean.toString(_flattenInput)).equals(Boolean.toString(true));
	}

	@Override
	public List<? extends InputScopeObject> apply(List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {

		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		int minBindings = RulesUtil.getAttribute(PARAM_MIN_BINDINGS, attributes, _minBindings);
		long minNbrInstances = RulesUtil.getAttribute(PARAM_MIN_NUMBER_INSTANCES, attributes, _minNbrInstances);
		long maxNbrInstances = RulesUtil.getAttribute(PARAM_MAX_NUMBER_INSTANCES, attributes, _maxNbrInstances);

		List<InputScopeObject> output = new ArrayList<InputScopeObject>();
		for (InputScopeObject input : inputs) {
			addCurrentItemToMatchingScopeList(input, concept, minNbrInstances, maxNbrInstances, output);
		}
		// For example, minBindings 3 with two qualifying nodes returns Collections.emptyList(),
		// which is immutable, rather than the partial list.
		if (output.size() < minBindings) {
			return Collections.emptyList();
		}
		return output;
	}

	/**
	 * Recursively adds any nodes that match the concept and distinct value count
	 * requirements to <code>output</code> list.
	 * 
	 * @param input
	 * @param concept
	 * @param minNbrInstances
	 * @param maxNbrInstances
	 * @param output
	 */
	private void addCurrentItemToMatchingScopeList(InputScopeObject input, String concept, long minNbrInstances, long maxNbrInstances,
			List<InputScopeObject> output) {
		AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, concept, _inclusions, _exclusions);
		while (itr.hasNext()) {
			InputScopeList node = itr.next();
			addMatchingScopeObject(minNbrInstances, maxNbrInstances, node, concept, output);
			// In flatten mode the same concept and filter iteration repeats beneath each node, so
			// a node and its descendants can all be added to output.
			if (_flattenInput) {
				addCurrentItemToMatchingScopeList(node, concept, minNbrInstances, maxNbrInstances, output);
			}
		}
	}

	/**
	 * Checks if <code>obj</code> has number of distinct values between
	 * <code>minNbrInstances</code> and <code>maxNbrInstances</code> and if so
	 * adds obj to <code>output</code> list. Otherwise, unless the input is
	 * flattened, tries its children matching <code>concept</code>.
	 * 
	 * @param minNbrInstances
	 * @param maxNbrInstances
	 * @param obj
	 * @param concept
	 * @param output
	 * @return boolean indicating if <code>obj</code> or one of its children was
	 *         added to <code>output</code> list
	 */
	private boolean addMatchingScopeObject(long minNbrInstances, long maxNbrInstances, InputScopeList obj, String concept,
			List<InputScopeObject> output) {
		AssociativeModelNodeScopeObject modelNode = getAssociativeModelNodeScopeObject(obj);

		if (modelNode.checkDistinctCount(minNbrInstances, maxNbrInstances)) {
			output.add(obj);
			return true;
		}
		// The search beneath a failing node stops at its first success, so in this mode each node
		// iterated from above adds at most one entry.
		if (!_flattenInput) {
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(obj, concept, _inclusions, _exclusions);
			while (itr.hasNext()) {
				InputScopeList childObj = itr.next();
				if (addMatchingScopeObject(minNbrInstances, maxNbrInstances, childObj, concept, output)) {
					return true;
				}
			}
		}
		return false;
	}
}
