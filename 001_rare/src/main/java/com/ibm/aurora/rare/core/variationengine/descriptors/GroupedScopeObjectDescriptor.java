/*
 * Records which input scope objects are reserved within a variation group, as a map from scope
 * object to a true/false flag. reserveVariation and isVariationReserved take a VariableParameter
 * and a choice index. When that variation is an IScopeParameter, they pass its scope to
 * reserveScope or isScopeReserved. Scopes are resolved through getEquivalentScopeObjInReservedSet,
 * so an equal scope already stored is reused as the key. The map is created on the first
 * reservation, and the copy constructor gives each clone a separate map with the same entries.
 */
package com.ibm.aurora.rare.core.variationengine.descriptors;

import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;

import java.util.HashMap;
import java.util.Map;

public class GroupedScopeObjectDescriptor implements IGroupVariationDescriptor, Cloneable {

	public void reserveScope(InputScopeObject currentScope, boolean reserved) {

		if (mReservedVariations == null)
			mReservedVariations = new HashMap<InputScopeObject, Boolean>();

		// Writing under the stored equal key, found by lookup or by the equals() scan, keeps one
		// entry per equal scope even when the hash lookup alone misses it.
		InputScopeObject equivalentScope = getEquivalentScopeObjInReservedSet(currentScope);

		if(equivalentScope != null){
			mReservedVariations.put(equivalentScope, reserved);
		}
		else{
			mReservedVariations.put(currentScope, reserved);
		}
	}

	@Override
	public void reserveVariation(VariableParameter param, int choice, boolean reserved)  throws ParameterResolutionException {

		Parameter variation = param.getParameters().get(choice);

		// Variations that are not scope parameters, or that have a null scope, leave the map
		// unchanged.
		if (IScopeParameter.class.isInstance(variation)) {

			IScopeParameter currentVariation = IScopeParameter.class.cast(variation);
			InputScopeObject currentScope = currentVariation.getScope();

			if (currentScope != null)
				reserveScope(currentScope, reserved);
		}
	}

	public boolean isScopeReserved(InputScopeObject currentScope) {

		if (mReservedVariations != null)
			return (mReservedVariations.containsKey(currentScope) && mReservedVariations.get(currentScope));
		return false;
	}

	@Override
	public boolean isVariationReserved(VariableParameter param, int choice)
			throws ParameterResolutionException {

		// A choice at or beyond the variation count returns false without fetching a variation.
		if (param.getNumVariations() > choice) {

			Parameter variation = param.getParameters().get(choice);
			if (IScopeParameter.class.isInstance(variation)) {

				 IScopeParameter currentVariation = IScopeParameter.class.cast(variation);
				 InputScopeObject currentScope = getEquivalentScopeObjInReservedSet(currentVariation.getScope());
				 // A scope that matches no stored key resolves to null, so the result stays false.
				 if(currentScope != null)
					 return isScopeReserved(currentScope);
			}
		}
		return false;
	}

	/**
	 * Finds the reserved scope object equal to the given one, falling back to a linear equals() search
	 * when the map lookup misses.
	 */
	private InputScopeObject getEquivalentScopeObjInReservedSet(InputScopeObject scopeObj){

		InputScopeObject equivalentScope = null;

		if(scopeObj != null && mReservedVariations != null){
			if(mReservedVariations.containsKey(scopeObj)){
				return scopeObj;
			}
			for(InputScopeObject checkScope : mReservedVariations.keySet()){
				if(checkScope != null && checkScope.equals(scopeObj)){
					equivalentScope = checkScope;
					break;
				}
			}
		}

		return equivalentScope;
	}
	/**
	 * clone this descriptor.
	 */
	@Override
	public IGroupVariationDescriptor clone() {
		return new GroupedScopeObjectDescriptor(this);
	}

	@Override
	public int numReserved() {

		int numReserved = 0;

		if (mReservedVariations != null) {
			for (InputScopeObject checkScope : mReservedVariations.keySet()) {
				// Only true flags are counted, so a scope released with false stays a key but adds
				// nothing. For example, {A: true, B: false} gives 1.
				if(checkScope != null && mReservedVariations.get(checkScope)){
					numReserved++;
				}
			}
		}

		return numReserved;
	}

	public GroupedScopeObjectDescriptor(GroupedScopeObjectDescriptor descriptor) {

		// A source with no map leaves this copy's map null, the same as a new descriptor.
		if (descriptor.mReservedVariations != null) {
			mReservedVariations = new HashMap<InputScopeObject, Boolean>();
			mReservedVariations.putAll(descriptor.mReservedVariations);
		}
	}

	public GroupedScopeObjectDescriptor() {
	}

	private Map<InputScopeObject, Boolean> mReservedVariations = null;
}
