/*
 * A value parameter that always uses the string rule registered under "v5palette", whatever its
 * name. Resolution is inherited from ValueRuleResolvableParameter, and copyImpl returns a new
 * instance built by the copy constructor.
 */
package com.ibm.aurora.rare.vcv5lib.parameters;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.smdrules.parameters.ValueRuleResolvableParameter;

import java.util.Map;

public class V5Palette extends ValueRuleResolvableParameter
{
	public static final String type = "v5palette";
	
	public V5Palette(String name,RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException
	{
		super(name,rulesLibrary.getStringRule(type),attributes);
	}
	
	public V5Palette(V5Palette parameter)
	{
		super(parameter);
	}

	@Override
	protected Parameter copyImpl() throws ParameterCreationException
	{
		V5Palette copy = new V5Palette(this);
		return copy;
	}
}
