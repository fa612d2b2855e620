/*
 * Resolves outputs through the base output manager and passes each resulting string through a
 * localizer before returning it, for both single values and string arrays. The localizer starts as
 * null and is only created by setLocale, so setLocale has to run before either resolve method is
 * called.
 */
package com.ibm.aurora.visCoach.LocalizableOutputExtensions;

import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.output.OutputManager;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.utils.ILocalizer;
import com.ibm.aurora.visCoach.core.visTemplate.IInfoParameterResolver;
import com.ibm.aurora.visCoach.utils.Localizer;

import java.util.ArrayList;

/** Simple extension of base output manager to localize all string outputs */
public class LocalizableOutputManager extends OutputManager
{
	@Override
	public String resolveOutputInfo(IInfoParameterResolver template, VisParentParameter resolvedVariationTree, String paramName)
			throws VisCoachException
	{
		// The superclass resolves the raw value first, and only its final string is localized.
		return _localizer.localize(super.resolveOutputInfo(template, resolvedVariationTree, paramName));
	}

	@Override
	public ArrayList<String> resolveOutputArrayInfo(
			IInfoParameterResolver template, VisParentParameter resolvedVariationTree, String paramName)
				throws VisCoachException
	{
		ArrayList<String> stringValues = super.resolveOutputArrayInfo(template, resolvedVariationTree, paramName);
		// A new list is filled rather than changing the superclass's list in place, and it keeps
		// the original order of the values.
		ArrayList<String> localizedStringValues = new ArrayList<String>();
		for(String value : stringValues) localizedStringValues.add(_localizer.localize(value));
		return localizedStringValues; 
	}
	
	/**
	 * Each call replaces the localizer with a new one, so later resolutions use the most recent
	 * locale.
	 */
	public void setLocale(String locale) { _localizer = new Localizer(locale); }
	
	//private fields
	private ILocalizer _localizer = null;
}
