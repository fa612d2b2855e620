package com.ibm.aurora.visCoach.core.parameter;

import com.ibm.aurora.visCoach.core.VisCoachException;

/**
 * VisCoachParameterResolutionException is thrown when a parameter could not be resolved.
 * 
 *
 */
public class VisCoachParameterResolutionException extends VisCoachException {
	
	private static final long serialVersionUID = 1L;

	public VisCoachParameterResolutionException (String message, String name)
	{
		super();
		
		setMessage("Parameter(" + name + ") Could not be resolved:\n" + message);
	}
	
}
