/*
 * Rule that counts the input nodes belonging to one concept and fails once that count goes over a
 * limit. setProperties stores a default concept and limit, and apply reads both again from its
 * per-call attributes, passing the stored values as the defaults. When no concept is set, the rule
 * passes without looking at any node.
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
 * Validates a maximal number of nodes of the specified concept in the node list
 * 
 */
public class ValidateMaxNumberOfNodesByConcept extends ACBaseRule implements IBooleanRule
{
	final static String ATTR_CONCEPT = "concept";
	final static String ATTR_MAXNUM = "maxNumber";
	
	private String concept = null;	
	/**
	 * Integer.MAX_VALUE stands for no limit until a maxNumber property is given.
	 */
	private int maxNumber = Integer.MAX_VALUE;
	
	public void setProperties(Map<String,String> ruleProperties)
	{
		super.setProperties(ruleProperties);		
		this.concept = RulesUtil.getAttribute(ATTR_CONCEPT,ruleProperties,concept);		
		this.maxNumber = 
			RulesUtil.getAttribute(ATTR_MAXNUM,ruleProperties,maxNumber);
	}	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.aurora.rare.acrarelib.rules.ACBaseRule#
	 * skipNodeInContext()
	 */
	protected boolean skipNodeInContext()
	{
		return false;
	}
	
	@Override
	public Boolean apply(List<? extends InputScopeObject> inputObjects,
			Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException 
	{
		// Attributes given for this call take priority over the values stored from the rule
		// properties.
		String theConcept = RulesUtil.getAttribute(ATTR_CONCEPT,attributes,concept);
		int theMaxNumber  = RulesUtil.getAttribute(ATTR_MAXNUM,attributes,maxNumber);		
		
		if (theConcept != null)
		{	
			int count = 0;
			InputNodeIterator itr = getIterator(inputObjects);
			while (itr.hasNext()) 
			{
				InputNode node = itr.next();			
				// The && short-circuit means count only grows for nodes of the concept. The method
				// returns at the first such node that pushes the count over the limit: with
				// maxNumber 2, the third matching node returns false.
				if( node.isOfConcept(theConcept) && (++count > theMaxNumber) )
					return false;
			}
		}
		// Also reached when no concept is set, so an unconfigured rule passes.
		return true;
	}

}
