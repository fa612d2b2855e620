package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Score rule to lower the score of rules with different roll ups 
 */

public class ScoreDifferentRollupsLower extends ACBaseRule implements INumericRule 
{

	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}

	// we calculate the rollups for each node. If more than one different rollup exists we lower the score by a preset value
	@Override
	public Number apply( List<? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{
		Set<String> rollupTypes = new HashSet<String>(); 
			for (InputNodeIterator itr = getIterator(inputs); itr.hasNext(); )
			{
			    InputNode node = itr.next();
				String rollupType = node.getConcept().getProperty("defAggregate");
				rollupTypes.add(rollupType);
			}
		
		long score = 0;
		if (rollupTypes.size() > 1)
			score = -10 * rollupTypes.size();
		
		return score;
    }

	
}
