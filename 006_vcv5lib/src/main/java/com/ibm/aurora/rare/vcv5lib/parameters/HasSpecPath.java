/*
 * A conditional parameter that is valid when the "scopeSpecPath" rule succeeds in resolving its
 * path against the given scope. The constructor defaults the path attribute to the parameter name
 * and looks up the rule. resolve then runs the rule once, recording success in _valid and
 * completion in _isResolved, which isValid and isResolved report. Copies carry both flags and the
 * rule over.
 */
package com.ibm.aurora.rare.vcv5lib.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.ConditionalParentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.rule.IInputScopeObjectRule;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HasSpecPath extends ConditionalParentParameter
{
	public static final String type = "hasSpecPath";
	
	public HasSpecPath(String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException
	{
		super(name, attributes);
		// With no "path" attribute, the parameter's own name serves as the path, so a parameter
		// named "a/b" tests path "a/b".
		if(getAttributes().containsKey("path") == false)
		{
			setAttribute("path", this.getName());
		}
		// Uses the rule registered for ScopeSpecPath, so both parameters interpret "path" the same
		// way.
		_rule = rulesLibrary.getInputScopeObjectRule(ScopeSpecPath.type);
	}
	
	/**
	 * Copy Constructors
	 */
	public HasSpecPath(HasSpecPath parameter) throws ParameterCreationException
	{
		super(parameter);
		this._isResolved = parameter._isResolved;
		_valid = parameter._valid;
		_rule = parameter._rule;
	}
	/**
	 * Copy Constructor
	 */
	public HasSpecPath(HasSpecPath parameter, boolean shallow) throws ParameterCreationException
	{
		super(parameter, shallow);
		this._isResolved = parameter._isResolved;
		_valid = parameter._valid;
		_rule = parameter._rule;
	}

	@Override
	protected Parameter copyImpl() throws ParameterCreationException
	{
		HasSpecPath copy = new HasSpecPath(this);
		return copy;
	}
	
	@Override
	protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException
	{
		HasSpecPath copy = new HasSpecPath(this,shallow);
		return copy;
	}

	@Override
	public void resolve(IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException
	{
		// Starts as valid, and only a RAREException from the rule turns it false; with no rule the
		// parameter stays valid but unresolved.
		_valid = true;
		if(_rule != null)
		{
			List<InputScopeObject> inputs = new ArrayList<InputScopeObject>();
			inputs.add(scopeList);
			try
			{
				List<?> outputs = (List<?>)_rule.apply(inputs, getAttributes(), handle);
				// Reading the first output is the whole test; the scope the rule finds is not
				// kept.
				outputs.get(0);
			} catch (RAREException e)
			{
				_valid = false;
			}
			_isResolved = true;
		}
	}

	@Override
	public boolean isResolved()
	{
		return _isResolved;
	}

	@Override
	public boolean isValid() throws ParameterResolutionException
	{
		return _valid;
	}


	/**
	 * The rule implements most of the logic to retrieve the node specified by the path
	 */
	private boolean _isResolved = false;
	private boolean _valid;
	private IInputScopeObjectRule _rule;

}
