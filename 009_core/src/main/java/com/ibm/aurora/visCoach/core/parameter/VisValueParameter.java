package com.ibm.aurora.visCoach.core.parameter;

/**
 * VisValueParameter is the base representation of any parameter tag element containing a value.
 * 
 *
 */
public abstract class VisValueParameter extends VisParameter {
	
	public VisValueParameter(String name) 
	{
		super(name);
	}
	
	/**
	 * VisValueParameter copy constructor
	 * @param parameter
	 */
	public VisValueParameter(VisValueParameter parameter)
	{
		super( parameter);
	}
	
	public abstract String valueToString();

}
