/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.model.IEdge;
import com.ibm.cognos.aurora.api.model.INode;

public class MetadataHelper {
    /** The whole of a node in its whole-part hierarchy, or null. */
    private static INode getWhole(INode node) {
        for (IEdge edge : node.getInEdges()) {
            if (edge.isWholePart()) {
                return edge.getStart();
            }
        }
        return null;
    }

    private static boolean hasParts(INode node) {
        for (IEdge edge : node.getOutEdges()) {
            if (edge.isWholePart()) {
                return true;
            }
        }
        return false;
    }

    /** The top of the node's whole-part hierarchy, or null when the node is in none. */
    public static INode getWholePartHierarchyRoot(INode node) {
        INode root = node;
        for (INode whole = getWhole(node); whole != null; whole = getWhole(whole)) {
            root = whole;
        }
        return (root != node || hasParts(node)) ? root : null;
    }

    /** Whether ancestor is a whole (direct or not) of node. */
    public static boolean isWholePartHierarchyAncestor(INode ancestor, INode node) {
        for (INode whole = getWhole(node); whole != null; whole = getWhole(whole)) {
            if (whole == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The top temporal level above a temporal node (the node itself if it is the top), or null. */
    public static INode getDateHierarchyRoot(INode node) {
        INode root = null;
        for (INode level = node; level != null && level.getConcept().isTemporal(); level = getWhole(level)) {
            root = level;
        }
        return root;
    }
}
