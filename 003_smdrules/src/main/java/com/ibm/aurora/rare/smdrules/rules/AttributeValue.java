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
 * Returns the associative model node concept attribute value.
 * 
 * Parameters: 
 *   concept - Name of an associative model concept, e.g., "year", "model", etc.
 *       Retrieve the value of the specified concept attribute from the active 
 *       associative model node. The special concept "id" returns the node-ID value.
 *       If not specified, retrieve the default attribute value from the active
 *       associative model node.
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
public class AttributeValue extends BaseRule implements IStringRule {
	static final String PARAM_CONCEPT = "concept"; //$NON-NLS-1$

    static final String NAME_VALUE_ID = "id"; //$NON-NLS-1$
	
	private String _concept = null;
	
	@Override
	public void setProperties(Map<String, String> properties) {
		super.setProperties(properties);
		_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
	}
	

	@Override
	public String apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		for (InputScopeObject input : inputs)
		{
			if (InputScopeList.class.isInstance(input))
			{
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList) input);
				if (concept == null)
				    return obj.getDefaultAttributeValue();
				if (concept.equals(NAME_VALUE_ID))
				    return obj.getNodeId();
				return obj.getAttributeValueByConcept(concept);
			}
		}
		return null;
	}
}
