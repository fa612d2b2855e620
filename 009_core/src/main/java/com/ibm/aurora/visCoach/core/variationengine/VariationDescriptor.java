package com.ibm.aurora.visCoach.core.variationengine;

import java.util.HashMap;
import java.util.Map;

/**
 * VariationDescriptor holds all the possible serialized variations for a domain (and only for that domain) in variationKey
 * and a map of all the parameter groups and their GroupedVariationDescriptor 
 * GroupedVariationDescriptor holds the the information of witch parameter in a group 
 * is a part of multiple variation (multivariation tag). 
 */

public class VariationDescriptor
{
	public String variationKey;

	//GroupedVariationDescriptor holds a boolean array instructing witch parameter in
	//a group is a part of multiple variation. 
	public Map<String, GroupedVariationDescriptor> groupDescriptor;
	
	public VariationDescriptor(String theVariationKey, Map<String, GroupedVariationDescriptor> theGroupDescriptor)
	{
		variationKey = theVariationKey;
		if(theGroupDescriptor != null)
			setGroupDescriptor(theGroupDescriptor);
	}
	
	public void setGroupDescriptor(Map<String, GroupedVariationDescriptor> inGroupDescriptor)
	{
		groupDescriptor = new HashMap<String, GroupedVariationDescriptor>();
		for(String key:inGroupDescriptor.keySet())
			groupDescriptor.put(key, new GroupedVariationDescriptor(inGroupDescriptor.get(key)));
	}
}
