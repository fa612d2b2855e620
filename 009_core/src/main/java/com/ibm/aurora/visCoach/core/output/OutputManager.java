/*
 * Thin facade that turns a resolved variation tree into output text by handing it to a template.
 * The whole template is resolved through VisTemplate, while a single named info parameter is
 * resolved through IInfoParameterResolver, either as a string or as a list. It keeps no state, so
 * its methods can be called in any order, and any VisCoachException from the template reaches the
 * caller unchanged.
 */
package com.ibm.aurora.visCoach.core.output;

import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.visTemplate.IInfoParameterResolver;
import com.ibm.aurora.visCoach.core.visTemplate.VisTemplate;

import java.util.ArrayList;

public class OutputManager
{
	public String resolveOutput(VisTemplate template, VisParentParameter resolvedVariationTree) throws VisCoachException {
		return template.resolveTemplate(resolvedVariationTree);
	}
	
	public String resolveOutputInfo(IInfoParameterResolver template, VisParentParameter resolvedVariationTree, String paramName) throws VisCoachException {
		return template.resolveTemplateInfoParameter(resolvedVariationTree, paramName);
	}
	
	public ArrayList<String> resolveOutputArrayInfo(IInfoParameterResolver template, VisParentParameter resolvedVariationTree, String paramName) throws VisCoachException {
		return template.resolveTemplateArrayInfoParameter(resolvedVariationTree, paramName);
	}
}
