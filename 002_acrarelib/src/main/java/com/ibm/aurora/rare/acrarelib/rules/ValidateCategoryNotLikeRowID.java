/*
 * Boolean rule that rejects input sets containing a category whose ID attribute looks like a row
 * identifier, judged by that attribute's data statistics. It treats the handle's input manager as
 * IModelInfo and checks only when the rule is enabled and the model has at least two categories;
 * otherwise it passes.
 */
package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.input.IModelInfo;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.utils.SmdHelper;
import com.ibm.cognos.aurora.api.model.IDataItem;
import com.ibm.cognos.aurora.api.model.INode;

import java.util.List;
import java.util.Map;

/**
* Validate that the input nodes are not ID-like nodes - based on unique values count
*/

public class ValidateCategoryNotLikeRowID extends ACBaseRule implements IBooleanRule 
{
	@Override
	protected boolean skipNodeInContext()
	{
		// Unlike the sibling rules above, this hook answers true.
		return true;
	}

	@Override
	public Boolean apply(List< ? extends InputScopeObject> inputs, Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException 
	{
		if (!disabled()) 
		{
			IModelInfo modelInfo = (IModelInfo)handle.getInputManager();
			if (modelInfo.getCategoriesCount() > 1) //only check if there are at least 2 categories in the model
			{
			    InputNodeIterator itr = getIterator(inputs);
			    while (itr.hasNext()) {
                    InputNode scopeObj = itr.next();
				// get data item and check for each category...
					INode node = scopeObj.getModelNode();
					// Metric and other non-category nodes are not examined.
					if (node.isCategory())
					{												
						INode attrNode = SmdHelper.getIdAttribute(node);
						IDataItem di = attrNode.getDataItem();				
						long nbrRows = di.getStats().totalCount();
						long nbrDistinctValues = di.getStats().distinctCount();
						// Distinct values reaching the row count mean every value is unique.
						// Example: 1000 rows with 1000 distinct values fail, while 1000 rows with
						// 40 distinct values move on to the next node.
						if (nbrDistinctValues >= nbrRows)
							return false;
					}
				}
			}
		
		} 
		
		return true;		
	}
	
}
