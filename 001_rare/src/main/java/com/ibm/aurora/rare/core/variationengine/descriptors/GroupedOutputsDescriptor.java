package com.ibm.aurora.rare.core.variationengine.descriptors;

import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Tracks which inputs one group can consume as outputs and how many group elements can use each
 * input. It also sums the min and max binding requirements registered for the group.
 */
public class GroupedOutputsDescriptor {

	/**
	 * register min required
	 * @param minRequired
	 */
	public void registerMinRequired(int minRequired) {
		// Each member adds its own minimum, so the total is the sum over all registered members.
		mMinRequiredBindings += minRequired;
	}

	/**
	 * register max required
	 * @param maxRequired
	 */
	public void registerMaxRequired(int maxRequired) {
		mMaxRequiredBindings += maxRequired;
	}

	/**
	 * register inputs that could be consumed as outputs from any element in this group
	 * @param inputs
	 */
	public void addInputs(List<? extends InputScopeObject> inputs) {
		for(InputScopeObject scopeObj : inputs ){
			// The lookup scans keys with equals() instead of hashing, so equal inputs share one
			// counter. Registering the same input from three elements gives a count of 3.
			Entry<InputScopeObject,Integer> entry = getEquivalentEntry(mPossibleInputs, scopeObj);
			if(entry == null){
				mPossibleInputs.put(scopeObj, 1);
			}
			else{
				mPossibleInputs.put(entry.getKey(), entry.getValue() + 1);
			}
		}
	}

	/**
	 * minimum number of inputs with binds and without binds required to resolve this group.
	 * @return
	 */
	public int getMinRequiredBindingsInGroup() {
		return mMinRequiredBindings;
	}

	/**
	 * maximum number of inputs with binds and without binds required to resolve this group.
	 * @return
	 */
	public int getMaxRequiredBindingsInGroup() {
		return mMaxRequiredBindings;
	}

	/**
	 * Get the total number of bindable inputs in this group
	 * @return
	 */
	public int getTotalBindingsInGroup() {
		// Counts distinct inputs, not the summed usage counts.
		return mPossibleInputs.size();
	}

	/**
	 * Removes up to numToReserve of the given inputs from the pool, taking the lowest usage counts
	 * first. It then lowers the count of each given input still in the pool. Returns how many were
	 * removed; a numToReserve of zero or less removes none.
	 */
	public int reserveBindings(int numToReserve, List<? extends InputScopeObject> inputs) {

		int numberReserved = 0;
		if (numberReserved < numToReserve) {

			List<ComparableEntry> possibleEntryList = new ArrayList<GroupedOutputsDescriptor.ComparableEntry>();

			for(InputScopeObject scope : inputs){
				Entry<InputScopeObject,Integer> entry = getEquivalentEntry(mPossibleInputs,scope);
				if(entry != null){
					possibleEntryList.add(new ComparableEntry(entry));
				}
			}

			// Sorted ascending by count, so the inputs fewest elements can use are taken first.
			// With counts 1 and 4, the input with count 1 goes first.
			Collections.sort(possibleEntryList);

			if (numberReserved < numToReserve) {
				for (ComparableEntry entry : possibleEntryList) {
					// An input listed twice is removed only once; the second attempt is skipped
					// and not counted.
					if (mPossibleInputs.remove(entry.getEntry().getKey()) == null)
						continue;
					numberReserved++;
					if (numberReserved >= numToReserve)
						break;
				}
			}
		}

		// Runs after removal, so reserved inputs are not decremented; only the remaining ones lose
		// one count.
		for(InputScopeObject scope : inputs){
			Entry<InputScopeObject,Integer> entry = getEquivalentEntry(mPossibleInputs,scope);
			if(entry!=null){
				mPossibleInputs.put(entry.getKey(), entry.getValue() - 1);
			}
		}

		return numberReserved;
	}

	/**
	 * Adds one back to each given input still in the pool; inputs removed by reserveBindings are
	 * not restored.
	 */
	public void reregisterInputs( List<? extends InputScopeObject> inputs) {
		for(InputScopeObject scope : inputs) {
			Entry<InputScopeObject,Integer> entry = getEquivalentEntry(mPossibleInputs, scope);
			if(entry != null){
				mPossibleInputs.put(entry.getKey(), entry.getValue() + 1);
			}
		}
	}

	private Map<InputScopeObject,Integer> mPossibleInputs = new HashMap<InputScopeObject,Integer>();
	private int mMinRequiredBindings = 0;
	private int mMaxRequiredBindings = 0;

	private class ComparableEntry implements Comparable<ComparableEntry> {

		public ComparableEntry(Entry<InputScopeObject,Integer> entry) {
			super();
			mEntry = entry;
			// The count is copied here, so sorting uses its value at construction time.
			mValue = entry.getValue();
		}

		public Entry<InputScopeObject,Integer> getEntry() {
			return mEntry;
		}

		@Override
		public int compareTo(ComparableEntry compareTo) {
			if (compareTo.mValue > mValue)
				return -1;
			if (compareTo.mValue < mValue)
				return 1;
			return 0;
		}

		private final Entry<InputScopeObject,Integer> mEntry;
		private final int mValue;
	}
	/**
	 * Finds the map entry whose key equals the given scope object, comparing with equals() on each key.
	 */
	private static Entry<InputScopeObject,Integer> getEquivalentEntry(Map<InputScopeObject,Integer> map,InputScopeObject scopeObj){

		Entry<InputScopeObject,Integer> equivalentEntry = null;

		for(Entry<InputScopeObject,Integer> checkScopeEntry : map.entrySet()){
			if(checkScopeEntry.getKey().equals(scopeObj)){
				equivalentEntry = checkScopeEntry;
				break;
			}
		}

		return equivalentEntry;
	}
}
