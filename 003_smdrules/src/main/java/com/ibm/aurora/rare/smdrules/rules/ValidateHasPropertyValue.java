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
 * Validate node having specified property Value.
 * 
 * Parameters: 
 *   propertyName - the name of a property.
 *   propertyValue - the value of a property (exact match) optionally prefixed with 
 *       a '~' to signify reversal of conditional for "is not" semantics.
 *   dataItem - if true, retrieve the property value from the dataItem attributes.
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
public class ValidateHasPropertyValue extends BaseRule implements IBooleanRule{
	
	// Parameter names the rule knows about.
	static final String PARAM_PROPERTY_NAME = "propertyName"; //$NON-NLS-1$
	static final String PARAM_PROPERTY_VALUE = "propertyValue"; //$NON-NLS-1$
	static final String PARAM_DATAITEM = "dataItem"; //$NON-NLS-1$

	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_property_name = RulesUtil.getAttribute(PARAM_PROPERTY_NAME, properties, _property_name);
		_property_value = RulesUtil.getAttribute(PARAM_PROPERTY_VALUE, properties, _property_value);
		_data_item_property = RulesUtil.getAttribute(PARAM_DATAITEM, properties, _data_item_property);
	}

	@Override
	public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		boolean dataItemProperty = RulesUtil.getAttribute(PARAM_DATAITEM, attributes, _data_item_property);
		String expectedPropValue = _property_value;
		boolean reversed = (expectedPropValue != null) && !expectedPropValue.isEmpty()
		        && (expectedPropValue.charAt(0) == '~');
		if (reversed) {
		    expectedPropValue = expectedPropValue.substring(1);
		}
		boolean found = false;
		for (InputScopeObject input : inputs)
		{
			AssociativeModelNodeScopeObject node = null;
			if (InputScopeList.class.isInstance(input))
			{   
            	node = (AssociativeModelNodeScopeObject)(((InputScopeList) input)
            	     .getScope("model")); //$NON-NLS-1$
			}
			if (node != null) {
		        String propValue;
			    if (dataItemProperty) {
			        propValue = node.getDataItemProperty(_property_name);
			    } else {
			        propValue = node.getProperty(_property_name);			        
			    }
			    if ((propValue != null) && propValue.equals(expectedPropValue)) {
			        found = true;
			    }
			}
		}
		if (!reversed) {
		    return found;
		} else {
		    return !found;
		}
	}

	
	private String _property_name = null;
	private String _property_value = null;
	private boolean _data_item_property = false;
}
