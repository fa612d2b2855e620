package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;

import java.util.List;
import java.util.Map;

/**
 * Score rule to lower the score for each input node whose roll up is not "sum"; otherwise don't do anything.
 */

public class ScoreAvgRollupLower extends ACBaseRule implements INumericRule 
{

	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}

	// for each node we check if its default aggregate is not "sum" and if so: decrease the score by a preset number
	@Override
	public Number apply( List<? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{
		long score = 0;
		for (InputNodeIterator itr = getIterator(inputs); itr.hasNext(); )
		{
		    InputNode node = itr.next();
			String aggrType = node.getConcept().getProperty("defAggregate");
			if (aggrType.compareTo("sum") != 0)
				score -= 20;  
		}
		
		return score;
    }

	
}
