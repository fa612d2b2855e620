/*
 * Adds a validity check, isValid, to a resolvable parameter.
 */
package com.ibm.aurora.visCoach.core.parameter.interfaces;

public interface IConditionalParameter extends IResolvableParameter{
	
	public boolean isValid();

}
