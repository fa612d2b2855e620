/*
 * Conditional parameter whose validity is either a static flag from the "value" attribute or the
 * result of a boolean rule evaluated against the XML scope at resolve time. Without a rule,
 * validity stays at its preset, which is true when no value attribute is given.
 */
package com.ibm.aurora.visCoach.xPathParameters;

import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputScopeObject;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathVisRule;

import java.util.Map;

import org.w3c.dom.Node;

public class VisOptionParameter extends VisParentParameter implements
		IConditionalParameter {
	
	public static final String type = "option";
	
	public VisOptionParameter(String name,
			RulesManager<XPathVisRule> rulesManager,
			Map<String, String> attributes)
			throws VisCoachParameterCreationException {
		super(name);
		String presetValue = getAttribute("value", attributes);
		if(null != presetValue)
			_valid = "true".equals(presetValue);
		String ruleName = getAttribute("rule", attributes);
		if(null != ruleName)
			_rule = rulesManager.getRule(ruleName);
		else
			_rule = null;
	}

	public VisOptionParameter(VisOptionParameter parameter) throws VisCoachParameterCreationException {
		super(parameter);
		_valid = parameter._valid;
		_rule = parameter._rule;
		_resolved = parameter._resolved;
	}
	
	public VisOptionParameter(VisOptionParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		super(parameter, shallow);
		_valid = parameter._valid;
		_rule = parameter._rule;
		_resolved = parameter._resolved;
	}

	@Override
	public boolean isValid() {
		return _valid;
	}

	@Override
	public void resolve(InputScopeObject scopeList) {
		// Non-XML scopes and options without a rule skip evaluation but still count as resolved
		// below.
		if(null != _rule && XMLInputScopeObject.class.isInstance(scopeList))
		{
			Node scope = ((XMLInputScopeObject) scopeList).getInput(_rule.getInputRootName());
			resolveNode(scope);
		}
		// Set unconditionally, so isResolved turns true after any resolve call, whatever the scope
		// type.
		_resolved = true;
	}
	
	protected void resolveNode(Node scope)
	{
		if(null != _rule) //only resolve if there is a rule, if not, use default static value for validity check
			_valid = _rule.resolveBooleanRuleExpression(scope);
	}

	@Override
	public boolean isResolved() {
		return _resolved;
	}
	
	@Override
	public boolean validateMatchesAttributes(Map<String, String> attributes)
	{
		//rule attribute
		String ruleName = getAttribute("rule", attributes);
		// An option without a rule fails any tag that names a rule; the null check avoids
		// dereferencing _rule.
		if(null != ruleName && (null == _rule || !_rule.getId().equals(ruleName)))
			return false;
		return super.validateMatchesAttributes(attributes);
	}

	/**
	 * Defaults to true so an option with neither value nor rule is valid.
	 */
	private boolean _valid = true;
	private boolean _resolved = false;
	protected final XPathVisRule _rule;

}
