/*
 * Orders model nodes by the distinct-value count of each node's default attribute, read through
 * the given input manager, ascending by default or descending when asked.
 */
package com.ibm.aurora.rare.acrarelib.input;

import com.ibm.cognos.aurora.api.model.INode;

import java.util.Comparator;

public class SortNodesByDistinctCount implements Comparator<INode>{

	private final ACInputManager im;
	private final boolean sortDescending;
	public SortNodesByDistinctCount(ACInputManager inputManager){
		this(inputManager,false);
	}
	
	public SortNodesByDistinctCount(ACInputManager inputManager, boolean descending){
		this.im = inputManager;
		this.sortDescending = descending;
	}

	@Override
	public int compare(INode object1, INode object2) {
		//compare the distinct value counts of the default attributes
		if(object1 == object2)
			return 0;
		long count1 = this.im.getDefaultAttribute(object1).getDataItem().getStats().distinctCount();
		long count2 = this.im.getDefaultAttribute(object2).getDataItem().getStats().distinctCount();
		
		// The result is -1, 0 or 1; counts 5 and 9 give -1, or 1 once the descending flag negates
		// it.
		int result = -1;
		if(count1 == count2){
			result = 0;
		}
		else if(count1 > count2){
			result = 1;
		}
		
		if(this.sortDescending){
			return -result;
		}
		else{
			return result;
		}
		
	}	
}
