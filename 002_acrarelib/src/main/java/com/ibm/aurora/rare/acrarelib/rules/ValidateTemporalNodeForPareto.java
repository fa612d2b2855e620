package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.utils.SmdHelper;
import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.aurora.core.model.MetadataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validates, if the conditions are fulfilled for finding a Pareto.
 * If so, either false or true is returned depending on if the
 * provided node is the recommended temporal node.
 * If the conditions are not fulfilled, true is returned in any case.
 * 
 * Implemented conditions
 * <ul>
 *   <li> At least one temporal node has been discovered as suitable
 *   <li> The provided node is the recommended temporal node
 *   <br>
 *   Only one temporal node is selected per hierarchy. There are selection rules.
 * </ul>
 * 
 */
public class ValidateTemporalNodeForPareto extends ACBaseRule implements IBooleanRule
{
	/** Minimum distinct count of the temporal node. */
	private static final long MIN_DISTINCT_COUNT = 5;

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
			if (inputNode.getConcept().isTemporal())
			{
				// The model of the first temporal input node builds the map. Only nodes with at
				// least MIN_DISTINCT_COUNT (5) distinct values can be picked inside a hierarchy.
				Map<INode, INode> selectedTemporalNodePerHierarchyRoot =
					selectSecondHighestLevelTemporalNodeWithEnoughDistinctValues(inputNode.getModelNode().getModel(), MIN_DISTINCT_COUNT, handle);
					
				if (null != selectedTemporalNodePerHierarchyRoot)
				{
					INode root = MetadataHelper.getWholePartHierarchyRoot(inputNode.getModelNode());
					INode selectedNode = selectedTemporalNodePerHierarchyRoot.get(root);

					// This compares references. If the node's hierarchy root has no entry,
					// selectedNode is null and the rule returns false.
					if ( selectedNode != inputNode.getModelNode())
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Selects one temporal node per hierarchy.
	 * The selected temporal node is the second highest temporal node
	 * having at least a minDistinctCount. If there is no second temporal node,
	 * use the first temporal node.
	 * 
	 * In the context of this rule, this guarantees that if at least one temporal
	 * node can become dimensional, at least one is suggested for Pareto.
	 * Under the condition that the temporal node is the one where the corresponding
	 * fact lands.
	 * 
	 * @param model the model whose temporal nodes are considered
	 * @param minDistinctCount the minimum distinct count of a selected node
	 * @param handle the handle caching the computed map
	 * @return the selected temporal node per hierarchy root
	 */
	@SuppressWarnings("serial")
	static Map<INode, INode> selectSecondHighestLevelTemporalNodeWithEnoughDistinctValues(
		IAssociativeModel model, long minDistinctCount, IVariationsInitializationHandle handle)
	{
		// The map is cached on the handle under TemporalNodesMap.class, so the model and
		// minDistinctCount only matter on the first call for that handle.
		TemporalNodesMap bestTemporalNodeMap = handle.getResource(TemporalNodesMap.class);
		if (bestTemporalNodeMap == null)
		{
			bestTemporalNodeMap = new TemporalNodesMap();
			for (INode node : model.getNodes())
			{ 
				IConcept concept = node.getConcept();
				// Nodes of concept cYear are never selected.
				if (concept.isTemporal() && !"cYear".equals(concept.getName()))
				{
					boolean select = false;
					INode root = MetadataHelper.getWholePartHierarchyRoot(node);
					if (null != root)
					{
						// Only take into account the node if it has enough distinct values.
						// This should be the attribute for dimensionasl values.
						if (getDistinctCount(node) >= minDistinctCount)
						{
							INode bestTemporalNode = bestTemporalNodeMap.get(root);
							if (null == bestTemporalNode)
							{
								// It is the first node for this hierarchy - use it
								select = true;
							}
							else
							{
								// There is already an initial node for this hierarchy
								if (MetadataHelper.isWholePartHierarchyAncestor(
									node, bestTemporalNode))
								{
									// Replace if it is the second temporal node on another
									// level.
									// Further temporal nodes on the same level are not replaced.
									select = true;
								}
							}
						}
					}
					else
					{
						// For nodes without a hierarchy root, a later node replaces the current
						// pick when its distinct count is at least as high, so ties go to the
						// later node. For example, counts 6, 9 and 9 leave the last 9; a count of
						// 3 is never taken, since the first pick needs minDistinctCount.
						INode bestTemporalNode = bestTemporalNodeMap.get(root);
						long min;
						if (null == bestTemporalNode)
						{	// The first temporal nodes has not yet been found
							min = minDistinctCount;
						}
						else
						{	// Found one.
							min = getDistinctCount(bestTemporalNode);
						}
						if (getDistinctCount(node) >= min)
						{
							select = true;
						}
					}
					if (select)
					{
						bestTemporalNodeMap.put(root, node);
					}
				}
			}
			
			// The null key holds the pick for temporal nodes outside any hierarchy. It is dropped
			// whenever another hierarchy has a pick, so it survives only as the sole entry. For
			// example, with roots A and null the size is 2 and the null entry goes.
			if (bestTemporalNodeMap.size() > 1)
				bestTemporalNodeMap.remove(null);
			
			handle.setResource(TemporalNodesMap.class, bestTemporalNodeMap);
		}
		return bestTemporalNodeMap;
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
    
    /** Cache key type for the selected temporal node per hierarchy root. */
    private final static class TemporalNodesMap extends HashMap<INode, INode>
    {
		private static final long serialVersionUID = 1L;
    };
	
}
