/*
 * Scoring parameter that asks its required rule for a score over the whole XML input scope,
 * passing an explicit weight when the template gives one. resolve stores the score and marks it
 * resolved; getScore returns 0 until then.
 */
package com.ibm.aurora.visCoach.xPathParameters;

import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputScopeObject;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScorableParameter;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathVisRule;

import java.util.Map;

public class VisScoreParameter extends VisParameter implements
		IScorableParameter {
	
	public static final String type = "score";
	
	public VisScoreParameter(String name,
			RulesManager<XPathVisRule> rulesManager,
			Map<String, String> attributes)
			throws VisCoachParameterCreationException {
		super(name);
		String ruleName = getAttribute("rule", attributes);
		if(null != ruleName)
		{
			_rule = rulesManager.getRule(ruleName);
			String weight = getAttribute("weight", attributes);
			if(null != weight)
			{
				_hasWeight = true;
				// Non-numeric weight text throws NumberFormatException from the constructor.
				_weight = Float.parseFloat(weight);
			}
		}
		else
			//rule is required for score parameters
			throw new VisCoachParameterCreationException("rule attribute is missing", getName());
	}

	private float _score = 0;
	private float _weight = 0;
	/**
	 * Distinguishes no weight attribute from an explicit weight of 0, which _weight alone cannot.
	 */
	private boolean _hasWeight = false;
	public VisScoreParameter(VisScoreParameter parameter) {
		super(parameter);
		_score = parameter._score;
		_rule = parameter._rule;
		_resolved = parameter._resolved;
		_weight = parameter._weight;
		_hasWeight = parameter._hasWeight;
	}

	@Override
	public float getScore() {
		return _score;
	}

	@Override
	public String getScoreDescription() {
		return _rule.getDescription();
	}

	private boolean _resolved = false;
	
	@Override
	public void resolve(InputScopeObject scopeList) {
		// Only XML scopes are scored; any other scope leaves the score and resolved flag
		// unchanged.
		if(XMLInputScopeObject.class.isInstance(scopeList))
		{
			if(_hasWeight)
				_score = _rule.getScore(scopeList, _weight);
			else
				_score = _rule.getScore(scopeList);
			_resolved = true;
		}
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
		if(null != ruleName && !_rule.getId().equals(ruleName))
			return false;
		
		//weight attribute
		String weight = getAttribute("weight", attributes);
		// Weights are compared as exact floats, so "0.50" matches 0.5, and a tag with weight 0
		// also matches a parameter given no weight, since _weight defaults to 0.
		if(null != weight && Float.parseFloat(weight) != _weight)
			return false;
		return super.validateMatchesAttributes(attributes);
	}

	protected final XPathVisRule _rule;

}
