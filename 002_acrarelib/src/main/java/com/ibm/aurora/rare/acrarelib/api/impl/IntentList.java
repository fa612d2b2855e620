/*
 * Builds a tree of intents from classification entries, placing each one under the node named by
 * its "extends" attribute or at the top level, and indexes each intent by its "concept" attribute.
 * A parent named before it has been added gets a placeholder node, and each parent's score is
 * raised to the highest score among the children added under it.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.acrarelib.api.IIntent;
import com.ibm.aurora.rare.acrarelib.util.OrderedIndexedTree;
import com.ibm.aurora.rare.acrarelib.util.TreeNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntentList extends OrderedIndexedTree<IIntent> {

	private final Map<String,IIntent> conceptsToIntents = new HashMap<String,IIntent>();
	
	public IntentList(List<IClassificationEntry> intents) {
		for (int i=0; i<intents.size(); i++) {
			IClassificationEntry classification = intents.get(i);
			Map<String,Set<String>> attributes = classification.getAttributes();
			String concept = this.getValue(attributes, "concept");
			IIntent intent = new Intent(classification.getScore().floatValue(), classification.getName(), concept);
			String parentName = this.getValue(attributes, "extends");
			if (parentName != null) {
				TreeNode<IIntent> parentNode = this.getParentNode(parentName);
				this.addChildToNode(parentNode, intent);
				// A placeholder parent starts at Float.MIN_VALUE, so its first positive-scored
				// child sets its score.
				if (parentNode.getValue().getScore() < intent.getScore()) {
					parentNode.getValue().setScore(intent.getScore());
				}
			} else {
				this.addChild(intent);
			}
			// A null concept is a valid HashMap key, and a repeated concept maps to the last entry
			// with it.
			this.conceptsToIntents.put(concept, intent);
		}
	}
	
	private String getValue(Map<String, Set<String>> attributes, String name) {
		Set<String> values = attributes.get(name);
		// When the set holds several values, which one is returned depends on the set's iteration
		// order; a missing or empty set gives null.
		if (values != null && values.size() > 0){
			return values.iterator().next();
		}
		return null;
	}
	
	private TreeNode<IIntent> getParentNode(String parentName) {
		TreeNode<IIntent> parentNode = this.getNode(parentName);
		if (parentNode == null) {
			IIntent parentIntent = new Intent(Float.MIN_VALUE, parentName, true);
			parentNode = this.addChild(parentIntent);
		}
		return parentNode;
	}
	
	public IIntent getIntentByConcept(String concept) {
		return this.conceptsToIntents.get(concept);
	}
	
	public IIntent getIntentByName(String name) {
		return this.getValue(name);
	}
}
