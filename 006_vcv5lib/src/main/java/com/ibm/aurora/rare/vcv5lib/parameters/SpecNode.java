/*
 * Declares a string parameter whose value comes from the "specNode" rule in the given rules
 * library. Its nodeName attribute defaults to the parameter's own name, and copyImpl uses the copy
 * constructor so copies keep the same rule and attributes.
 */
package com.ibm.aurora.rare.vcv5lib.parameters;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.smdrules.parameters.ValueRuleResolvableParameter;

import java.util.Map;

public class SpecNode extends ValueRuleResolvableParameter
{
	public static final String type = "specNode";
	
	public SpecNode(String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException
	{
		super(name,rulesLibrary.getStringRule(type),attributes);
		if(getAttributes().containsKey("nodeName") == false)
		{
			setAttribute("nodeName", this.getName());
		}
	}
	
	/**
	 * Copy Constructor
	 */
	public SpecNode(SpecNode parameter)
	{
		super(parameter);
	}

	@Override
	protected Parameter copyImpl() throws ParameterCreationException
	{
		SpecNode copy = new SpecNode(this);
		return copy;
	}
}
