/*
 * Reports false as soon as any node in any input carries the configured property with the
 * configured value, and true otherwise, including for an empty input list. setProperties fixes the
 * property name and value. apply lets a call override only the dataItem flag, which chooses
 * whether the node's data-item property or its own property is compared.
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

/**
 * This class checks that the content of an associative model does not have a simple 
 * property-value association. Basically an implementation of absence of a name=value
 * pair in a list of name-value associations. 
 */

public class ValidateDoesNotHaveItemWithPropertyValue extends BaseRule implements IBooleanRule {

	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		_property_name = RulesUtil.getAttribute(PARAM_PROPERTY_NAME, properties, _property_name);
		_property_value = RulesUtil.getAttribute(PARAM_PROPERTY_VALUE, properties, _property_value);
		_data_item_property = RulesUtil.getAttribute(PARAM_DATAITEM, properties, _data_item_property);
	}

	@Override
	public Boolean apply(
			List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, 
			IVariationsInitializationHandle handle
			)
			throws RuleException {
		
		// Only this flag can change per call; the property name and value always come from the
		// configured fields.
		boolean dataItemProperty = RulesUtil.getAttribute(PARAM_DATAITEM, attributes, _data_item_property);
		
		for(InputScopeObject input : inputs){
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
			while(itr.hasNext()){
				AssociativeModelNodeScopeObject node = getAssociativeModelNodeScopeObject(itr.next());
				String propValue;
				if (dataItemProperty)
					propValue = node.getDataItemProperty(_property_name);
				else
					propValue = node.getProperty(_property_name);
				// Nodes without the property are skipped by the null check. With name "status" and
				// value "draft", a node whose status is "draft" makes the rule return false. A
				// null configured value never equals a non-null property, so the result is true.
				if (propValue != null && propValue.equals(_property_value)){
					return Boolean.FALSE;
				}
			}
		}
		return Boolean.TRUE;
	}

	static final String PARAM_PROPERTY_NAME = "propertyName"; //$NON-NLS-1$
	static final String PARAM_PROPERTY_VALUE = "propertyValue"; //$NON-NLS-1$
	static final String PARAM_DATAITEM = "dataItem"; //$NON-NLS-1$
	
	private String _property_name = null;
	private String _property_value = null;
	/**
	 * False by default, so the node's own property is compared unless dataItem is set.
	 */
	private boolean _data_item_property = false;
}
