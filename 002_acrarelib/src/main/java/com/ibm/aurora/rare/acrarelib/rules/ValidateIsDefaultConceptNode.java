package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.VariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelInputManager;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Validates that input node is the default node for its concept.
 */
public class ValidateIsDefaultConceptNode extends ACBaseRule implements IBooleanRule
{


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

	@Override
	public Boolean apply(List<? extends InputScopeObject> inputObjects, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException
	{
		InputNodeIterator itr = getIterator(inputObjects);
		while (itr.hasNext())
		{
			InputNode node = itr.next();
			ConceptDefaultNodesMap defaultNodesMap = getDefaultConceptNodesMap(node.getInputManager(), handle);
			IConcept concept = node.getConcept();
			// Only the first input node whose concept has a default node decides the result. Nodes
			// of other concepts are passed over, and if none match, the rule returns true.
			if (defaultNodesMap.containsKey(concept))
				return node.getNodeId().equals(defaultNodesMap.get(concept).getNodeId()); // true only if the node is the concept's default node
		}
		return true;
	}

	/**
	 * Returns a map of the default nodes of all root nodes-level concepts. (except temporal, cCategory and nominal nodes)
	 * The default node is the one with smallest distinct count.
	 * 
	 * @param im
	 */
	private ConceptDefaultNodesMap getDefaultConceptNodesMap(AssociativeModelInputManager im, IVariationsInitializationHandle handle)
	{
		VariationsInitializationHandle variationsHandle = (VariationsInitializationHandle) handle;
		ConceptDefaultNodesMap conceptMap = variationsHandle.getResource(ConceptDefaultNodesMap.class);
		// The map is cached on the handle under ConceptDefaultNodesMap.class. It is built from the
		// first call's input manager and reused for every later call with the same handle.
		if (conceptMap == null)
		{
			conceptMap = new ConceptDefaultNodesMap();

			Set<INode> rootNodes = im.getRootNodes();
			for (INode inode : rootNodes)
			{
				AssociativeModelNodeScopeObject node = new AssociativeModelNodeScopeObject(im, inode);
				IConcept concept = inode.getConcept();
				// Only category concepts qualify, excluding temporal and nominal ones and the
				// concept named cCategory.
				if ((concept.isCategory() && !concept.isTemporal() && !concept.instanceOf(IConcept.EConceptClass.nominal))
						&& !concept.getName().equals("cCategory"))
				{
					AssociativeModelNodeScopeObject defaultNode = conceptMap.get(concept);
					// Strict less-than keeps the first node on ties. For example, counts 12 then
					// 12 keep the first, and 12 then 7 switch to the second.
					if (defaultNode == null)
						conceptMap.put(concept, node);
					else if (node.distinctCount() < defaultNode.distinctCount()) // default node is the root node with minimal distinct count
						conceptMap.put(concept, node);
				}
			}
			variationsHandle.setResource(ConceptDefaultNodesMap.class, conceptMap);
		}
		return conceptMap;
	}

	private class ConceptDefaultNodesMap extends HashMap<IConcept, AssociativeModelNodeScopeObject>
	{
		private static final long serialVersionUID = 1L;
	}


}
