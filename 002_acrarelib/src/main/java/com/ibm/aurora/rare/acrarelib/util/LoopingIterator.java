package com.ibm.aurora.rare.acrarelib.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoopingIterator<T> implements Iterator<T> {
	// Class to support returning a list in a loop.  This is impl by repeatedly doing .iterator() on
	// the list.  Also supports single obj which doesn't involve the iterator method.
	private final List<Iterable<T>> entries;
	private List<Iterator<T>> current = null;
	private int index = -1;
	
	public LoopingIterator() {
		entries = new ArrayList<Iterable<T>>();
	}
	public void add(final T obj) {
		entries.add(new SingleLoopingIterable<T>(obj));
	}
	
	public void add(final Iterable<T> entry) {
		entries.add(entry);
	}
	
	@Override
	public T next() {
		// The iterators are built on the first call only, so entries added later are never
		// visited; with no entries next() returns null.
		if (current == null && entries.size() > 0) {
			current = new ArrayList<Iterator<T>>();
			for (Iterable<T> entry : entries) {
				current.add(entry.iterator());
			}
			index = 0;
		}
		T next = null;
		// an entry that is empty even after a new pass is passed over
		for (int tried = 0; current != null && tried < current.size(); tried++) {
			Iterator<T> itr = current.get(index);
			if (!itr.hasNext()) {
				// Flip to new iterator
				itr = entries.get(index).iterator();
				current.set(index, itr);
			}
			boolean hasNext = itr.hasNext();
			if (hasNext) {
				next = itr.next();
			}
			// Advancing before the break makes entries alternate, e.g. A,B give A1,B1,A2,B2.
			index ++;
			if (index >= current.size()) {
				index = 0;
			}
			if (hasNext) {
				break;
			}
		}
		return next;
	}

	@Override
	public boolean hasNext() {
		return true;  // we hide iterator exhaustion
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("unsupported operation");
	}
	
	final static class SingleLoopingIterable<K> implements Iterable<K> {
		private final SingleObjectIterator itr;
		public SingleLoopingIterable(K object) {
			itr = new SingleObjectIterator(object);
		}
		@Override
		public Iterator<K> iterator() {
			// One iterator instance is rewound and shared by every pass; a null object yields
			// nothing.
			itr.reset();  // Restores the single value for the next pass
			return itr;
		}
		private class SingleObjectIterator implements Iterator<K> {
			private final K obj;
			private K next;
			public SingleObjectIterator(K object) {
				obj = object;
				next = object;
			}
			@Override
			public boolean hasNext() {
				return next != null;
			}
			@Override
			public K next() {
				K obj = next;
				next = null;
				return obj;
			}
			@Override
			public void remove() {
				next = null;  // clear any pending value
			}
			public void reset() {
				next = obj;
			}
		}
	}
}
