package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.utils.SmdHelper;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.aurora.core.model.MetadataHelper;

import java.util.List;
import java.util.Map;

/**
 * Validates that no other temporal node of the same whole-part hierarchy
 * has more distinct values than the provided temporal node while having
 * at most MAX_DISTINCT_COUNT distinct values.
 * 
 * The rule returns false if such a node is present.
 * 
 * Further conditions:
 * <ul>
 *   <li> The provided node is treated as the temporal node
 * </ul>
 */
public class ValidateTemporalNodeForTrend extends ACBaseRule implements IBooleanRule
{
	/** Maximum distinct count of a temporal child node. */
	private static final long MAX_DISTINCT_COUNT = 12;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.aurora.rare.acrarelib.rules.ACBaseRule# skipNodeInContext ()
	 */
	@Override
	protected boolean skipNodeInContext()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean apply(List<? extends InputScopeObject> inputObjects,
			Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{
		InputNodeIterator iterator = getIterator(inputObjects);
		while (iterator.hasNext())
		{
			InputNode inputNode = iterator.next();
			INode root = MetadataHelper.getWholePartHierarchyRoot(inputNode.getModelNode());
			if (inputNode.getConcept().isTemporal() && root != null)
			{
				for (INode modelNode : inputNode.getModelNode().getModel().getNodes())
				{
					IConcept concept = modelNode.getConcept();
					if (concept.isTemporal())
					{
						INode modelRoot = MetadataHelper.getWholePartHierarchyRoot(modelNode);

						if (null != modelRoot &&
							modelRoot == root && // on the same branch
							getDistinctCount(modelNode) >
										getDistinctCount(inputNode.getModelNode()) &&
							getDistinctCount(modelNode) <= MAX_DISTINCT_COUNT)
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
    /**
     * Get the distinct count of the given node.
     * @param node the node. Must be non-null
     * @return the distinct count of the given node.
     */
    private static long getDistinctCount(INode node)
    {
    	INode attr = SmdHelper.getDefaultAttribute(node);
		return attr.getDataItem().getStats().distinctCount();
    }
	
}
