/* Stand-in for the Cognos model (not served by any registry): a plain in-memory model a caller builds and hands in. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.IDataContainer;
import com.ibm.cognos.aurora.api.model.INode;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleModel implements IAssociativeModel, IDataContainer {
    private final String mName;
    private final Map<String, INode> mNodes = new LinkedHashMap<String, INode>();

    public SimpleModel(String name) {
        mName = name;
    }

    /** Adds a node to this model; one instance per id. */
    public SimpleNode add(SimpleNode node) {
        node.setModel(this);
        mNodes.put(node.getId(), node);
        return node;
    }

    /** Adds a directed edge from start to end; whole-part for hierarchy levels and measures, not for attributes. */
    public void connect(SimpleNode start, SimpleNode end, boolean wholePart) {
        SimpleEdge edge = new SimpleEdge(start, end, wholePart);
        start.addOutEdge(edge);
        end.addInEdge(edge);
    }

    @Override
    public Iterable<INode> getNodes() {
        return mNodes.values();
    }

    @Override
    public INode findNode(String id) {
        return mNodes.get(id);
    }

    @Override
    public IDataContainer getRootContainer() {
        return this;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getType() {
        return "model";
    }
}
