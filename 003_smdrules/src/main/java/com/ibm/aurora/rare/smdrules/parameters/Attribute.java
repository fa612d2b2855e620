/*
 * Wraps the string rule that the rules library holds under "attribute" as a parameter, handing it
 * with the name and attributes to ValueRuleResolvableParameter.
 */
package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.util.Map;

public class Attribute extends ValueRuleResolvableParameter {

	public Attribute (String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException {
		super (name, rulesLibrary.getStringRule ("attribute"), attributes);
	}
	
	public Attribute (Attribute parameter) {
		super (parameter);
	}

	/**
	 * Copies go through the copy constructor, so any field added here must also be carried over
	 * there.
	 */
	@Override
	protected Parameter copyImpl () throws ParameterCreationException {
		Attribute copy = new Attribute (this);
		return copy;
	}

	public static final String TYPE = "attribute";
}
