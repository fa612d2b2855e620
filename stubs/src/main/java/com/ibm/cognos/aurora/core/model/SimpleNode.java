/* Stand-in for the Cognos model (not served by any registry): a plain in-memory model a caller builds and hands in. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.IDataItem;
import com.ibm.cognos.aurora.api.model.IEdge;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.aurora.api.smd.kb.IConcept.EConceptClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleNode implements INode {
    private final String mId;
    private final String mLabel;
    private final EConceptClass mKind;
    private final IConcept mConcept;
    private final float mConfidence;
    private final IDataItem mDataItem;
    private final Map<String, Object> mProperties = new HashMap<String, Object>();
    private final List<IEdge> mOutEdges = new ArrayList<IEdge>();
    private final List<IEdge> mInEdges = new ArrayList<IEdge>();
    private IAssociativeModel mModel;

    /**
     * @param kind     metric, category or attribute
     * @param dataItem the bound column, or null (a category usually has none)
     */
    public SimpleNode(String id, String label, EConceptClass kind, IConcept concept, float confidence, IDataItem dataItem) {
        mId = id;
        mLabel = label;
        mKind = kind;
        mConcept = concept;
        mConfidence = confidence;
        mDataItem = dataItem;
    }

    public SimpleNode setProperty(String name, Object value) {
        mProperties.put(name, value);
        return this;
    }

    void setModel(IAssociativeModel model) {
        mModel = model;
    }

    void addOutEdge(IEdge edge) {
        mOutEdges.add(edge);
    }

    void addInEdge(IEdge edge) {
        mInEdges.add(edge);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public boolean isCategory() {
        return mKind == EConceptClass.category;
    }

    @Override
    public boolean isMetric() {
        return mKind == EConceptClass.metric;
    }

    @Override
    public boolean isAttribute() {
        return mKind == EConceptClass.attribute;
    }

    @Override
    public IConcept getConcept() {
        return mConcept;
    }

    @Override
    public float getConfidenceLevel() {
        return mConfidence;
    }

    @Override
    public IDataItem getDataItem() {
        return mDataItem;
    }

    @Override
    public Object getProperty(String name) {
        return mProperties.get(name);
    }

    @Override
    public Iterable<IEdge> getOutEdges(String... edgeTypes) {
        return mOutEdges;
    }

    @Override
    public Iterable<IEdge> getInEdges(String... edgeTypes) {
        return mInEdges;
    }

    @Override
    public Iterable<IEdge> getEdges(String... edgeTypes) {
        List<IEdge> edges = new ArrayList<IEdge>(mOutEdges);
        edges.addAll(mInEdges);
        return edges;
    }

    @Override
    public IAssociativeModel getModel() {
        return mModel;
    }

    /** By id, so that sets of nodes iterate in the same order on every run; equality stays identity. */
    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public String toString() {
        return mId;
    }
}
