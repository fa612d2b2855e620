/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.IEdge;
import com.ibm.cognos.aurora.api.model.INode;

import java.util.ArrayList;
import java.util.List;

public class NavigationHelper {
    private final IAssociativeModel mModel;

    public NavigationHelper(IAssociativeModel model) {
        mModel = model;
    }

    /** Concepts that navigation treats apart; this model has none. */
    public static List<String> getSpeciallyTreatedConcepts() {
        return new ArrayList<String>();
    }

    public List<INode> getCategoryAndMetricNodesFiltered(List<String> excludedConceptNames) {
        List<INode> nodes = new ArrayList<INode>();
        for (INode node : mModel.getNodes()) {
            if ((node.isCategory() || node.isMetric()) && !excludedConceptNames.contains(node.getConcept().getName())) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The attribute nodes of a category (ends of its non whole-part out edges). */
    public static List<INode> getAttributeNodes(INode node) {
        List<INode> attributes = new ArrayList<INode>();
        for (IEdge edge : node.getOutEdges()) {
            if (!edge.isWholePart() && edge.getEnd().isAttribute()) {
                attributes.add(edge.getEnd());
            }
        }
        return attributes;
    }

    /** The attribute that stands for a category: its caption attribute, else its first attribute with a data item. */
    public static INode getDefaultAttributeNode(INode node) {
        INode first = null;
        for (INode attribute : getAttributeNodes(node)) {
            if (attribute.getDataItem() == null) {
                continue;
            }
            if (attribute.getConcept().is("cCaption")) {
                return attribute;
            }
            if (first == null) {
                first = attribute;
            }
        }
        return first;
    }
}
