/*
 * String parameter whose value is either a fixed "value" attribute or the string its rule yields
 * for a scope node. Creation fails unless at least one of the two attributes is present.
 */
package com.ibm.aurora.visCoach.xPathParameters;

import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathVisRule;

import java.util.Map;

import org.w3c.dom.Node;

public class VisStringParameter extends VisXPathValueParameter {
	
	public static final String type = "string";
	
	public VisStringParameter(String name,
			RulesManager<XPathVisRule> rulesManager,
			Map<String, String> attributes)
			throws VisCoachParameterCreationException {
		super(name, rulesManager, attributes, false);
		// When both attributes are given, the preset value is stored and the rule attribute is not
		// checked.
		String presetValue = getAttribute("value", attributes);
		if(null != presetValue)
			_value = presetValue;
		else
		{
			//rule is required
			String ruleName = getAttribute("rule", attributes);
			if(null == ruleName)
				throw new VisCoachParameterCreationException("rule and value attributes are missing, at least one of the two is required", getName());
		}
	}

	public VisStringParameter(VisStringParameter parameter) {
		super(parameter);
		_value = parameter._value;
	}

	private String _value;

	@Override
	public String valueToString() {
		generateValue();
		return _value;
	}

	@Override
	protected void resolveNode(Node scope) {
		// With no rule, the preset value is kept; when a rule is set, it overwrites even a preset
		// value.
		if(null != _rule)
			_value = _rule.resolveStringRuleExpression(scope);
	}

	@Override
	public String toString() {
		// Unlike valueToString, this skips generateValue. It returns null when there is no preset
		// and nothing has been resolved.
		return _value;
	}

}
