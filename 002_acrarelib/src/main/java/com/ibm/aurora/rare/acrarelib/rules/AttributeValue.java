package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IStringRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * Returns the label or the id of the input node, depending on the "attribute" setting
 */
public class AttributeValue extends BaseRule implements IStringRule
{

    static final String PARAM_ATTRIBUTE= "attribute";

    static final String NAME_VALUE_ID = "id";
    static final String NAME_VALUE_LABEL = "label";

    @Override
    public void setProperties(Map<String, String> properties)
    {
        super.setProperties(properties);
    }
    
	@Override
	public String apply(List< ? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle variationsInitializationHandle) throws RuleException 
	{
		for (InputScopeObject input : inputs)
		{
			if (InputScopeList.class.isInstance(input))
			{
				AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList )input);
				
				String type = RulesUtil.getAttribute(PARAM_ATTRIBUTE, attributes, NAME_VALUE_LABEL);
				
				if (type.equals(NAME_VALUE_LABEL))
				{
				    // responsibility of the returned value:
				    // check properties for "objectName" that may hold the nice name of the node, if null, return the 
				    // default attribute value 
				    String name = obj.getProperty("objectName");
				    if (name != null)
				        return name;
				        
					return obj.getDefaultAttributeValue();
				}
				else if (type.equals(NAME_VALUE_ID))
				{
                    // responsibility of the returned value:
                    // check properties for "refObject" that may hold the id of the node, if null, return the 
                    // node id 
				    String ref = obj.getProperty("refObject");
				    if (ref == null)
				        return obj.getNodeId();
				    
					return ref;
				}
			}
		}
		return null;
	}

}
