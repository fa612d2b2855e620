package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.cognos.aurora.api.model.INode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Validation of search context - at least one node needs to be from the list of expected nodes
 * There are 2 use cases in which this validation is checked:
 *  1. If no exact matches were computed for the question context, at least one input node must be in context
 *  2. If exact matches exist, all of them must be among the input nodes in context
 */
public class ValidateAtLeastOneNodeFromContext extends ACBaseRule implements IBooleanRule 
{

	@Override
	protected boolean skipNodeInContext()
	{
		// we need the whole set
		return false;
	}
	
	@Override
    public Boolean apply( List<? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{
		IQuestionContext ctx = (IQuestionContext) handle.getInputManager();
		if(ctx.getAllNodesInContext().size() > 0)
		{
			InputNodeIterator itr = getIterator(inputs);
			
			// If we have exact matches compare against that list. Otherwise, perform lenient validation
			Set<INode> nodes = new HashSet<INode>();
			boolean atLeastOne = false;
 			while (itr.hasNext())
			{
			    InputNode node = itr.next();
				if (node.isInContext())
				{
					atLeastOne = true;
					INode modelNode = node.getModelNode();
					nodes.add(modelNode);
				}
			}
 			return ctx.getExactMatchNodes().size() > 0 ? nodes.containsAll(ctx.getExactMatchNodes()): atLeastOne;
		}
		return true;
    }	
}
