/*
 * Error for a parameter that could not be built; its message reads Parameter(name) Could not be
 * created, then a newline, then the cause.
 */
package com.ibm.aurora.visCoach.core.parameter;

import com.ibm.aurora.visCoach.core.VisCoachException;

public class VisCoachParameterCreationException extends VisCoachException {
	
	private static final long serialVersionUID = 1L;

	public VisCoachParameterCreationException (String message, String name)
	{
		super();
		
		setMessage("Parameter(" + name + ") Could not be created:\n" + message);
	}
	
}
