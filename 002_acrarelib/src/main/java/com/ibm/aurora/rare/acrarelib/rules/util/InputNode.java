/*
 * Wraps an AssociativeModelNodeScopeObject and forwards queries to it, giving rule code one view
 * of a model node's kind, concept, id and input manager. isInContext asks that input manager
 * whether this node's own model node is in the question context.
 */
package com.ibm.aurora.rare.acrarelib.rules.util;

import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
import com.ibm.aurora.rare.acrarelib.input.ACInputManager;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;

public class InputNode {
	private final AssociativeModelNodeScopeObject impl;

	public InputNode(final AssociativeModelNodeScopeObject scope) {
		impl = scope;
	}

	public boolean isCategory() {
		return impl.isCategory();
	}

	public boolean isMetric() {
		return impl.isMetric();
	}

	public INode getModelNode() {
		return impl.getModelNode();
	}

	public IConcept getConcept() {
		return impl.getConcept();
	}

	public String getNodeId() {
		return impl.getNodeId();
	}

	/**
	 * The cast assumes the scope's input manager is an ACInputManager; any other type throws
	 * ClassCastException here and in isInContext.
	 */
	public ACInputManager getInputManager() {
		return (ACInputManager) impl.getInputManager();
	}

	public boolean isOfConcept(final String concept) {
		return impl.isOfConcept(concept);
	}
	public boolean isInDateHierarchy() {
		return impl.isInDateHierarchy();
	}

	public boolean isInContext() {
		IQuestionContext im = getInputManager();
		return im.isNodeInContext(getModelNode());
	}
}
