/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.model;

import com.ibm.cognos.aurora.api.smd.kb.IConcept;

public interface INode {
    String getId();

    String getLabel();

    boolean isCategory();

    boolean isMetric();

    boolean isAttribute();

    IConcept getConcept();

    float getConfidenceLevel();

    IDataItem getDataItem();

    Object getProperty(String name);

    Iterable<IEdge> getOutEdges(String... edgeTypes);

    Iterable<IEdge> getInEdges(String... edgeTypes);

    Iterable<IEdge> getEdges(String... edgeTypes);

    IAssociativeModel getModel();
}
