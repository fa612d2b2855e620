/*
 * Declares how a named info parameter of a template is resolved against a parent parameter, as one
 * string or as a list of strings.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;

import java.util.ArrayList;

public interface IInfoParameterResolver {

	public String resolveTemplateInfoParameter(VisParentParameter theParent, String infoName) throws VisCoachTemplateResolutionException;
	
	/**
	 * The list form of the call above, for an info parameter holding several values.
	 */
	public ArrayList<String> resolveTemplateArrayInfoParameter(VisParentParameter theParent, String infoName) throws VisCoachTemplateResolutionException;
}
