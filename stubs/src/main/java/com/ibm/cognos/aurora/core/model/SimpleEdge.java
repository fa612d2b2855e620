/* Stand-in for the Cognos model (not served by any registry): a plain in-memory model a caller builds and hands in. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.model.IEdge;
import com.ibm.cognos.aurora.api.model.INode;

public class SimpleEdge implements IEdge {
    private final INode mStart;
    private final INode mEnd;
    private final boolean mWholePart;

    public SimpleEdge(INode start, INode end, boolean wholePart) {
        mStart = start;
        mEnd = end;
        mWholePart = wholePart;
    }

    @Override
    public INode getStart() {
        return mStart;
    }

    @Override
    public INode getEnd() {
        return mEnd;
    }

    @Override
    public boolean isWholePart() {
        return mWholePart;
    }
}
