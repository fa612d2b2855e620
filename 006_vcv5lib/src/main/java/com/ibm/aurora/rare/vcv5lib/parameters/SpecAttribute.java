/*
 * A value parameter whose string rule is looked up in the rules library under the parameter's own
 * name, so each spec attribute name selects its own rule. Resolution is inherited from
 * ValueRuleResolvableParameter, and copyImpl copies through the copy constructor.
 */
package com.ibm.aurora.rare.vcv5lib.parameters;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.smdrules.parameters.ValueRuleResolvableParameter;

import java.util.Map;

public class SpecAttribute extends ValueRuleResolvableParameter 
{
	public static final String type = "specAttribute";
	
	public SpecAttribute(String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException
	{
		super(name,rulesLibrary.getStringRule(name),attributes);
	}
	
	/**
	 * Copy Constructor
	 */
	public SpecAttribute(SpecAttribute parameter)
	{
		super(parameter);
	}

	@Override
	protected Parameter copyImpl() throws ParameterCreationException
	{
		SpecAttribute copy = new SpecAttribute(this);
		return copy;
	}
}
