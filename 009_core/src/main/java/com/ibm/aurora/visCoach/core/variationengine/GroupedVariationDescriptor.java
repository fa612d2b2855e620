package com.ibm.aurora.visCoach.core.variationengine;

/**
 * GroupedVariationDescriptor is used to handle multiple variation declarations
 * in the same group (group related to one domain). 
 * It holds a boolean array for all the possible parameters in its group, 
 * each value represents if the parameter at its index is a part of a multiple variation.
 */
public class GroupedVariationDescriptor
{
	public boolean [] reservedVariations;
	public int numParameters;
	public boolean multiVariationInGroup;
	
	public GroupedVariationDescriptor()
	{
		multiVariationInGroup = false;
	}
	
	public GroupedVariationDescriptor(GroupedVariationDescriptor other)
	{
		reservedVariations = other.reservedVariations.clone();
		numParameters = other.numParameters;
		multiVariationInGroup = other.multiVariationInGroup; 
	}
}
