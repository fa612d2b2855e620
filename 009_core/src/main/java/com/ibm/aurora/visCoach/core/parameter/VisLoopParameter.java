package com.ibm.aurora.visCoach.core.parameter;

public class VisLoopParameter extends VisParentParameter {
	
	public static final String type = "loop";
	
	public VisLoopParameter(String name)
	{
		super(name);
	}
	
	/**
	 * VisLoopParameter deep copy constructor
	 * @param parameter
	 * @throws VisCoachParameterCreationException 
	 */
	public VisLoopParameter(VisLoopParameter parameter) throws VisCoachParameterCreationException
	{
		super(parameter);
	}

	/**
	 * VisLoopParameter shallow copy constructor
	 * @param parameter
	 * @param shallow whether to do a shallow (parameter tree doesn't copy children) or deep copy (parameter tree is copied) 
	 * @throws VisCoachParameterCreationException 
	 */
	public VisLoopParameter(VisLoopParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		super(parameter, shallow);
	}
}
