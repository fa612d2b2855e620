package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.Map;

/**
 * Validate the content of an associative model to contain a node with a "property=<numeric>" 
 * relationship constraint within a specified range.
 */
public class ValidateHasItemWithNumericPropertyValue extends ValidateHasItemWithPropertyValue { 
	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		_min = RulesUtil.getAttribute(PARAM_MIN, properties, _min);
		_max = RulesUtil.getAttribute(PARAM_MAX, properties, _max);
	}

	/**
	 * This override ignores _property_value and tests the value against the numeric range. The
	 * bounds come only from setProperties and cannot be overridden per call.
	 */
	@Override
	protected Boolean itemHasPropertyValue (AssociativeModelNodeScopeObject node, boolean dataItemProperty){
		
		String propValue;
		if (dataItemProperty)
			propValue = node.getDataItemProperty(_property_name);
		else
			propValue = node.getProperty(_property_name);
		if (propValue != null){
			try {
				double val = Double.valueOf(propValue);
				// The range is inclusive. For example, "2.5" with min 0 and max 3 matches. A
				// non-numeric value never matches, unlike in ScoreByPropertyValue.
				if (val >= _min && val <= _max)
					return Boolean.TRUE;
			} catch (NumberFormatException nfe) {
				// a non-numeric value does not match
			}
		}
		return Boolean.FALSE;
	}

	private long _min = 0;
	private long _max = Long.MAX_VALUE;
	static final String PARAM_MIN = "min"; //$NON-NLS-1$
	static final String PARAM_MAX = "max"; //$NON-NLS-1$
}
