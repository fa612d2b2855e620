package com.ibm.aurora.visCoach.core.variationengine;

import com.ibm.aurora.visCoach.core.parameter.VisMultiVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IResolutionGroupMember;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScopeParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class utils {
	
	private utils(){}
	
	/**
	 * Create list of parent parameters from input parameter list
	 * @param parameters
	 */
	public static List<VisParentParameter> getParentParametersFromParameterList(List<VisParameter>parameters){
		List<VisParentParameter> parentParameters = new ArrayList<VisParentParameter>();
		if (parameters!=null){
			for (VisParameter param:parameters){
				if (VisParentParameter.class.isInstance(param) && ((VisParentParameter)param).hasChildren()){
					parentParameters.add((VisParentParameter)param);
				}
			}
		}
		return parentParameters;
	}
	
	
	
	/**
	 * Generate a map of GroupedVariationDescriptors mapped by their ResolutionGroupName
	 * @param parameters
	 */
	public static Map<String,GroupedVariationDescriptor> createEmptyGroupedVariationMap(List<VisParameter> parameters) throws VisCoachVariationSerializationException{
		Map<String,GroupedVariationDescriptor> groupedVariationParameters = new HashMap<String,GroupedVariationDescriptor>();		
		createEmptyGroupedVariationMap(parameters,groupedVariationParameters);
		return groupedVariationParameters; 
	}
	
	private static void createEmptyGroupedVariationMap(List<VisParameter> parameters, Map<String,GroupedVariationDescriptor> groupedVariationParameters) throws VisCoachVariationSerializationException{
		for(VisParameter parameter: parameters){
			if (IResolutionGroupMember.class.isInstance(parameter) && ((IResolutionGroupMember)parameter).getResolutionGroupName() != null){
				//handle creation of this group if necessary
				IResolutionGroupMember resolutionGroupParam = (IResolutionGroupMember)parameter;
				GroupedVariationDescriptor currentGroupDescriptor = null;
				if (groupedVariationParameters.containsKey(resolutionGroupParam.getResolutionGroupName())){
					currentGroupDescriptor = groupedVariationParameters.get(resolutionGroupParam.getResolutionGroupName());
				}else{
					//first instance of this group, so create it
					currentGroupDescriptor = new GroupedVariationDescriptor();
					currentGroupDescriptor.numParameters=0;
					//create a descriptor with as many entries as we have children
					int numChildren = 1;
					if (VisVariableParameter.class.isInstance(parameter)){
						//initialise to number of variations available
						numChildren = ((VisParentParameter)parameter).getNumChildren();
					}
					currentGroupDescriptor.reservedVariations = new boolean[numChildren];
					groupedVariationParameters.put(resolutionGroupParam.getResolutionGroupName(), currentGroupDescriptor);
				}
				//modify the current parameters descriptor if necessary
				if (VisMultiVariableParameter.class.isInstance(parameter)){
					//this is the point on control, if there is more than one of these, it's illegal
					if (currentGroupDescriptor.multiVariationInGroup){
						throw new VisCoachVariationSerializationException("More than one multivariation parameter in resolution grouping "+resolutionGroupParam.getResolutionGroupName());
					}
					currentGroupDescriptor.multiVariationInGroup = true;
				}
				//keep track of this parameter in the group
				currentGroupDescriptor.numParameters++;
				continue;
			}
			
			if (VisParentParameter.class.isInstance(parameter) && ((VisParentParameter)parameter).hasChildren() && !IScopeParameter.class.isInstance(parameter)){//protect for scopes
				createEmptyGroupedVariationMap(((VisParentParameter)parameter).getParameters(),groupedVariationParameters);
			}
		}
	}

	/**
	 * Generates a list of all the possible orderings of variations, from the unreserved (false) parameters in the input array.
	 * @param innactiveVariations
	 * @param sizeOfSets
	 * @param allowMultipleOrderings
	 */
	public static List<int[]> generatePossibleOrderingsForMultiGroup(boolean []innactiveVariations, int sizeOfSets, boolean allowMultipleOrderings) throws VisCoachVariationSerializationException{
		//get array of valid indexes		
		int validVariationsCounter = 0;
		for (int i = 0; i<innactiveVariations.length;i++){
			if (!innactiveVariations[i]){
				validVariationsCounter++;
			}
		}
		if (validVariationsCounter < sizeOfSets){
			throw new VisCoachVariationSerializationException("Impossible to generate necessary multi-group orderings, only "+validVariationsCounter+" possible choices but "+sizeOfSets+" are desired");
		}
		//create an array of the possible indexes we can choose from
		//and a blank array mask
		int currentArrayIndex = 0;
		int[] validIndexes = new int[validVariationsCounter];
		boolean [] arrayMask = new boolean[validVariationsCounter];
		for (int i = 0; i<innactiveVariations.length; i++){
			if (!innactiveVariations[i]){
				validIndexes[currentArrayIndex++] = i;
			}
		}
		if (allowMultipleOrderings){
			return generatePossibleOrderingsForMultiGroup(validIndexes,sizeOfSets,arrayMask);
		}else{
			//pick the first one, all the others are some permutation of this
			int []singleVariation = new int[sizeOfSets];
			for (int i = 0; i<sizeOfSets; i++){
				singleVariation[i]=validIndexes[i];				
			}
			List<int[]>singleOrdering = new ArrayList<int[]>();
			singleOrdering.add(singleVariation);
			return singleOrdering;
		}
	}
	
	private static List<int[]> generatePossibleOrderingsForMultiGroup(int[] arrayMembers, int desiredArraySize, boolean[] arrayMask){
		List<int[]>orderings = new ArrayList<int[]>();
		if (desiredArraySize>0){
			for (int i = 0; i<arrayMembers.length; i++){
				if (!arrayMask[i]){
					//this position is free, so fill it with a sub array
					/* when desiredArraySize is 1, we're at the leaf level, so just put it in
					otherwise we need to mask this index and get the one below*/
					if (desiredArraySize == 1){
						int[]currentOrder = new int[1]; 
						currentOrder[0] = arrayMembers[i];
						orderings.add(currentOrder);
					}else{
						//have to recurse						
						arrayMask[i]=true;						
						List<int[]> subArrays = generatePossibleOrderingsForMultiGroup(arrayMembers, desiredArraySize-1, arrayMask);
						arrayMask[i]=false;
						for (int[] subArray:subArrays){
							//need to combine this with all variations below
							int [] currentOrder = new int[desiredArraySize];
							currentOrder[0] = arrayMembers[i];
							System.arraycopy(subArray, 0, 
									currentOrder,  1, subArray.length);
							orderings.add(currentOrder);
						}
					}
				}//else do nothing, already have a pick here
			}
		}//else nothing to do
		return orderings;
	}
	
	/**
	 * Determine whether a given serialisation is unAmbiguous
	 * It is ambiguous if it contains any characters other than ','
	 * @param serialization
	 */
	public static boolean isUnambiguousVariationSerializaion(String serialization){
		for (int i=0; i<serialization.length(); i++){
			if (serialization.charAt(i) !=','){
				return false;
			}
		}
		return true;
	}
}
