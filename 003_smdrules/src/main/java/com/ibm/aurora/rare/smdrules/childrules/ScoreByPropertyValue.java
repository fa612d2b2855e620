/*
 * Sums a numeric node property across associative models and turns the sum into a score.
 * setProperties stores configured defaults, and apply lets each call's attributes override every
 * one of them. apply then walks each node of each input, reads either the node's own property or
 * its data item's property, and adds values that parse and fall inside the inclusive min..max
 * range. A nonzero sum yields the configured score when it is positive, otherwise the sum itself;
 * a zero sum always yields 0.0.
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
 * Sums the numeric values of a specified property over the nodes of an associative model,
 * counting only values within a specified range. Returns the configured score if it is
 * positive, otherwise the sum of the property values.
 */

public class ScoreByPropertyValue extends BaseRule implements INumericRule {

	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		// The current field value is passed as the fallback, so keys absent from the map keep the
		// defaults declared at the bottom of the class.
		_min = RulesUtil.getAttribute(PARAM_MIN, properties, _min);
		_max = RulesUtil.getAttribute(PARAM_MAX, properties, _max);
		_property_name = RulesUtil.getAttribute(PARAM_PROPERTY_NAME, properties, _property_name);
		_score = RulesUtil.getAttribute(PARAM_SCORE, properties, _score);
		_data_item_property = RulesUtil.getAttribute(PARAM_DATAITEM, properties, _data_item_property);		
	}

	@Override
	public Number apply(
			List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, 
			IVariationsInitializationHandle handle
			) 
			throws RuleException {
		
		long min = RulesUtil.getAttribute(PARAM_MIN, attributes, _min);
		long max = RulesUtil.getAttribute(PARAM_MAX, attributes, _max);
		double score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);
		boolean dataItemProperty = RulesUtil.getAttribute(PARAM_DATAITEM, attributes, _data_item_property);
		String propertyName = RulesUtil.getAttribute(PARAM_PROPERTY_NAME, attributes, _property_name);
		double propVal = 0;
		
		for(InputScopeObject input : inputs){
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
			while(itr.hasNext()){
				// Iterator entries for which no associative model node is obtained are skipped.
				AssociativeModelNodeScopeObject node = getAssociativeModelNodeScopeObject(itr.next());
				if (node != null) {
					String propValue = null;
					if (dataItemProperty)
						propValue = node.getDataItemProperty(propertyName);
					else
						propValue = node.getProperty(propertyName);
					if (propValue != null){
						double val = 0.0;
						try {
							// Unparseable text leaves val at 0, so it passes the range test only
							// when min is 0 or lower, and even then it adds nothing to the sum.
							val = Double.valueOf(propValue);
						} catch (NumberFormatException nfe) {
							// if value is non-numeric, treat it as 0 and continue
						}
						// The long bounds are compared against the double; with min 1 and max 10,
						// the values "4", "abc", "20" and "6" sum to 10.
						if (val >= min && val <= max)
							propVal = propVal + val;
					}
				}
			}
		}
		// A zero sum returns 0.0 even when score is positive, including when in-range negative and
		// positive values cancel; with a sum of 10, score 5 returns 5.0 and score 0 returns 10.0.
		if (propVal != 0.0){
			if (score > 0.0)
				return score;
			else
				return Double.valueOf(propVal);
		}
		return Double.valueOf(0.0);
	}

	static final String PARAM_PROPERTY_NAME = "propertyName"; //$NON-NLS-1$
	static final String PARAM_MIN = "min"; //$NON-NLS-1$
	static final String PARAM_MAX = "max"; //$NON-NLS-1$
	static final String PARAM_SCORE = "score"; //$NON-NLS-1$
	static final String PARAM_DATAITEM = "dataItem"; //$NON-NLS-1$
	
	private String _property_name = null;
	private long _min = 0;
	private long _max = Long.MAX_VALUE;
	private double _score = 0;
	private boolean _data_item_property = false;
}
