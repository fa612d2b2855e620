/*
 * A parameter whose truth value is either fixed when it is built from a "value" attribute or
 * computed later by resolve through the rule that shares the parameter's name. In the fixed case
 * there is no rule, the parameter counts as resolved from the start, and resolve changes nothing.
 * In the rule case, resolve passes the scope as a one-element input list. A boolean rule's answer
 * becomes the validity directly, while any other rule counts as valid only when it returns a
 * non-null result.
 */
package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.core.rule.IRule;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Condition extends Parameter implements IConditionalParameter {

	public Condition (String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException {
		super (name, attributes);
		String valueString = getAttribute ("value", getAttributes());
		if (valueString != null) {
			_rule = null;
			// Only the exact, case-sensitive text "true" gives true; "True" or "yes" gives false.
			_isValid = valueString.equals("true");
			_isResolved = true;
		} else {
			// The rule is found by the parameter's own name rather than by an attribute, so a
			// missing entry fails creation.
			_rule = rulesLibrary.get(name);
			if (_rule == null) {
				throw new ParameterCreationException ("condition does not match an existing rule", getName ());
			}
		}
	}
	
	/**
	 * The copy shares the same rule object and keeps the current result, so a copy made after
	 * resolve is already resolved.
	 */
	public Condition (Condition parameter) {
		super (parameter);
		_rule = parameter._rule;
		_isValid = parameter._isValid;
		_isResolved = parameter._isResolved;
	}

	@Override
	protected Parameter copyImpl () throws ParameterCreationException {
		Condition copy = new Condition (this);
		return copy;
	}


	@Override
	public boolean isValid() {
		return _isValid;
	}

	
	@Override
	public boolean isResolved() {
		return _isResolved;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void resolve (IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException
	{
		if(_rule!=null){
			List<InputScopeObject> inputs = new ArrayList<InputScopeObject>();
			inputs.add(scopeList);
			try {
				if (IBooleanRule.class.isInstance(_rule)) {
					_isValid = ((IBooleanRule)_rule).apply(inputs,this.getAttributes(), handle);
				} else {
					// Set to false first, so a RuleException swallowed below leaves the condition
					// invalid but still marked resolved.
					_isValid = false;
					try {
						_isValid = _rule.apply(inputs,this.getAttributes(), handle) != null;
					} catch (RuleException re){
						// do nothing
					}
				}
			} catch (RAREException e){
				throw new ParameterResolutionException(getName(), e);
			}
			_isResolved = true;
		}
	}
	
	@Override
	public boolean validateMatchesAttributes (Map<String, String> attributes) {
		String value = getAttribute ("value", attributes);
		// A "value" that disagrees with the current validity rejects the match; for example,
		// "false" against a resolved-true condition returns false, and without a "value" the
		// parent check decides.
		if (value != null && ("true".equals(value)) != _isValid)
			return false;
		return super.validateMatchesAttributes (attributes);     
	}

	public IRule<?> getRules() {
		return _rule;	
	}
		
	public static final String TYPE = "condition";
	private boolean _isValid;
	private boolean _isResolved = false;
	private final IRule<?> _rule;

}
