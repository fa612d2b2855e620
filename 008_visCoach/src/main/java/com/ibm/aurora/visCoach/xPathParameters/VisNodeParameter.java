/*
 * Binds a rule-selected XML node into the input scope so nested parameters resolve against it.
 * resolvePossibleVariations asks the rule for all candidate nodes and returns one cloned scope per
 * node, each with the rule's input root rebound to that candidate. resolve then takes the node
 * bound in a chosen scope, stores it and computes the rule's score for that scope. getScope hands
 * children a cloned scope with the stored node under the same root name, and
 * validateMatchesAttributes compares a template tag against this parameter's settings.
 */
package com.ibm.aurora.visCoach.xPathParameters;

import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputScopeObject;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IMultiResolvableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IResolutionGroupMember;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScorableParameter;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathVisRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class VisNodeParameter extends VisParentParameter implements IScorableParameter, IScopeParameter, IMultiResolvableParameter {
	
	public static final String type = "node";

	public VisNodeParameter(String name,
			RulesManager<XPathVisRule> rulesManager,
			Map<String, String> attributes)
			throws VisCoachParameterCreationException {
		super(name);
		String ruleName = getAttribute("rule", attributes);
		if(null != ruleName)
		{
			_rule = rulesManager.getRule(ruleName);
			// Only the exact string "true" enables allRemaining; enumerateVariations stays on
			// unless it is exactly "false".
			_isMultiVariable = "true".equals(getAttribute("allRemaining", attributes));
			_enumerateAllPossibilities = !("false".equals(getAttribute("enumerateVariations", attributes)));
			
			String groupName = getAttribute("group", attributes);
			if(null != groupName)
				_resolutionGroupTag = groupName;
		}
		else
			throw new VisCoachParameterCreationException("rule attribute is missing", getName());
	}

	/**
	 * Copies the resolved node and score along with the settings, so a copy of a resolved
	 * parameter also reports resolved.
	 */
	public VisNodeParameter(VisNodeParameter parameter) throws VisCoachParameterCreationException{
		super(parameter);
		_node = parameter._node;
		_rule = parameter._rule;
		_score = parameter._score;
		_resolutionGroupTag = parameter._resolutionGroupTag;
		_isMultiVariable = parameter._isMultiVariable;
		_enumerateAllPossibilities = parameter._enumerateAllPossibilities;
	}
	
	public VisNodeParameter(VisNodeParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		super(parameter, shallow);
		_node = parameter._node;
		_rule = parameter._rule;
		_score = parameter._score;
		_resolutionGroupTag = parameter._resolutionGroupTag;
		_isMultiVariable = parameter._isMultiVariable;
		_enumerateAllPossibilities = parameter._enumerateAllPossibilities;
	}

	@Override
	public float getScore() {
		return _score;
	}
	
	@Override
	public String getScoreDescription() {
		return _rule.getDescription();
	}

	@Override
	public boolean isResolved() {
		// Resolution is tied to having a node, so resolving against a scope whose root input is
		// null leaves this unresolved.
		return (_node != null);
	}

	@Override
	public InputScopeObject getScope(InputScopeObject outerScope) {
		if(XMLInputScopeObject.class.isInstance(outerScope))
		{
			// Clones so the outer scope keeps its own binding; children see _node under the rule's
			// input root name.
			XMLInputScopeObject newScope = ((XMLInputScopeObject) outerScope).clone();
			newScope.setInput(_rule.getInputRootName(), _node);
			return newScope;
		}
		// Non-XML scopes are not handled and yield null.
		return null;
	}

	@Override
	public boolean allowsMultipleVariationsAtOnce() {
		return _isMultiVariable;
	}
	
	protected void setAllowsMultipleVariationsAtOnce(boolean allowsMultipleVariationsAtOnce) {
		_isMultiVariable = allowsMultipleVariationsAtOnce;
	}

	@Override
	public List<InputScopeObject> resolvePossibleVariations(InputScopeObject scopeList) {
		if(XMLInputScopeObject.class.isInstance(scopeList))
		{
			String inputRootName = _rule.getInputRootName();
			Node scope = ((XMLInputScopeObject) scopeList).getInput(inputRootName);
			List<InputScopeObject> possibleVariations = new ArrayList<InputScopeObject>();
			// Each candidate becomes its own scope; e.g. three matching nodes give three clones
			// differing only in the node bound to the root name, and no matches give an empty
			// list.
			List<Node> nodeOptions = _rule.resolveNodeListRuleExpression(scope);
			//translate node options to scopes and add it to the resolver
			for(Node node : nodeOptions)
			{
				XMLInputScopeObject possibleScope = ((XMLInputScopeObject) scopeList).clone();
				possibleScope.setInput(inputRootName, node);
				possibleVariations.add(possibleScope);
			}
			return possibleVariations;
		}
		return null;
	}

	@Override
	public void resolve(InputScopeObject scopeList) {
		if(XMLInputScopeObject.class.isInstance(scopeList))
		{
			//resolve value
			Node scope = ((XMLInputScopeObject) scopeList).getInput(_rule.getInputRootName());
			// Stores the node bound under the rule's root name; the score is then computed by the
			// rule from the whole scope object.
			this.resolveNode(scope);
			//resolve score
			_score = _rule.getScore(scopeList);
		}
	}
	
	protected void resolveNode(Node scope)
	{
		_node = scope;
	}

	@Override
	public String getResolutionGroupName() {
		return _resolutionGroupTag;
	}

	@Override
	public void setToResolutionGroup(
			IResolutionGroupMember resolutionGroupParameter) {
		// Adopts the other member's group name, so both report the same group.
		_resolutionGroupTag = resolutionGroupParameter.getResolutionGroupName();
	}
	
	public boolean allowsEnumerateAllPossiblities()
	{
		return _enumerateAllPossibilities;
	}
	
	@Override
	public boolean validateMatchesAttributes(Map<String, String> attributes)
	{
		//rule attribute
		String ruleName = getAttribute("rule", attributes);
		// Each attribute is checked only when present; absent ones match anything.
		if(null != ruleName && !_rule.getId().equals(ruleName))
			return false;
		
		//allRemaining attribute
		String allRemaining = getAttribute("allRemaining", attributes);
		if(null != allRemaining && _isMultiVariable != ("true".equals(allRemaining)))
			return false;
		
		//group attribute
		String groupName = getAttribute("group", attributes);
		if(null != groupName && !groupName.equals(_resolutionGroupTag))
			return false;
		
		String enumerateAllVariations = getAttribute("enumerateVariations", attributes);
		// Mismatch when the attribute says "false" while enumeration is on, or anything else while
		// it is off; e.g. "true" against a disabled parameter returns false.
		if(null != enumerateAllVariations && ("false".equals(enumerateAllVariations) == _enumerateAllPossibilities))
			return false;
		
		return super.validateMatchesAttributes(attributes);
	}

	/**
	 * Node chosen during resolve; null means unresolved.
	 */
	private Node _node = null;
	private float _score = 0;
	/**
	 * Set from allRemaining; reported by allowsMultipleVariationsAtOnce.
	 */
	private boolean _isMultiVariable = false;
	private String _resolutionGroupTag;
	protected final XPathVisRule _rule;
	private boolean _enumerateAllPossibilities = true;
}
