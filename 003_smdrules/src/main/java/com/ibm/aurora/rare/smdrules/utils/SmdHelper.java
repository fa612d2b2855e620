/*
 * Static navigation helpers over an associative model's node graph. extractRootNodes keeps nodes
 * that have no incoming edges except from excluded concepts, and the attribute lookups find
 * attribute nodes hanging off category nodes. getIdAttribute chains getAttributeNode and
 * getAttributeNodes into a fallback sequence that always returns some node.
 */
package com.ibm.aurora.rare.smdrules.utils;

import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.IEdge;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.aurora.core.model.NavigationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmdHelper {
	private static final String[] EMPTY_STRING_ARRAY = new String[] {};

	protected SmdHelper() { }

	/**
	 * Passes a null exclusion list, so any node with an incoming edge is not a root.
	 */
	public static Set<INode> extractRootNodes(final IAssociativeModel model) {
		return extractRootNodes(model.getNodes(), null);
	}

	/**
	 * Results go into a HashSet, so the model's node order is not kept.
	 */
	public static Set<INode> extractRootNodes(final Iterable<INode> nodes, final List<String> excludedConcepts) {
		final Set<INode> nodesInScope = new HashSet<INode>();

		for (final INode node : nodes) {
			if (isHierarchyRoot(node, excludedConcepts)) {
				nodesInScope.add(node);
			}
		}

		return nodesInScope;
	}


	/**
	 * A node that has its own data item is its own default attribute; otherwise the lookup is left
	 * to NavigationHelper.
	 */
	public static INode getDefaultAttribute(INode node) {
		if (node.getDataItem() != null) {
			return node;
		}
		return NavigationHelper.getDefaultAttributeNode(node);
	}
	
	/**
	 * Fallback order: the single cIdentifier attribute, the single cCaption attribute, the first
	 * attribute from getAttributeNodes, then the node itself, so the result is never null.
	 */
	public static INode getIdAttribute(INode aNode) {
		INode node = getAttributeNode(aNode, "cIdentifier");
		if (node == null) {
			node = getAttributeNode(aNode, "cCaption");
		}
		if (node == null) {
			List<INode> nodes = getAttributeNodes(aNode);
			if (nodes != null && nodes.size() > 0) {
				node = nodes.get(0);
			}
		}
		if (node == null) {
			node = aNode;
		}
		return node;
	}
	
	/**
	 * Returns null for a non-category node; otherwise collects attribute ends of the node's edges,
	 * skipping whole-part edges.
	 */
	public static List<INode> getAttributeNodes(INode aNode) {
		if (aNode.isCategory() == false) {
			return null;
		}
		List<INode> outNodes = new ArrayList<INode>(3);
		for (final IEdge e : aNode.getEdges(new String[0])) {
			if (e.isWholePart()) {
				continue;
			}
			INode nodeTo = e.getEnd();
			if (nodeTo.isAttribute()) {
				outNodes.add(nodeTo);
			}
		}	
		return outNodes;
	}	

	/**
	 * Matches the concept name exactly and case-sensitively, and returns a node only when exactly
	 * one matches; two cCaption attributes give null, so getIdAttribute moves to its next step.
	 */
	public static INode getAttributeNode(INode aNode, String conceptName) {
		if (aNode.isCategory() == false) {
			return null;
		}
		List<INode> outNodes = new ArrayList<INode>(3);
		for (final IEdge e : aNode.getOutEdges(new String[0])) {
			if (e.isWholePart()) {
				continue;
			}
			INode nodeTo = e.getEnd();
			if (nodeTo.isAttribute() && nodeTo.getConcept().getName().compareTo(conceptName) == 0) {
				outNodes.add(nodeTo);
			}
		}
		if (outNodes.size() != 1) {
			return null;
		}
		return outNodes.get(0);
	}	
	/**
	 * Any incoming edge from a non-excluded concept disqualifies the node; with exclusions ["X"],
	 * a concept-Y node whose only in-edges start at X nodes is a root, unless Y itself is
	 * excluded.
	 */
	private static boolean isHierarchyRoot(final INode node, final List<String> excludedConcepts) {
		for (final IEdge inEdge : node.getInEdges(EMPTY_STRING_ARRAY)) {
			if ((excludedConcepts != null) &&
					isConceptExcluded(inEdge.getStart().getConcept(), excludedConcepts)) {
				continue;
			}

			return false;
		}

		return (excludedConcepts == null || !isConceptExcluded(node.getConcept(), excludedConcepts));
	}

	/**
	 * Compares by concept name only.
	 */
	private static boolean isConceptExcluded(IConcept concept, List<String> excludedConcepts) {
		return excludedConcepts.contains(concept.getName());
	}
}
