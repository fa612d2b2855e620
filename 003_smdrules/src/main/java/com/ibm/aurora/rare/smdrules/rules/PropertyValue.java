package com.ibm.aurora.rare.smdrules.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IStringRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * Returns a specified property value given a specified property name.
 * 
 * Parameters: 
 *   property - the name of a property.
 *   dataItem - If specified, retrieve the property from the active dataItem
 *       element. Otherwise, the property is retrieved from the matched model node.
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
public class PropertyValue extends BaseRule implements IStringRule {
	
	static final String PARAM_PROPERTY = "property"; //$NON-NLS-1$
	static final String PARAM_DATAITEM = "dataItem"; //$NON-NLS-1$
	static final String PARAM_USEDEFAULTATTR = "useDefaultAttrIfNotFound"; //$NON-NLS-1$
	
	@Override
	public String apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		
		boolean dataItemProperty = RulesUtil.getAttribute(PARAM_DATAITEM, attributes, false);
		String property = RulesUtil.getAttribute(PARAM_PROPERTY, attributes, null);
		for (InputScopeObject input : inputs)
		{
			if (InputScopeList.class.isInstance(input))
			{
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList) input);
				if (dataItemProperty)
					return obj.getDataItemProperty(property);
				String propValue = obj.getProperty(property);
				boolean useDefaultAttr = RulesUtil.getAttribute(PARAM_USEDEFAULTATTR, attributes, false);
				if ((propValue == null) && useDefaultAttr)
				{
				    Object propObj = obj.getDefaultAttribute().getProperty(property);
				    if (propObj != null)
				        propValue = propObj.toString();
				}
				return propValue;
			}
		}
		return null;
	}
	
}
