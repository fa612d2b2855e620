package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.core.model.MetadataHelper;

import java.util.List;
import java.util.Map;

/**
 * Validation of search context - check that the selected query nodes are not in the same whole-part hierarchy as the nodes in the question context
 */

public class ValidateHierarchyToUseContext extends ACBaseRule implements IBooleanRule 
{
	@Override
	protected boolean skipNodeInContext()
	{
		return true;
	}

	@Override
	public Boolean apply(List< ? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException 
	{
		IQuestionContext ctx = (IQuestionContext) handle.getInputManager();
		if(ctx.getAllNodesInContext().size() == 0) return true;
		
		InputNodeIterator itr = getIterator(inputs);
		while (itr.hasNext())
		{
		    InputNode node = itr.next();
			//We check that the nodes in the context are not in the same part-whole hierarchy as the selected one
			INode root = MetadataHelper.getWholePartHierarchyRoot(node.getModelNode());
			if(root != null)
			{
				for(INode modelNode : ctx.getAllNodesInContext())
				{
					INode modelRoot = MetadataHelper.getWholePartHierarchyRoot(modelNode);
					if(null != modelRoot && modelRoot == root) return false;
				}
			}
		}				
		return true;
	}
}
