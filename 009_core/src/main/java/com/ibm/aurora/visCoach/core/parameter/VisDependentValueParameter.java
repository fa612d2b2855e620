/*
 * Value parameter that depends on other parameters named in a comma-separated "parameters"
 * attribute. Construction parses that attribute and requires it to be present. The matching
 * VisParameter objects are supplied later through setDependentParameters, so _dependentParameters
 * stays null until that call. validateMatchesAttributes compares a proposed attribute set with the
 * stored names before running the inherited checks.
 */
package com.ibm.aurora.visCoach.core.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class VisDependentValueParameter extends VisValueParameter {
	
	public VisDependentValueParameter(String name, Map<String, String> attributes) throws VisCoachParameterCreationException 
	{
		super(name);
		
		// A null map and a missing key both return null here, and either one makes construction
		// fail instead of producing an empty dependency list.
		String parameterNames = getAttribute("parameters", attributes);
		
		if (parameterNames != null)
		{
			_dependentParametersNames = getDependentParametersList(parameterNames);
		}
		else
		{
			throw new VisCoachParameterCreationException("parameters attribute is missing", getName());
		}	
	}
	
	public VisDependentValueParameter(VisDependentValueParameter parameter)
	{
		super(parameter);
		
		// The copy shares the source's list objects; only a later setDependentParameters call on
		// one of them separates the two.
		_dependentParametersNames = parameter._dependentParametersNames;
		_dependentParameters = parameter._dependentParameters;
	}
	
	public List<String> getDependentParametersNames()
	{
		return _dependentParametersNames;
	}
	
	public void setDependentParameters(List<VisParameter> dependentParameters)
	{
		_dependentParameters = dependentParameters;
	}
	
	/**
	 * VisDependentValueParameter impl of validateMatchesAttributes looks to validate the parameters attribute, using
	 * a list approach.
	 */
	public boolean validateMatchesAttributes(Map<String, String> attributes)
	{
		String parameterNames = getAttribute("parameters", attributes);
		
		// When the proposed set has no "parameters" attribute, the name check is skipped and only
		// the inherited check decides.
		if (parameterNames != null)
		{
			List<String> proposedDependentList = getDependentParametersList(parameterNames);
			
			// Order matters as well as count: stored [a, b] does not match a proposed "b,a".
			if (proposedDependentList.size() != _dependentParametersNames.size()) 
			{
				return false;
			}
			
			for (int i = 0; i < proposedDependentList.size(); i++)
			{
				if (!proposedDependentList.get(i).equals(_dependentParametersNames.get(i)))
					return false;
			}	
		}
		
		return super.validateMatchesAttributes(attributes);
	}
	
	private List<String> getDependentParametersList(String parameterNames)
	{
		// Break out the parameters attr from comma delimited string form into individual names
		ArrayList<String> dependentParameterNames = new ArrayList<String>();
		
		if (parameterNames != null)
		{
			// StringTokenizer drops empty tokens and does not trim spaces: "a,,b" gives [a, b],
			// while "a, b" gives [a, " b"].
			StringTokenizer dataTokenizer = new StringTokenizer(parameterNames, ",", false);
			while (dataTokenizer.hasMoreElements())
			{
				dependentParameterNames.add(dataTokenizer.nextToken());		
			}
		}
		
		return dependentParameterNames;
	}
	
	private final List<String> _dependentParametersNames;
	
	protected List<VisParameter> _dependentParameters = null;
}
