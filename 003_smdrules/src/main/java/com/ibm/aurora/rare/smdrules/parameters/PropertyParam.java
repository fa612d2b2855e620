package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.util.Map;

/**
 * Wraps the string rule that the rules library holds under "property" as a parameter, passing it
 * with the name and attributes to ValueRuleResolvableParameter.
 */
public class PropertyParam extends ValueRuleResolvableParameter {

	public PropertyParam (String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException {
		super (name, rulesLibrary.getStringRule ("property"), attributes);
	}
	
	public PropertyParam (PropertyParam parameter) {
		super (parameter);
	}

	/**
	 * Copies are made through the copy constructor, so any new state must be copied there as well.
	 */
	@Override
	protected Parameter copyImpl () throws ParameterCreationException {
		PropertyParam copy = new PropertyParam (this);
		return copy;
	}

	public static final String TYPE = "property";
}
