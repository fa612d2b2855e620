/*
 * Tracks dependent parameters that wait on other parameters, and hands out resolved copies of them
 * once every parameter they name has been registered. Dependents are registered with
 * addDependentParameter, which also records the names they need. addDependency is then called as
 * candidate parameters appear: it stores each needed one with a snapshot of its choices and
 * returns the dependents that have just become resolvable. Each such dependent is copied, wired to
 * its dependencies by setParameterDependencies, resolved against the handle and marked resolved,
 * so it is returned only once. removeDependency drops the mark again for dependents that lose a
 * dependency, and clones share the registered dependents but keep their own dependency map and
 * resolved set.
 */
package com.ibm.aurora.rare.core.variationengine.descriptors;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.VariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.MultiVariableParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * MultiDependentsDescriptor is used in order to resolve Multi dependent parameters.
 *
 */
public class MultiDependentsDescriptor implements Cloneable {

	public MultiDependentsDescriptor(IVariationsInitializationHandle handle)
	{
		mParameterDependencies = new HashMap<String, Pair<Parameter,StringBuilder>>();
		mResolvedDependentParameters = new HashSet<String>();
		mHandle = handle;
	}
	
	/**
	 * Returns null when no dependents have been registered or when no dependent needs the
	 * parameter's full name; otherwise returns the dependents that became resolvable with this
	 * addition, which may be an empty list.
	 */
	public List<DependentParameter> addDependency(Parameter parameter) throws RAREException
	{
		// are there any dependent parameter registered in the descriptor?
		if(mParameterDependencyPaths != null)
		{
			// get parameter path
			String path = parameter.getFullName();
			// is this parameter dependent in any of the pending dependent parameters?
			if(mParameterDependencyPaths.contains(path))
			{
				// hold the parameter together with its serialized current choices
				if(VariableParameter.class.isInstance(parameter))
				{
					// The serialized choices are a snapshot taken now, and
					// setParameterDependencies later deserializes them back into this same object,
					// so the dependent gets these choices rather than whatever the parameter holds
					// at that time. Adding the same path again replaces the earlier snapshot.
					mParameterDependencies.put(path, new Pair<Parameter, StringBuilder>(parameter, ((VariableParameter) parameter).serializeVariationChoices()));
				}
				else
				{
					// Non-variable parameters carry no snapshot, and setParameterDependencies
					// passes them through as they are.
					mParameterDependencies.put(path, new Pair<Parameter, StringBuilder>(parameter, null));
				}
				// collect new resolved parameters if any
				return getNewResolvedDependentParameters();
			}
		}
		return null;
	}
	
	/**
	 * Copies already handed out are not touched; only their resolved mark is dropped, so
	 * addDependency can return them again once the dependency is added back.
	 */
	public void removeDependency(Parameter parameter)
	{
		String path = parameter.getFullName();
		if(mParameterDependencies.containsKey(path))
		{
			mParameterDependencies.remove(path);
			removeNonResolvableDependentParameters();
		}
	}
	
	/**
	 * Comparing sizes works because the resolved set only ever holds keys of the unresolved map;
	 * for example, three registered dependents with two marked resolved gives true. Returns false
	 * when no dependent was ever registered.
	 */
	public boolean hasUnresolvedDependencies()
	{
		return ((mUnresolvedDependentParameters != null)
				&&
				(mUnresolvedDependentParameters.size() != mResolvedDependentParameters.size()));
	}
	
	/**
	 * Returns true only if the newer descriptor holds more dependencies and a name it has, but
	 * this one lacks, is needed by a dependent that the newer descriptor has not yet marked
	 * resolved. An equal or smaller dependency count returns false without looking at any names.
	 */
	public boolean hasNewConsideredUnresolvedDependentParameters(MultiDependentsDescriptor newerDescriptor)
	{
		if(mParameterDependencies.size() < newerDescriptor.mParameterDependencies.size())
		{
			for(String dependencyName : newerDescriptor.mParameterDependencies.keySet())
			{
				if(!mParameterDependencies.containsKey(dependencyName))
				{
					// new parameter dependency was added
					// check if there is an unresolved parameter that is depends on it
					for(String dependentParamKey : newerDescriptor.mUnresolvedDependentParameters.keySet())
					{
						if(!newerDescriptor.mResolvedDependentParameters.contains(dependentParamKey))
						{
							DependentParameter depParam = newerDescriptor.mUnresolvedDependentParameters.get(dependentParamKey);
							if(depParam.getDependentParametersNames().contains(dependencyName))
							{
								// we have found an unresolved parameter which can be resolved by the dependency
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Only parameters that are both dependent and resolvable are recorded; others still cause the
	 * collections to be created but are otherwise ignored. The path set is never pruned, and a
	 * second dependent with the same full name replaces the first.
	 */
	public void addDependentParameter(DependentParameter parameter)
	{
		if(mParameterDependencyPaths == null)
		{
			mParameterDependencyPaths = new HashSet<String>();
		}
		
		if(mUnresolvedDependentParameters == null)
		{
			mUnresolvedDependentParameters = new HashMap<String, DependentParameter>();
		}
		
		if(parameter.isDependent() && IResolvableParameter.class.isInstance(parameter))
		{
			for(String dependencyName : parameter.getDependentParametersNames())
			{
				mParameterDependencyPaths.add(dependencyName);
			}
			
			mUnresolvedDependentParameters.put(parameter.getFullName(), parameter);
		}
	}

	/**
	 * The unresolved map and path set are passed by reference, so dependents registered on either
	 * descriptor afterwards are seen by both. The dependency map and resolved set are copied, so
	 * adding or removing dependencies stays local, although the Pair entries themselves are
	 * shared.
	 */
	@Override
	public MultiDependentsDescriptor clone()
	{
		MultiDependentsDescriptor newDescriptor = new MultiDependentsDescriptor(mHandle);
		newDescriptor.mUnresolvedDependentParameters = mUnresolvedDependentParameters;
		newDescriptor.mParameterDependencyPaths = mParameterDependencyPaths;
		newDescriptor.mParameterDependencies.putAll(mParameterDependencies);
		newDescriptor.mResolvedDependentParameters.addAll(mResolvedDependentParameters);
		return newDescriptor;
	}
	
	/**
	 * Unlike getNewResolvedDependentParameters, this resolves every dependent not yet marked, even
	 * when some of its dependencies are absent; those are left out of its dependency list. It also
	 * marks nothing, so repeated calls return fresh copies each time.
	 */
	public List<DependentParameter> getRemainingResolvedDependentParameters() throws RAREException
	{
		ArrayList<DependentParameter>  parameters = new ArrayList<DependentParameter>();
		if(mUnresolvedDependentParameters != null)
		{
			for(Entry<String, DependentParameter> dependentEntry : mUnresolvedDependentParameters.entrySet())
			{
				DependentParameter dependentParam = dependentEntry.getValue();
				
				if(!mResolvedDependentParameters.contains(dependentEntry.getKey()))
				{
					// clone parameter to be added
					DependentParameter dependentParamCopy = (DependentParameter) dependentParam.copy(((VariationsInitializationHandle)mHandle).getLoggingManager());
					setParameterDependencies(dependentParamCopy);
					((IResolvableParameter)dependentParamCopy).resolve(mHandle, null);
					parameters.add(dependentParamCopy);
				}
			}
		}
		return parameters;
	}
	
	/**
	 * Works on copies, so the registered dependent stays untouched and can be copied again if
	 * removeDependency later unmarks it.
	 */
	private List<DependentParameter> getNewResolvedDependentParameters() throws RAREException
	{
		ArrayList<DependentParameter>  parameters = new ArrayList<DependentParameter>();
		if(mUnresolvedDependentParameters != null)
		{
			for(Entry<String, DependentParameter> dependentEntry : mUnresolvedDependentParameters.entrySet())
			{
				DependentParameter dependentParam = dependentEntry.getValue();
				if(!mResolvedDependentParameters.contains(dependentEntry.getKey()) && isParameterResolvable(dependentParam))
				{
					// clone parameter to be added
					DependentParameter dependentParamCopy = (DependentParameter) dependentParam.copy(((VariationsInitializationHandle)mHandle).getLoggingManager());
					setParameterDependencies(dependentParamCopy);
					((IResolvableParameter)dependentParamCopy).resolve(mHandle, null);
					parameters.add(dependentParamCopy);
					// This mark is what stops a later addDependency from returning the same
					// dependent again.
					mResolvedDependentParameters.add(dependentEntry.getKey());
				}
			}
		}
		return parameters;
	}
	
	private void removeNonResolvableDependentParameters()
	{
		if(mUnresolvedDependentParameters != null)
		{
			List<String> parametersToRemove = new ArrayList<String>();
			// Paths are gathered first and removed in a second loop, because removing from the set
			// while iterating over it would throw ConcurrentModificationException.
			for(String path : mResolvedDependentParameters)
			{
				if(!isParameterResolvable(mUnresolvedDependentParameters.get(path)))
				{
					parametersToRemove.add(path);
				}
			}
			for(String path : parametersToRemove)
			{
				mResolvedDependentParameters.remove(path);
			}
		}
	}
	
	/**
	 * A dependent that names no dependencies counts as resolvable.
	 */
	private boolean isParameterResolvable(DependentParameter dependentParam)
	{
		for(String path : dependentParam.getDependentParametersNames())
		{
			if(!mParameterDependencies.containsKey(path))
			{
				return false;
			}
		}
		return true;
	}
	
	private void setParameterDependencies(DependentParameter parameter)
	{
		ArrayList<Parameter> dependencies = new ArrayList<Parameter>();
		for(String path : parameter.getDependentParametersNames())
		{
			Pair<Parameter,StringBuilder> dependencyPair = mParameterDependencies.get(path);
			if(dependencyPair != null)
			{
				Parameter dependentParameter = dependencyPair.getFirst();
				// Multi-variable parameters are tested before the plain variable check, so a
				// parameter that matches both takes this branch.
				if(MultiVariableParameter.class.isInstance(dependentParameter))
				{
					((MultiVariableParameter)dependentParameter).deserializeVariationChoices(dependencyPair.getSecond(), 0);
					// A transient parameter contributes its current variations in place of itself;
					// for example, a transient multi-variable parameter whose restored choices
					// select two variations adds those two entries.
					if(((MultiVariableParameter)dependentParameter).isTransient())
					{
						for(Parameter choice : ((MultiVariableParameter)dependentParameter).getCurrentVariations())
						{
							dependencies.add(choice);
						}
					}
					else
					{
						dependencies.add(dependentParameter);
					}
				}
				else if(VariableParameter.class.isInstance(dependentParameter))
				{
					((VariableParameter)dependentParameter).deserializeVariationChoices(dependencyPair.getSecond(), 0);
					if(((VariableParameter)dependentParameter).isTransient())
					{
						dependencies.add(((VariableParameter)dependentParameter).getCurrentVariation());
					}
					else
					{
						dependencies.add(dependentParameter);
					}
				} 
				else
				{
					dependencies.add(dependentParameter);
				}
			}
		}
		// Names with no stored dependency are skipped, so this list can be shorter than the
		// dependent's list of names.
		parameter.setDependentParameters(dependencies);
	}
	
	/**
	 * Union of the dependency names needed by registered dependents; it stays null until the first
	 * addDependentParameter call, and addDependency returns null while it is null.
	 */
	private Set<String> mParameterDependencyPaths = null;
	/**
	 * Maps a dependency's full name to the parameter and the choice snapshot taken when it was
	 * added.
	 */
	private Map<String, Pair<Parameter,StringBuilder>> mParameterDependencies;
	/**
	 * Registered dependents keyed by full name, shared between a descriptor and its clones.
	 */
	private Map<String, DependentParameter> mUnresolvedDependentParameters = null;
	/**
	 * Full names of dependents already handed out by getNewResolvedDependentParameters.
	 */
	private Set<String> mResolvedDependentParameters;
	private final IVariationsInitializationHandle mHandle;
}
