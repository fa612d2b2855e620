/*
 * Passes when at least a minimum number of input nodes belong to a named concept. The concept and
 * minimum are first read from rule properties in setProperties, and each apply call reads them
 * again from its attributes, passing the stored fields as defaults.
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
 * Validates a minimal number of nodes of the specified concept in the node list
 * 
 */
public class ValidateMinNumberOfNodesByConcept extends ACBaseRule implements IBooleanRule
{

	final static String ATTR_CONCEPT = "concept";
	final static String ATTR_MINNUM = "minNumber";

	private String concept = null;
	private int minNumber = 0;
	
	public void setProperties(Map<String, String> ruleProperties)
	{
		super.setProperties(ruleProperties);
		this.concept = RulesUtil.getAttribute(ATTR_CONCEPT, ruleProperties, concept);
		this.minNumber = RulesUtil.getAttribute(ATTR_MINNUM, ruleProperties, minNumber);
	}

	/**
	 * @see com.ibm.aurora.rare.acrarelib.rules.ACBaseRule# skipNodeInContext ()
	 */
	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}

	@Override
	public Boolean apply(List<? extends InputScopeObject> inputObjects, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException
	{
		// Per-call attributes are looked up first, so one rule instance can check different
		// concepts.
		String theConcept = RulesUtil.getAttribute(ATTR_CONCEPT, attributes, concept);
		int theMinNumber = RulesUtil.getAttribute(ATTR_MINNUM, attributes, minNumber);

		if (theConcept != null)
		{
			int count = 0;
			InputNodeIterator itr = getIterator(inputObjects);
			while (itr.hasNext())
			{
				InputNode node = itr.next();
				// Count grows only for matching nodes; with minimum 2 and matches at the first and
				// third nodes, it returns true at the third without reading further.
				if (node.isOfConcept(theConcept) && (++count >= theMinNumber))
					return true;
			}
			// Reached only when the minimum was never met during the loop, or no node was
			// iterated; a minimum of zero or less with no nodes yields true.
			return count >= theMinNumber;
		}
		// Without a concept the rule always fails.
		return false;
	}

}
