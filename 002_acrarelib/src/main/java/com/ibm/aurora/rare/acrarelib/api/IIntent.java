package com.ibm.aurora.rare.acrarelib.api;

import com.ibm.aurora.rare.acrarelib.util.IScoredUniqueValue;

public interface IIntent extends IScoredUniqueValue
{
	public String getName();
	
	/**
	 * The concept in the smart metadata, if any, to which the intent is bound.
	 * Can be null or empty.
	 */
	public String getConcept();
}
