/*
 * Base for value parameters computed by an XPath rule, splitting resolution into two steps.
 * resolve only records which XML node the rule should read and marks the parameter resolved; the
 * value itself is computed later, once, when a subclass calls generateValue, which passes the
 * recorded node to the subclass's resolveNode. Subclasses therefore call generateValue before
 * reading their value, and resolve has to come before that first call.
 */
package com.ibm.aurora.visCoach.xPathParameters;

import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputScopeObject;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.parameter.VisValueParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathVisRule;

import java.util.Map;

import org.w3c.dom.Node;

public abstract class VisXPathValueParameter extends VisValueParameter
		implements IResolvableParameter {

	public VisXPathValueParameter(String name, RulesManager<XPathVisRule> rulesManager,
			Map<String, String> attributes, boolean ruleRequired) throws VisCoachParameterCreationException {
		super(name);
		String ruleName = getAttribute("rule", attributes);
		if(null != ruleName)
			_rule = rulesManager.getRule(ruleName);
		else
		{
			_rule = null;
			//rule is required
			if(ruleRequired)
				throw new VisCoachParameterCreationException("rule attribute is missing" , getName());
		}
	}
	
	public VisXPathValueParameter(VisXPathValueParameter parameter) {
		super(parameter);
		_rule = parameter._rule;
		_resolved = parameter._resolved;
		// Copying _valueResolved means a copy of an evaluated parameter keeps its value and never
		// re-evaluates.
		_valueResolved = parameter._valueResolved;
		_scopedNode = parameter._scopedNode;
	}

	@Override
	public final void resolve(InputScopeObject scopeList) {
		if(XMLInputScopeObject.class.isInstance(scopeList))
		{
			// Without a rule _scopedNode stays null, but the parameter is still marked resolved.
			if(null != _rule)
				_scopedNode = ((XMLInputScopeObject) scopeList).getInput(_rule.getInputRootName());
			setResolved();
		}
	}
	
	/*
	 * Calculate the parameter's value, if not already done
	 */
	protected void generateValue()
	{
		// If called before resolve, resolveNode receives a null node and the flag then blocks any
		// later evaluation.
		if(!_valueResolved)
		{
			resolveNode(_scopedNode);
			_valueResolved = true;
		}
	}
	
	protected abstract void resolveNode(Node scope);
	
	protected boolean _resolved = false;

	@Override
	public boolean isResolved() {
		return _resolved;
	}

	private boolean _valueResolved = false;
	
	private void setResolved()
	{
		//resolution is deferred until the value is requested
		_resolved  = true;
	}
	
	@Override
	public boolean validateMatchesAttributes(Map<String, String> attributes)
	{
		//rule attribute
		String ruleName = getAttribute("rule", attributes);
		if(null != ruleName && (null == _rule || !_rule.getId().equals(ruleName)))
			return false;
		return super.validateMatchesAttributes(attributes);
	}
	
	private Node _scopedNode = null; //this needs to be set by resolve if there's a rule, resolveNode() expects to get it
	protected final XPathVisRule _rule;

}
