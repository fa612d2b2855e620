/*
 * Builds a tree of scored values under a root holding null, with a key-to-node map beside it, so a
 * node added through addChild or addChildToNode can be found by its value's unique key.
 * getAllValues reads nodes from that insertion-ordered map rather than walking the tree, dropping
 * abstract values, and getAllValuesOrdered sorts that list by descending score.
 */
package com.ibm.aurora.rare.acrarelib.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A tree which has a unique index over the keys
public class OrderedIndexedTree<T extends IScoredUniqueValue> extends TreeNode<T> {
	private final Map<String, TreeNode<T>> index = new LinkedHashMap<String, TreeNode<T>>();
	
	public OrderedIndexedTree() {
		super(null);
	}

	@Override
	public TreeNode<T> addChild(T child) {
		TreeNode<T> node = super.addChild(child);
		// A null value still gets a tree node but no index entry, so getAllValues never sees it.
		if (child != null) {
			String key = child.getUniqueKey();
			// A repeated key replaces the mapped node and keeps the key's first position; the
			// older node stays in the tree but drops out of lookups and value lists.
			index.put(key, node);
		}
		return node;
	}
	public TreeNode<T> getNode(final String key) {
		return index.get(key);
	}
	public T getValue(final String key) {
		T result = null;
		TreeNode<T> node = index.get(key);
		if (node != null) {
			result = node.getValue();
		}
		return result;
	}
	public void addChildToNode(TreeNode<T> parent, T child) {
		TreeNode<T> node = parent.addChild(child);
		String key = child.getUniqueKey();
		index.put(key, node);
	}
	public List<T> getAllValues() {
		List<T> values = new ArrayList<T>(index.size());
		for (TreeNode<T> node : index.values()) {
			if (node.getValue() != null) {
				if (!node.getValue().isAbstract()) {
					values.add(node.getValue());
				}
			}
		}
		return values;
	}
	public List<T> getAllValuesOrdered() {
		List<T> values = getAllValues();
		// Collections.sort is stable, so values with equal scores keep their map order.
		Collections.sort(values, new ScoreComparator<T>());
		return values;
	}
	final static class ScoreComparator<K extends IScoredUniqueValue>
	        implements Comparator<K> {
		@Override
		public int compare(K o1, K o2) {
			if (o1.getScore() > o2.getScore()) {
				return -1;
			} else if(o1.getScore() < o2.getScore()) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
