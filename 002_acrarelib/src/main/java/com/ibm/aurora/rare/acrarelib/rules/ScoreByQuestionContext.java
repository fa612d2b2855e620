package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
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
 * Adjust the score according to the likeliness of the input node to be relevant to the query base on search context suggestions.
 * 
 * The special casing is 
 * (1) the case where there are no modelNodes in context: the score is left unchanged. 
 * (2) the case where a given modelNode with 0 < confidence < 1. 
 * Otherwise, we use the confidence value of the modelNode to adjust the score appropriately.
 */

public class ScoreByQuestionContext extends ACBaseRule implements INumericRule 
{
    static final String ATTR_SCORE = "score";

	private double score = 40;

    @Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		score = RulesUtil.getAttribute(ATTR_SCORE, properties, score);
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
		double theScore = RulesUtil.getAttribute(ATTR_SCORE, attributes, score);

		IQuestionContext context = (IQuestionContext) handle.getInputManager();
		double total = 0;
		if(context.getAllNodesInContext().size() > 0)
		{
			for (InputNodeIterator itr = getIterator(inputs); itr.hasNext(); )
			{
			    InputNode node = itr.next();
				INode modelNode = node.getModelNode();
				float searchConfidence = context.getNodeContextConfidence(modelNode);

				if (node.isInContext() && searchConfidence >= 1)
					total += theScore * 4 * searchConfidence;
				else if(searchConfidence > 0)
					total -= theScore * ((1-searchConfidence)*3);
				else 
					total -= theScore * 2; //the value is not in the search suggestion at all but there are suggestions
			}
		} 
		return total;
	}

	
}
