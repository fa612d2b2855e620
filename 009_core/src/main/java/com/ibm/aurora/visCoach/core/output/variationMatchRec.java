/*
 * Match record for one variation, holding its id and a list of field values that only grows;
 * toString gives just the id.
 */
package com.ibm.aurora.visCoach.core.output;

import java.util.ArrayList;
import java.util.List;

public class variationMatchRec extends templateMatchRec {
	
	public variationMatchRec(String variationId) 
	{ 
		this.variationId = variationId; 
		this.fieldValues = new ArrayList<String>(); 
	}
	
	public String getVariationId() {
		return variationId;
	}
	
	/**
	 * Returns the live list, so changes a caller makes to it alter this record.
	 */
	public List<String> getFieldValues() {
		return fieldValues;
	}
	
	public void addFieldValues(List<String> newFieldValues) {
		fieldValues.addAll(newFieldValues);
	}

	
	
	
	
	final public String variationId;
	final public List<String> fieldValues;
	
	public String toString() {
		return variationId; 
	}
}
