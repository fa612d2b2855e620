/*
 * Boolean rule that walks the input nodes with the base-class iterator, tallies categories and
 * metrics, and rejects only the exact pairing of two categories with two metrics; every other mix
 * passes.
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
 * rule to exclude inputs made of exactly 2 categories and 2 metrics
 */


public class Exclude2Categories2Metrics extends ACBaseRule implements IBooleanRule 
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
		// Nodes that are neither category nor metric fall in neither tally.
		for (InputNodeIterator itr = getIterator(inputs); itr.hasNext(); )
		{
		    InputNode node = itr.next();
			if (node.isCategory())
				numCats++;
			else if (node.isMetric())
				numMetrics++;
		}
		
		// Example: 2 categories with 2 metrics give false, while 2 categories with 3 metrics, or
		// an empty input, give true.
		return !(numMetrics == 2 && numCats == 2);       
    }

	
}
