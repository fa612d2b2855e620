package com.ibm.aurora.visCoach.core.variationengine;

import com.ibm.aurora.visCoach.core.parameter.VisMultiVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IResolutionGroupMember;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScopeParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds every variation key of a parameter tree by recursive cross product. Enumeration changes
 * the active variations of the parameters it visits and leaves them in the last state it tried.
 */
public class VariationsSerializationsEnumerator {
	
	public static List<String> getVariationKeys(VisParentParameter rootParam) throws VisCoachVariationSerializationException{
		List<String>varationKeys = new ArrayList<String>();		
		List<VariationDescriptor> varationDescriptors = generateParentVariationKeys(rootParam,null);
		// The empty key stands for the base tree, so callers always get at least one key.
		if (!varationDescriptors.isEmpty()){
			for (VariationDescriptor variationDescriptor : varationDescriptors){
				varationKeys.add(variationDescriptor.variationKey);
			}
		}else{
			//even our empty path is a variation, we must return it
			//this, normally, will indicate that the base tree is currently used
			varationKeys.add("");
		}
		
		return varationKeys;
	}

	
	/**
	 * Enumerates the possible alternative subtree of the input branch
	 * @param varationParameterList
	 * @param groupDescriptorSoFar 
	 */
	private static List<VariationDescriptor> getVariationKeysFromVarationParameterList(List<VisParameter> varationParameterList, Map<String,GroupedVariationDescriptor> groupDescriptorSoFar) throws VisCoachVariationSerializationException{
		//each array item will hold one of the possible combinations of input parameters that MUST be enumerated
		//then we'll jump into the leaves of each enumeration space to enumerate all possible sub-variations
		List<VariationDescriptor>varationDescriptors = new ArrayList<VariationDescriptor>();
		
		List<VisParentParameter> parentParameters = utils.getParentParametersFromParameterList(varationParameterList);
		if (!parentParameters.isEmpty()){//we have some to do
			int numParameters = parentParameters.size();
			//start with a base descriptor
			VariationDescriptor variationDescriptor = new VariationDescriptor("",groupDescriptorSoFar);
			// The caller's map is reused as is, not copied, so reservations made deeper are seen
			// by the whole list. A new map is built only at the top of a tree or scope.
			if (variationDescriptor.groupDescriptor == null){
				//need to generate a blank group descriptor, to be filled in as we go.
				variationDescriptor.groupDescriptor = utils.createEmptyGroupedVariationMap(varationParameterList);
			}
			varationDescriptors.add(variationDescriptor);
			for (int i = 0; i< numParameters; i++){
				VisParentParameter parentParameter = parentParameters.get(i);
				// Each parent multiplies the list. For example, keys {a} followed by a parent
				// giving {b,c} yields "a,b" and "a,c".
				varationDescriptors = addCurrentParentParameterVariations(parentParameter, varationDescriptors, i==0);
			}
			for (VariationDescriptor descriptor:varationDescriptors){
				// When every level chose the same variation, the key collapses to the empty key.
				if (utils.isUnambiguousVariationSerializaion(descriptor.variationKey)){
					//then we only did {a,a,a,...} style variations at each level, collapse down to the bottom of the tree
					descriptor.variationKey="";
				}
				// Only non-empty keys are wrapped, so an empty sublist never serializes as "()".
				if (descriptor.variationKey.length()>0){
					descriptor.variationKey = "("+descriptor.variationKey+")";
				}
			}
		}
		return varationDescriptors;
	}
	
	/**
	 * Generates new list of variations by appending on variations for current parameter
	 * @param parentParameter
	 * @param variationsSoFar - the current list of variations
	 * @param firstPass - in the first round of variations we haven't yet added any descriptors, so don't need the , before the new variation.
	 * @throws VisCoachVariationSerializationException
	 */
	private static List<VariationDescriptor> addCurrentParentParameterVariations(VisParentParameter parentParameter,List<VariationDescriptor> variationsSoFar,boolean firstPass) throws VisCoachVariationSerializationException{
		List<VariationDescriptor>varationKeys = new ArrayList<VariationDescriptor>();
		for (VariationDescriptor varDescriptor: variationsSoFar){//for each current variation descriptor
			List<VariationDescriptor> varationKeysFromParameter = generateParentVariationKeys(parentParameter,varDescriptor.groupDescriptor);
			String keySoFar = varDescriptor.variationKey;
			if (!firstPass){
				keySoFar+=",";
			}
			// A parent with no variations must not empty the product, so the existing descriptor
			// is carried forward.
			if (varationKeysFromParameter.isEmpty()){
				//a case with no valid variations, keep old serialization
				varationKeys.add(new VariationDescriptor(keySoFar,varDescriptor.groupDescriptor));
			}else{
				for (VariationDescriptor varDescriptorFromParent:varationKeysFromParameter){
					varationKeys.add(new VariationDescriptor(keySoFar+varDescriptorFromParent.variationKey,varDescriptorFromParent.groupDescriptor));
				}
			}
		}	
		return varationKeys;
	}

	
	/**
	 * Gets a list of variationdescriptors for all the variations in the input parent parameter
	 * @param parentParameter
	 * @param groupVariationDescriptors
	 * @throws VisCoachVariationSerializationException
	 */
	private static List<VariationDescriptor> generateParentVariationKeys(VisParentParameter parentParameter,Map<String,GroupedVariationDescriptor> groupVariationDescriptors) throws VisCoachVariationSerializationException{
		List<VariationDescriptor>varationKeys = new ArrayList<VariationDescriptor>();		
		if (parentParameter.hasChildren()){			
			if (VisMultiVariableParameter.class.isInstance(parentParameter)){
				varationKeys = generateMultiVariableParameterVariationKeys((VisMultiVariableParameter)parentParameter, groupVariationDescriptors);				
			}else if (VisVariableParameter.class.isInstance(parentParameter)){
				varationKeys = generateVariableParameterVariationKeys((VisVariableParameter)parentParameter, groupVariationDescriptors);				
			}else if (IScopeParameter.class.isInstance(parentParameter)){
				//a scope enumerates its children with its own group map, then hands back the outer one
				varationKeys = getVariationKeysFromVarationParameterList(parentParameter.getParameters(), null);
				for (VariationDescriptor subVariationDescriptor: varationKeys){
					// Hands the outer map back, so siblings after the scope keep the caller's
					// reservations.
					subVariationDescriptor.groupDescriptor=groupVariationDescriptors;
				}
			}else{//variational parent
				varationKeys = getVariationKeysFromVarationParameterList(parentParameter.getParameters(), groupVariationDescriptors);				
			}
		}
		return varationKeys;
	}

	/**
	 * Enumerate variation keys for a multiVariable parameter
	 * @param multiVarParm
	 * @param groupVariationDescriptors
	 * @throws VisCoachVariationSerializationException
	 */
	private static List<VariationDescriptor> generateMultiVariableParameterVariationKeys(VisMultiVariableParameter multiVarParm, Map<String,GroupedVariationDescriptor> groupVariationDescriptors) throws VisCoachVariationSerializationException{
		//the mult-variation is the key point of enumeration control
		//we need to generate the orderings
		List<VariationDescriptor>varationKeys = new ArrayList<VariationDescriptor>();		
		GroupedVariationDescriptor currentGroupDescriptor = getCurrentGroupDescriptor(multiVarParm, groupVariationDescriptors);
		List<int[]> varationOrderings = getOrderingsFromMultiVariableParameter(multiVarParm,currentGroupDescriptor);
		if (!varationOrderings.isEmpty()){
			for (int[] varationOrdering:varationOrderings){
				//enable parameter variations in this ordering
				if (currentGroupDescriptor!=null){//mark variations as reserved;
					for (int i = 0; i<varationOrdering.length; i++){
						// Reservations live in the group map, which is shared across the
						// recursion. This stops other members of the same resolution group from
						// picking these variations while the children below are enumerated.
						currentGroupDescriptor.reservedVariations[varationOrdering[i]]=true;
					}
				}
				//get var keys for this ordering of active children
				multiVarParm.setAllVariationsInnactive();
				for (int i = 0; i<varationOrdering.length; i++){
					multiVarParm.setVariationActive(varationOrdering[i],true);
				}
				List<VisParameter> currentVariations =  multiVarParm.getCurrentVariations();
				List<VariationDescriptor>subVarationDescriptors = getVariationKeysFromVarationParameterList(currentVariations,groupVariationDescriptors);
				if (subVarationDescriptors.isEmpty()){
					//no sub variation descriptors to append
					varationKeys.add(new VariationDescriptor(multiVarParm.serializeVariationChoices(),groupVariationDescriptors));
				}else{
					for (VariationDescriptor subVariationDescriptor: subVarationDescriptors){						
						varationKeys.add(new VariationDescriptor(multiVarParm.serializeVariationChoices()+subVariationDescriptor.variationKey,subVariationDescriptor.groupDescriptor));
					}
				}
				if (currentGroupDescriptor!=null){//release the reserved variations
					for (int i = 0; i<varationOrdering.length; i++){
						// Each ordering must be released before the next one. Otherwise the next
						// ordering, and later siblings, would see stale reservations and skip
						// valid variations.
						currentGroupDescriptor.reservedVariations[varationOrdering[i]]=false;
					}
				}
			}
		}
		// This is reached only when there are no orderings, because each ordering adds at least
		// one key.
		if (varationKeys.isEmpty()){
			//no orderings here, serialize with all variations inactive
			multiVarParm.setAllVariationsInnactive();
			varationKeys.add(new VariationDescriptor(multiVarParm.serializeVariationChoices(),groupVariationDescriptors));
		}
		return varationKeys;
	}
	

	
	
	/**
	 * Enumerate keys for a variableParameter (allows a single variation, but enumerates lower levels across all children)
	 * @param varParam
	 * @param groupVariationDescriptors
	 * @throws VisCoachVariationSerializationException
	 */
	private static List<VariationDescriptor> generateVariableParameterVariationKeys(VisVariableParameter varParam, Map<String,GroupedVariationDescriptor> groupVariationDescriptors) throws VisCoachVariationSerializationException{
		List<VariationDescriptor>varationKeys = new ArrayList<VariationDescriptor>();
		GroupedVariationDescriptor currentGroupDescriptor = getCurrentGroupDescriptor(varParam, groupVariationDescriptors);
		List<Integer>allowedsubVariations = getAllowedVariationIndexesFromVariableParameter(varParam,currentGroupDescriptor);
		for (Integer variationIndex: allowedsubVariations){
			//set current array
			if (currentGroupDescriptor != null){
				currentGroupDescriptor.reservedVariations[variationIndex]=true;
			}
			varParam.setcurrentVariation(variationIndex);
			VisParameter currentVariation = varParam.getCurrentVariation();
			
			List<VariationDescriptor> subVarationDescriptors = null;
						
			// A leaf variation has no sub-keys, so only this parameter's choice is serialized.
			if (VisParentParameter.class.isInstance(currentVariation)){
				//get the subvars
				subVarationDescriptors = generateParentVariationKeys((VisParentParameter)currentVariation, groupVariationDescriptors);				
			}
			
			if (subVarationDescriptors == null || subVarationDescriptors.isEmpty()){//no sub descriptors, use main
				varationKeys.add(new VariationDescriptor(varParam.serializeVariationChoices(),groupVariationDescriptors));
			}else{
				for (VariationDescriptor subVariationDescriptor:subVarationDescriptors){
					// The child key is nested in parentheses after this parameter's own choice.
					varationKeys.add(new VariationDescriptor(varParam.serializeVariationChoices()+"("+subVariationDescriptor.variationKey+")",subVariationDescriptor.groupDescriptor));
				}
			}
			
			if (currentGroupDescriptor != null){
				currentGroupDescriptor.reservedVariations[variationIndex]=false;
			}
		}
		return varationKeys;
	}
	
	/**
	 * Checks map of GroupedVariationDescriptors to see if the current parameter has one
	 * @param resolutionGroupMember
	 * @param groupVariationDescriptors
	 */
	private static GroupedVariationDescriptor getCurrentGroupDescriptor(IResolutionGroupMember resolutionGroupMember, Map<String,GroupedVariationDescriptor> groupVariationDescriptors){
		// A null result means the parameter takes part in no reservation tracking.
		if (groupVariationDescriptors != null && groupVariationDescriptors.containsKey(resolutionGroupMember.getResolutionGroupName())){
			return groupVariationDescriptors.get(resolutionGroupMember.getResolutionGroupName());
		}else{
			return null;
		}
	}
	
	
	/**
	 * Gets Allowed variation indexes from a variation Parameter
	 * @param varParameter
	 * @return - list of indexes (can be empty)
	 */
	private static List<Integer> getAllowedVariationIndexesFromVariableParameter(VisVariableParameter varParameter, GroupedVariationDescriptor currentGroupDescriptor){
		List<Integer> allowedVariations = new ArrayList<Integer>();
		boolean allowMultipleVariations = varParameter.enumerateAllVariationsActive();
		for (int i = 0; i<varParameter.getNumVariations(); i++){
			// Unless every variation is enumerated, the loop stops contributing after the first
			// allowed index.
			if (allowMultipleVariations || allowedVariations.isEmpty()){
				// Variations already reserved by another member of the same group are skipped.
				if (currentGroupDescriptor == null || !currentGroupDescriptor.reservedVariations[i]){
					//check if variation is valid
					VisParameter childParam = varParameter.getParameters().get(i);
					if (!IConditionalParameter.class.isInstance(childParam) || ((IConditionalParameter)childParam).isValid()){
						//not conditional or is valid
						allowedVariations.add(new Integer(i));
					}
				}
			}
		}
		return allowedVariations;
	}
	
	private static List<int[]> getOrderingsFromMultiVariableParameter(VisMultiVariableParameter multiVarParameter, GroupedVariationDescriptor currentGroupDescriptor) throws VisCoachVariationSerializationException{
		//list of valid paths for this one parameter
		//assumes that the grouped variation descriptors have got all the reserved variations correct.
		
		int sizeOfSets = multiVarParameter.getNumVariations();
		boolean []reservedVariations = new boolean[sizeOfSets];
		if (currentGroupDescriptor != null){//only allow un-reserved variations
			// Works on a copy, so the invalid children marked below do not become group
			// reservations.
			System.arraycopy(currentGroupDescriptor.reservedVariations, 0, reservedVariations, 0, sizeOfSets);
			//now correct the size of set, based on how many using parameter we are
			sizeOfSets = sizeOfSets - currentGroupDescriptor.numParameters+1;
		}else{//all parameters are initialised to false anyway
			for (int i = 0; i<reservedVariations.length;i++){
				reservedVariations[i]=false;
			}
		}
		//disable any non-valid children
		for (int i = 0; i<reservedVariations.length; i++){
			if (!reservedVariations[i]){//don't adjust any that we already know are reserved
				//check against this parameters valid flags
				VisParameter childParam = multiVarParameter.getParameters().get(i);			
				if (IConditionalParameter.class.isInstance(childParam) && !((IConditionalParameter)childParam).isValid()){
					// An invalid conditional child is excluded from the set and shrinks the
					// available set size by one.
					reservedVariations[i]=true;
					//not valid - reserve and adjust size
					sizeOfSets--; 
				}
			}
		}
		//get all of the possible orderings, for the number of children using this multiparm
		return utils.generatePossibleOrderingsForMultiGroup(reservedVariations,sizeOfSets,multiVarParameter.enumerateAllVariationsActive());		
	}
}
