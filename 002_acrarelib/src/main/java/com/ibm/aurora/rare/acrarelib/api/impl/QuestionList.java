/*
 * Queues classification entries in insertion order and hands them out one at a time, optionally
 * preferring an entry whose bound model nodes do not overlap those of the entry handed out just
 * before. getBoundNodes collects and caches each entry's node ids, getNext picks an entry and
 * records its ids, and isOverlapping compares candidates with them.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class QuestionList {
	private final List<IClassificationEntry> candidates = new ArrayList<IClassificationEntry>();
	private Set<String> usedNodes = null;
	private final boolean avoidOverlap;

	QuestionList(boolean checkOverlap) {
		this.avoidOverlap = checkOverlap;
	}

	void put(IClassificationEntry node) {
		this.candidates.add(node);
	}

	IClassificationEntry getNext() {
		IClassificationEntry node = null;
		int endIndex = this.candidates.size() - 1;
		for (int index = 0; index <= endIndex; index++) {
			if (!this.isOverlapping(this.candidates.get(index))) { // select first node that is not referenced in previous questions
				node = this.candidates.remove(index);
				break;
			}
		}
		// Falls back to the oldest candidate when every one overlaps, which includes the first
		// call with overlap checking on, since isOverlapping reports true before any ids are
		// recorded.
		if (node == null && !this.candidates.isEmpty()) { // no more nodes to generate questions which are not referenced
															// in previous question
			node = this.candidates.remove(0); // get first
		}
		if (node != null) {
			// Only the ids of the latest returned entry are kept; earlier ones are replaced.
			this.usedNodes = getBoundNodes(node);
		}
		return node;
	}

	boolean isOverlapping(IClassificationEntry node) {
		if (this.avoidOverlap) {
			boolean overlap = false;
			if (this.usedNodes == null) {
				return true;
			}
			// Overlap needs two shared ids: with {a,b} recorded, a candidate bound to {a,c}
			// passes, while {a,b,c} overlaps.
			for (String aNode : getBoundNodes(node)) {
				if (this.usedNodes.contains(aNode)) {
					if (!overlap) {
						overlap = true;
					} else {
						return true;
					}
				}
			}

		}
		return false;
	}

	Set<String> getBoundNodes(IClassificationEntry node) {
		Set<String> nodeIds = this.cache.get(node);
		if (nodeIds == null) {
			nodeIds = new HashSet<String>();
			List<InputScopeObject> boundScopeObjs = node.getBoundScopes();
			for (InputScopeObject scopeObj : boundScopeObjs) {
				InputScopeObject amScopeObject = scopeObj;
				// A scope list is reduced to its "model" scope; only associative model node scopes
				// contribute an id.
				if(InputScopeList.class.isInstance(scopeObj)){
					amScopeObject = ((InputScopeList)scopeObj).getScope("model"); 
				}
				if (amScopeObject instanceof AssociativeModelNodeScopeObject){
					nodeIds.add(((AssociativeModelNodeScopeObject) amScopeObject).getNodeId());
				}
			}
			this.cache.put(node, nodeIds);
		}
		return nodeIds;
	}

	private final Map<IClassificationEntry, Set<String>> cache = new HashMap<IClassificationEntry, Set<String>>();

}
