/*
 * Holds the state of one candidate variation: its key, its score, a map of reservation descriptors
 * per resolution group, two dependents descriptors for validation and scoring, the input scopes
 * bound per parameter name and an optional variation order. The copy constructor shares the score,
 * group map and dependents descriptors with the source and copies only the bound-scope lists.
 * cloneDescriptors then gives this descriptor its own group map entry and its own dependents
 * descriptors before they are changed. Sorting with compareTo puts higher scores first.
 */
package com.ibm.aurora.rare.core.variationengine.descriptors;

import com.ibm.aurora.rare.core.exception.VariationSerializationException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolutionGroupMember;
import com.ibm.aurora.rare.core.score.Score;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class VariationDescriptor implements Comparable<VariationDescriptor> {

	/**
	 * With a null source only the key is set, and the score, group map and dependents descriptors
	 * stay null; getScore creates the score lazily.
	 */
	public VariationDescriptor(StringBuilder theVariationKey, VariationDescriptor varDesc)  throws VariationSerializationException
	{
		variationKey = theVariationKey;
		
		if (varDesc != null) {
			score = varDesc.score;
			overwriteGroupDescriptor(varDesc.groupDescriptor);
			setDependentValidationDescriptor(varDesc.dependentValidationDescriptor);
			setDependentScoringDescriptor(varDesc.dependentScoringDescriptor);
			addBoundScopes(varDesc.boundScopes);
		}
	}
	
	public VariationDescriptor(StringBuilder theVariationKey, 
			Score theScore, 
			Map<String, IGroupVariationDescriptor> theGroupDescriptor, 
			MultiDependentsDescriptor theDependentValidationDescriptor, 
			MultiDependentsDescriptor theDependentScoringDescriptor,
			Map<String, List<InputScopeObject>> boundScopes)  throws VariationSerializationException
	{
		variationKey = theVariationKey;
		score = theScore;

		overwriteGroupDescriptor(theGroupDescriptor);

		setDependentValidationDescriptor(theDependentValidationDescriptor);
		setDependentScoringDescriptor(theDependentScoringDescriptor);
		addBoundScopes(boundScopes);
	}

	/**
	 * Copy the descriptors, replacing the group descriptor of the given resolution group member
	 * @param resolutionGroupMember
	 * @param inGroupDescriptor
	 * @throws VariationSerializationException 
	 */
	public final void cloneDescriptors(IResolutionGroupMember resolutionGroupMember, IGroupVariationDescriptor inGroupDescriptor) throws VariationSerializationException
	{	
		// With a null group descriptor the shared map is kept as it is; otherwise the map is
		// copied shallowly and only this member's group entry gets a cloned descriptor, so the
		// other groups' descriptors stay shared with the source.
		if (inGroupDescriptor != null) {
			// overwrite only current group descriptor, instead of copying everything over again.
			Map<String, IGroupVariationDescriptor> oldDescriptor = groupDescriptor;
			groupDescriptor = new HashMap<String, IGroupVariationDescriptor>();
			groupDescriptor.putAll(oldDescriptor);
			groupDescriptor.put(resolutionGroupMember.getResolutionGroupName(),inGroupDescriptor.clone());// copy
		}
		// make a copy in case we modify it.
		dependentValidationDescriptor = dependentValidationDescriptor.clone();
		// Both dependents descriptors must be non-null here, since they are cloned
		// unconditionally; their clones still share the registered dependents.
		dependentScoringDescriptor = dependentScoringDescriptor.clone();
	}
	
	/**
	 * Stores the caller's map itself, not a copy, so later changes to that map show here until
	 * cloneDescriptors replaces it.
	 */
	public final void overwriteGroupDescriptor(Map<String, IGroupVariationDescriptor> inGroupDescriptor)  throws VariationSerializationException
	{
		groupDescriptor = inGroupDescriptor;
	}

	/**
	 * A null argument is ignored and the current descriptor is kept.
	 */
	private final void setDependentValidationDescriptor(MultiDependentsDescriptor theDependentValidationDescriptor) 
			throws VariationSerializationException
	{
		if(theDependentValidationDescriptor != null)
		{
			dependentValidationDescriptor = theDependentValidationDescriptor;
		}
	}

	private final void setDependentScoringDescriptor(MultiDependentsDescriptor theDependentScoringDescriptor) 
			throws VariationSerializationException 
	{
		if(theDependentScoringDescriptor != null)
		{
			dependentScoringDescriptor = theDependentScoringDescriptor;
		}
	}

	public StringBuilder getVariationKey() {
		return variationKey;
	}

	public void setVariationKey(StringBuilder key) {
		variationKey = key;
	}

	public Score getScore() {
		// Creating it lazily means a descriptor built without a score reads as a fresh Score
		// instead of null.
		if (score == null)
			score = new Score();
		return score;
	}
	
	public float getScoreValue() {
		return getScore().getScore();
	}

	/**
	 * Stores a clone, so later changes to the caller's score do not reach this descriptor.
	 */
	public void setScore(Score score) {
		this.score = score.clone();
	}

	public Map<String, IGroupVariationDescriptor> getGroupDescriptor() { return groupDescriptor; }

	public MultiDependentsDescriptor getDependentValidationDescriptor() { return dependentValidationDescriptor; }

	public MultiDependentsDescriptor getDependentScoringDescriptor() { return dependentScoringDescriptor; }
	
	public Map<String, List<InputScopeObject>> getBoundScopes()
	{
		return boundScopes;
	}
	
	/**
	 * Appends to the parameter's list, creating the map and the list on first use; adding the same
	 * scope twice stores it twice.
	 */
	public void addBoundScope(String parameterName, InputScopeObject boundScope)
	{
		if(boundScopes == null)
		{
			boundScopes = new HashMap<String, List<InputScopeObject>>();
		}
		if(!boundScopes.containsKey(parameterName))
		{
			boundScopes.put(parameterName, new ArrayList<InputScopeObject>());
		}
		boundScopes.get(parameterName).add(boundScope);
	}
	
	/**
	 * Each key's list is replaced by a copy of the incoming list rather than merged, so scopes
	 * already bound under that key are dropped, while keys absent from the argument stay
	 * unchanged.
	 */
	public void addBoundScopes(Map<String, List<InputScopeObject>> boundScopeObjs)
	{
		if(boundScopeObjs != null)
		{	
			if(boundScopes == null)
			{
				boundScopes = new HashMap<String, List<InputScopeObject>>();
			}
			for (Entry<String,List<InputScopeObject>> boundScopesEntry : boundScopeObjs.entrySet()) {
				List<InputScopeObject> scopeListCopy = new ArrayList<InputScopeObject>();
				scopeListCopy.addAll(boundScopesEntry.getValue());
				boundScopes.put(boundScopesEntry.getKey(), scopeListCopy);
			}
		}
	}

	/**
	 * Orders descriptors by descending score value.
	 */
	@Override
	public int compareTo(VariationDescriptor varDesc) {
		// Orders by descending score: when the other score is higher, this one sorts after it. For
		// example, 0.5 compared with 0.8 returns 1, so the 0.8 descriptor comes first in an
		// ascending sort.
		if (varDesc.getScoreValue() > getScoreValue())
			return 1;
		if (varDesc.getScoreValue() < getScoreValue())
			return -1;
		return 0;
	}

	/**
	 * Replaces any earlier order with a one-element array that holds the index.
	 */
	public void setVariationIndex(int varIdx) {
		variationOrder = new int[1];
		variationOrder[0] = varIdx;
	}

	public void setVariationOrder(int[] varOrder) {
		variationOrder = varOrder;
	}

	public int[] getVariationOrder() {
		return variationOrder;
	}

	/**
	 * Null until setVariationIndex or setVariationOrder is called.
	 */
	private int[] variationOrder = null;
	
	private StringBuilder variationKey;

	private Score score = null;

	private Map<String, IGroupVariationDescriptor> groupDescriptor;

	private MultiDependentsDescriptor dependentValidationDescriptor;
	
	private MultiDependentsDescriptor dependentScoringDescriptor;
	
	private Map<String, List<InputScopeObject>> boundScopes = null;// stores the bound scope objects, keyed by parameter name.
}
