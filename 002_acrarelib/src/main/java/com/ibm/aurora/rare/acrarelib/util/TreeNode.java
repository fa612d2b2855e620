/*
 * Holds a fixed value and a growable list of child nodes; addChild wraps a value in a new node and
 * appends it.
 */
package com.ibm.aurora.rare.acrarelib.util;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> {
	private final T value;
	private final List<TreeNode<T>> children;

	public TreeNode(T aValue) {
		this(null, aValue);
	}
	/**
	 * The parent argument is not stored, so nodes keep no upward link.
	 */
	public TreeNode(TreeNode<T> aParent, T aValue) {
		value = aValue;
		children = new ArrayList<TreeNode<T>>();
	}

	public T getValue() {
		return value;
	}
	public TreeNode<T> addChild(T child) {
		TreeNode<T> node = new TreeNode<T>(child);
		children.add(node);
		return node;
	}
	public List<TreeNode<T>> getChildren() {
		return children;
	}
	public boolean hasChildren() {
		return children.size() > 0;
	}
	@Override
	public String toString() {
		if (value != null) {
			return value.toString();
		} else {
			return "null";
		}
	}
}
