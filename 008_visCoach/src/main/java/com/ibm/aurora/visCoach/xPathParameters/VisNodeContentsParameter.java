/*
 * Parameter whose value is a DOM node its rule selects from a scope node, rendered as XML text.
 * resolveNode stores the node, and valueToString serializes it after calling generateValue.
 */
package com.ibm.aurora.visCoach.xPathParameters;

import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathVisRule;

import java.util.Map;

import org.w3c.dom.Node;

public class VisNodeContentsParameter extends VisXPathValueParameter {
	
	public static final String type = "nodecontents";
	
	public VisNodeContentsParameter(String name,
			RulesManager<XPathVisRule> rulesManager,
			Map<String, String> attributes)
			throws VisCoachParameterCreationException {
		super(name, rulesManager, attributes, true);
	}
	
	public VisNodeContentsParameter(VisNodeContentsParameter parameter) {
		super(parameter);
		// Copies only the reference, so the copy and the source share one DOM node.
		_value = parameter._value;
	}

	private Node _value;

	@Override
	protected void resolveNode(Node scope) {
		// Overwrites the previous node on each resolution.
		_value = _rule.resolveNodeRuleExpression(scope);
	}

	@Override
	public String valueToString() {
		generateValue();
		// An unresolved node yields an empty string rather than null.
		if(null != _value)
			return xmlHelper.nodeToString(_value);
		return "";
	}

}
