/*
 * Walks a list of input scope objects lazily, yielding an InputNode for the "model" scope of each
 * InputScopeList entry and passing over entries of other types. hasNext and next share one
 * look-ahead slot, mCurrent: getNext fills it only when it is empty, and next hands it out and
 * clears it, so repeated hasNext calls skip nothing. When skipping is on, nodes already in the
 * question context are passed over as well.
 */
package com.ibm.aurora.rare.acrarelib.rules.util;

import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;

import java.util.Iterator;
import java.util.List;

public class InputNodeIterator implements Iterator<InputNode> {
	private final Iterator<? extends InputScopeObject> mImpl;
	private AssociativeModelNodeScopeObject mCurrent = null;
	private final boolean mSkipNodeInContext;

	public InputNodeIterator(final List<? extends InputScopeObject> inputList, final boolean skipNodeInContext) {
		mImpl = inputList.iterator();
		mSkipNodeInContext = skipNodeInContext;
	}

	@Override
	public boolean hasNext() {
		getNext();
		return mCurrent != null;
	}

	private void getNext() {
		if (mCurrent == null) {
			while (mImpl.hasNext()) {
				InputScopeObject obj = mImpl.next();
				if (InputScopeList.class.isInstance(obj)) {
					AssociativeModelNodeScopeObject scope = (AssociativeModelNodeScopeObject) ((InputScopeList) obj)
							.getScope("model");
					// With skipping off, isInContext returns false, so the first InputScopeList
					// found becomes current.
					if (!isInContext(scope)) {
						mCurrent = scope;
						break;
					}
				}
			}
		}
	}

	private boolean isInContext(AssociativeModelNodeScopeObject scope) {
		if (mSkipNodeInContext) {
			IQuestionContext ctx = (IQuestionContext) scope.getInputManager();
			return ctx.isNodeInContext(scope.getModelNode());
		}
		return false;
	}

	@Override
	public InputNode next() {
		if (mCurrent == null) {
			getNext();
		}
		// Past the end, next returns null instead of throwing NoSuchElementException.
		if (mCurrent == null) {
			return null;
		}
		InputNode node = new InputNode(mCurrent);
		mCurrent = null;
		return node;
	}
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
