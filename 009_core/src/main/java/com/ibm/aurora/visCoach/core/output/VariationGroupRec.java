package com.ibm.aurora.visCoach.core.output;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VariationGroupRec is the representation of a group of variations.  It captures the naming metadata of the group, as well as 
 * the VMRs to be rendered as part of the group.  
 *
 */

public class VariationGroupRec<VMR extends variationMatchRec> {
	
	public final String name;
	public final Map<String, String> properties;
	public final List<String> fields;
	public final List<VMR> variations;
	
	public VariationGroupRec(String name, List<String> fields) { 
		this.name = name;
		this.properties = new HashMap<String, String>();
		this.variations = new ArrayList<VMR>();
		this.fields = fields;
	}
	
	public String toString() {
		return name;
	}
}
