/*
 * Boolean rule that requires every input node to belong to a named concept. The concept name is
 * set from rule properties and may be overridden per call through the attributes; without a name,
 * or when the rule is disabled, every input passes.
 */
package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * Validate all nodes belong to a concept
 */
public class ValidateByConcept extends ACBaseRule implements IBooleanRule 
{
    static final String ATTR_CONCEPT = "conceptName";
	
	/**
	 * Null means no concept is configured, which makes apply pass every input.
	 */
	private String concept = null;
	
	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}
	
	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		concept = RulesUtil.getAttribute(ATTR_CONCEPT, properties, concept);
	}
	
	@Override
    public Boolean apply( List<? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{
		String theConcept = RulesUtil.getAttribute(ATTR_CONCEPT, attributes, concept);
		
		if (disabled() || theConcept == null)
		    return true;
		
		// Stops at the first node outside the concept; an empty input reaches the final true.
		for (InputNodeIterator itr = getIterator(inputs); itr.hasNext(); )
		{
		    InputNode scopeObj = itr.next();
			if (!scopeObj.isOfConcept(theConcept))
				return false;
		}
		return true;
    }

	
}
