/*
 * Rule that passes only when every metric node in the input has sum as its default aggregation. It
 * walks the nodes from the base-class iterator, skips nodes whose concept is not a metric, and
 * returns false at the first metric whose defAggregate property is not sum. An input with no
 * metric nodes passes.
 */
package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;

import java.util.List;
import java.util.Map;

/*
 * This rule checks that every metric in the specified nodes has sum
 * aggregation.
 * 
 */
public class ValidateWithSumAggr extends ACBaseRule implements IBooleanRule
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.aurora.rare.acrarelib.rules.ACBaseRule# skipNodeInContext ()
	 */
	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean apply(List<? extends InputScopeObject> inputObjects,
			Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{

		InputNodeIterator itr = getIterator(inputObjects);
		while (itr.hasNext())
		{
			InputNode node = itr.next();
			IConcept concept = node.getConcept();
			if( concept.isMetric() )
			{
				String aggrType = node.getConcept().getProperty("defAggregate");
				// compareTo returns 0 only for the exact, case-sensitive text sum, so a value such
				// as SUM or avg fails the rule.
				if( aggrType.compareTo("sum") !=0 )
				{
					return false;
				}
			}
		}
		return true;
	}

}
