/*
 * Boolean rule that counts category and metric nodes among the inputs and passes when there are at
 * least two categories or at least four metrics.
 */
package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;

import java.util.List;
import java.util.Map;

/**
 * Basic validation rule based on category/metric count - At least 2 categories or 4 metrics
 *  
 */
public class ValidateAtLeastTwoCatsOrAtLeastFourMetrics extends ACBaseRule implements IBooleanRule 
{

	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}
	
	@Override
    public Boolean apply( List<? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{
		int numMetrics = 0;
		int numCats = 0;
		InputNodeIterator itr = getIterator(inputs); 
		
		while (itr.hasNext())
		{
		    InputNode node = itr.next();
			// A node that is neither kind counts toward neither threshold.
			if (node.isCategory())
				numCats++;
			else if (node.isMetric())
				numMetrics++;
		}

		// Either threshold alone is enough. Example: 1 category with 3 metrics fails, 0 categories
		// with 4 metrics passes, and an empty input fails.
		return (numMetrics >= 4 || numCats >= 2);      
    }

	
}
