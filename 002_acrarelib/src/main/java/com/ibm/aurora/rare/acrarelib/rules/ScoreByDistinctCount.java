/*
 * Numeric rule that scores an input set by summing the position of each input node's model node in
 * the input manager's full node list, then scaling that sum by a weight. The weight comes from the
 * rule properties and can be overridden per call through the attributes map.
 */
package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.input.ACInputManager;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;
import com.ibm.cognos.aurora.api.model.INode;

import java.util.List;
import java.util.Map;

/**
 * Score rule summing the positions of the input nodes in the list of all nodes, multiplied by a weight
 */

public class ScoreByDistinctCount extends ACBaseRule implements INumericRule 
{
	static final String ATTR_WEIGHT = "weight";
	
	/**
	 * Starts at 1; setProperties may replace it, and apply passes it as the fallback for the
	 * per-call attribute.
	 */
	private double weight = 1;
	
	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		weight = RulesUtil.getAttribute(ATTR_WEIGHT, properties, weight);
	}
	
	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}

	@Override
    public Number apply( List<? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{
		double theWeight = RulesUtil.getAttribute(ATTR_WEIGHT, attributes, weight);
		// The cast requires the handle's input manager to be an ACInputManager; any other type
		// throws ClassCastException.
		ACInputManager im = (ACInputManager)handle.getInputManager();
		long score = 0;
		for (InputNodeIterator itr = getIterator(inputs); itr.hasNext(); )
		{
		    InputNode node = itr.next();
			INode smdNode = node.getModelNode();
			score += im.getAllNodes().indexOf(smdNode);
		}
		
		// The long sum is widened to double before scaling. Example: positions 2 and 5 with weight
		// 0.5 score 3.5.
		return score*theWeight;
    }

	
}
