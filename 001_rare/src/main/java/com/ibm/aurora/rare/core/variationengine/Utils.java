package com.ibm.aurora.rare.core.variationengine;

import com.ibm.aurora.rare.core.exception.VariationSerializationException;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.variationengine.descriptors.GroupedScopeObjectDescriptor;
import com.ibm.aurora.rare.core.variationengine.descriptors.GroupedVariationDescriptor;
import com.ibm.aurora.rare.core.variationengine.descriptors.IGroupVariationDescriptor;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility functions that can be shared in this package
 *
 */
public class Utils {
	/**
	 * Once there is a need to create this object, or extend it in some way, this should become an instantiable class
	 */
	protected Utils() {
	}
	
	/*
	 * Utility function to extract the list of parent parameters from a list of parameters
	 */
	public static List<ParentParameter> getParentParametersFromParameterList(List<Parameter> parameters) {
	    List<ParentParameter> parentParameters = new ArrayList<ParentParameter>();
	    if(parameters!=null) {
		    for(Parameter param : parameters) {
		    	// Parents without children are left out. A null list gives an empty result.
		    	if(ParentParameter.class.isInstance(param) && ((ParentParameter)param).hasChildren()) {
		    		parentParameters.add((ParentParameter)param);
		    	}	
		    }
	    }
	    return parentParameters;	
	}

	/**
	 * Leaves no variation chosen in the given tree, as it was before enumeration.
	 */
	public static void clearVariationChoices(ParentParameter parameter) {
		// Only variable parameters hold a choice, and -1 marks none. Recursion reaches only
		// children that are themselves parent parameters.
		if (VariableParameter.class.isInstance(parameter)) {
			((VariableParameter)parameter).setcurrentVariation(-1);
		}
		if (parameter.getParameters() != null) {
			for (Parameter child : parameter.getParameters()) {
				if (ParentParameter.class.isInstance(child)) {
					clearVariationChoices((ParentParameter)child);
				}
			}
		}
	}

	/* 
	 * Utility function to generate a list of all parameters of a specific type, that are not dependent from a list of parameters
	 */
	public static List<Parameter> getNonDependentParametersFromParameterList(List<Parameter> parameters, Class<?> parameterClass) {
	    List<Parameter> parameterList= new ArrayList<Parameter>();
	    if(parameters!=null) {
			for(Parameter param : parameters) {
				// Keeps instances of parameterClass unless they are dependent parameters that
				// report themselves as dependent. A null list gives an empty result.
				if(parameterClass.isInstance(param) && (!(DependentParameter.class.isInstance(param)) || !((DependentParameter)param).isDependent())) {
					parameterList.add(param);
				}
			}
	    }
	    return parameterList;
	
	}
	
	/**
	 * Creates a map for all the resolution groups used in a list of parameters.
	 * The map should be later initialized to generate all the different ordering permutations
	 * for this parameter list.
	 * @param parameters the parameters to scan for resolution groups
	 * @return map from resolution group name to an empty group descriptor
	 * @throws VariationSerializationException
	 */
	public static Map<String,IGroupVariationDescriptor> createEmptyGroupedVariationMap(List<Parameter> parameters)
			throws VariationSerializationException
	{
		Map<String,IGroupVariationDescriptor> groupedVariationParameters= new HashMap<String,IGroupVariationDescriptor>();
		createEmptyGroupedVariationMap(parameters, groupedVariationParameters);
		return groupedVariationParameters;
	}
	
	/**
	 * The first parameter met for a group name decides its descriptor: a transient one gets a
	 * scope-object descriptor, others a variation descriptor. Later members of the same group do
	 * not change it. A parameter with a group name is not descended into, and scope parameters
	 * stop the descent, so groups inside them are not collected. parameters must not be null.
	 */
	private static void createEmptyGroupedVariationMap(List<Parameter> parameters, Map<String,IGroupVariationDescriptor> groupedVariationParameters) throws VariationSerializationException {
	    for (Parameter parameter : parameters) {
	      if(VariableParameter.class.isInstance(parameter) && ((VariableParameter)parameter).getResolutionGroupName()!=null) {
	    	VariableParameter resolutionGroupParam= (VariableParameter)parameter;
	    	if(!groupedVariationParameters.containsKey(resolutionGroupParam.getResolutionGroupName())) {
	    		IGroupVariationDescriptor currentGroupDescriptor= null;
	    		if (VariableParameter.class.isInstance(parameter) && ((VariableParameter)parameter).isTransient()){
	    			currentGroupDescriptor= new GroupedScopeObjectDescriptor();
	    		}
	    		else {
	    			currentGroupDescriptor= new GroupedVariationDescriptor();
	    		}
	    		
	    		groupedVariationParameters.put(resolutionGroupParam.getResolutionGroupName(),currentGroupDescriptor);	    	
	    	}
	      }
	      else if (ParentParameter.class.isInstance(parameter) && ((ParentParameter)parameter).hasChildren() && !IScopeParameter.class.isInstance(parameter)) {
	    	  
	          createEmptyGroupedVariationMap(((ParentParameter)parameter).getParameters(), groupedVariationParameters);
	      }
	    }
	}
	
	/**
	 * Generates the possible ordering options of the active variations for a multi group,
	 * or a single ordering of the first active variations when multiple orderings are not allowed.
	 * The method includes check for the special case of multiple groups
	 * @param innactiveVariations flags marking the variations that cannot be chosen
	 * @param sizeOfSets number of variations in each ordering
	 * @return list of orderings, each an array of variation indexes
	 * @throws VariationSerializationException
	 */
	public static List<int[]> generatePossibleOrderingsForMultiGroup(boolean[] innactiveVariations, int sizeOfSets, boolean allowMultipleOrderings, boolean enumerateAllOrderings, LoggingManager loggingManager) throws VariationSerializationException {
		//if we have less variations then we actually need we need to throw an exception
		int validVariationsCounter=0;
		for(int i=0;i < innactiveVariations.length; i++) {
			if(!innactiveVariations[i]) {
				validVariationsCounter++;
			}	
		}
		
		// Fails before any work when fewer than sizeOfSets variations are active. loggingManager
		// is only used on this path.
		if(validVariationsCounter < sizeOfSets) {
			VariationSerializationException exception= new VariationSerializationException("Impossible to generate necessary multi-group orderings, only " + validVariationsCounter +" possible choices but " + sizeOfSets + " are desired");
			if(loggingManager.canLog()) {
				loggingManager.getLogger().error("Multi orderings grouping could not be generated",exception);
			}
			
			throw exception;
		}
			
		int currentArrayIndex= 0;
		// validIndexes lists the active indexes in ascending order. arrayMask is indexed by
		// position in validIndexes, not by the original index.
		int[] validIndexes= new int[validVariationsCounter];
		boolean[] arrayMask= new boolean[validVariationsCounter];
		
		//Generate the list of valid variations, this will be used to for the actual generation
		for(int i=0;i<innactiveVariations.length;i++) {
			if(!innactiveVariations[i]) {
				validIndexes[currentArrayIndex++]= i;
			}
		}
		
		if(allowMultipleOrderings) {
			return generatePossibleOrderingsForMultiGroup(validIndexes, sizeOfSets,arrayMask,enumerateAllOrderings,0);
		}
		else {
			// Single ordering made of the lowest sizeOfSets active indexes in ascending order,
			// e.g. flags {false,true,false,false} with size 2 give {0,2}.
			int[] singleVariation= new int[sizeOfSets];
			for(int i=0;i<sizeOfSets;i++) {
				singleVariation[i]=validIndexes[i];
			}
			
			List<int[]> singleOrdering= new ArrayList<int[]>();
			singleOrdering.add(singleVariation);
			return singleOrdering;
		}
	}
	
	/**
	 * Recursive worker. arrayMask marks positions of arrayMembers already placed in the current
	 * prefix and is reset after each branch, so sibling branches start clean. With
	 * enumerateAllOrderings every unused position is tried again, giving permutations. Otherwise
	 * startidx moves past i, so positions only increase and each set appears once. For
	 * arrayMembers {0,2,3} and size 2 that gives six orderings, against {0,2},{0,3},{2,3}.
	 */
	private static List<int[]> generatePossibleOrderingsForMultiGroup(int[] arrayMembers, int desiredArraySize, boolean[] arrayMask, boolean enumerateAllOrderings, int startidx) {
		List<int[]> orderings= new ArrayList<int[]>();
		if (desiredArraySize > 0) {
			for(int i=startidx; i < arrayMembers.length; i++) {
				if (!arrayMask[i]) {
					if (desiredArraySize == 1) { // we complete a permutation, each value here will complete one permutation
						int[] currentOrder= new int[1];
						currentOrder[0]=arrayMembers[i];
						orderings.add(currentOrder);
					} else {
						arrayMask[i] = true;
						List<int[]> subArrays = generatePossibleOrderingsForMultiGroup(arrayMembers, desiredArraySize-1, arrayMask,enumerateAllOrderings,(enumerateAllOrderings ? 0 : i+1));
						arrayMask[i] = false;
						for (int[] subArray : subArrays) {
							int[] currentOrder = new int[desiredArraySize];
							currentOrder[0]=arrayMembers[i];
							System.arraycopy(subArray, 0, currentOrder, 1, subArray.length);
							orderings.add(currentOrder);
						}
					}
				}
			}
		} else {
			// Only reached when the caller asks for size 0, since the recursion itself stops at
			// size 1.
			orderings.add(new int[0]); //add a blank permutation
		}
		return orderings;
	}

	/**
	 * True when the serialization holds nothing but commas, which includes an empty builder.
	 */
	public static boolean isUnambiguousVariationSerializaion(StringBuilder serialization) {
		for (int i = 0; i < serialization.length(); i++)
			if (serialization.charAt(i) != ',') {
				return false;
			}
		return true;
	}
	
	/**
	 * One byte per position, 1 where the ordering uses it: ordering {0,2} with size 4 gives
	 * {1,0,1,0}. Every ordering value must be below size. Repeated values just set the same byte
	 * again.
	 */
	public static byte[] generatePositionalKeyFromOrdering(int[] ordering, int size) {
		byte[] orderingKey= new byte[size];
		for(int i=0;i<size;i++) {
			orderingKey[i]=0;
		}
		for(int i=0;i< ordering.length; i++) {
			orderingKey[ordering[i]]=1;
		}
		
		return orderingKey;
	}
	
	/**
	 * Only the length of key1 is walked, so key2 must be at least as long.
	 */
	public static boolean checkForPositionKeyOverlaps(byte[] key1, byte[] key2) {
		for(int i=0;i < key1.length;i++) {
			if((key1[i]==1) && (key2[i]==1)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null rather than an empty set when no key is disjoint from newKey, including when
	 * keys is empty. The set holds arrays, which compare by identity, so two keys with equal bytes
	 * stay separate entries.
	 */
	public static Set<byte[]> getNonOverlappingPositionKeys(Set<byte[]> keys, byte[] newKey) {
		Set<byte[]> nonOverlappingKeys=null;
		for(byte[] key : keys) {
			if(!checkForPositionKeyOverlaps(key,newKey)) {
				if(nonOverlappingKeys==null) {
					nonOverlappingKeys= new HashSet<byte[]>();
				}
				nonOverlappingKeys.add(key);
			}
		}
		
		return nonOverlappingKeys;
	}
	
	
	public static int countActivePositionsInKey(byte[] key) {
		int count=0;
		for(int i=0;i<key.length;i++) {
			if(key[i]==1) {
				count++;
			}	
		}
		
		return count;
	}
	
	public static boolean isKeyPositionActive(byte[] key, int position) {
		return key[position]==1;
	}
	
	/**
	 * Works on a clone, so the caller's key is left unchanged.
	 */
	public static byte[] setKeyPositionActive(byte[] key, int position) {
		byte[] newKey = key.clone();
		newKey[position]=1;
		return newKey;
	}
}
