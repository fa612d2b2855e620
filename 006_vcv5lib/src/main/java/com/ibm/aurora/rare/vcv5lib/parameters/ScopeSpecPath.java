/*
 * A scope parameter that narrows an input scope to the object found at a path and exposes it
 * through getScope once resolved. The constructor defaults "path" to the parameter's name and
 * fetches the rule registered under "scopeSpecPath". resolve wraps the incoming scope in a
 * one-element list, applies the rule with this parameter's attributes and keeps the first result.
 * On a fresh instance, getScope returns null and isResolved returns false until resolve succeeds.
 */
package com.ibm.aurora.rare.vcv5lib.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.rule.IInputScopeObjectRule;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScopeSpecPath extends ParentParameter implements IScopeParameter, IResolvableParameter
{
	public static final String type = "scopeSpecPath";
	
	public ScopeSpecPath(String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException
	{
		super(name, attributes);
		// A missing "path" falls back to the name, so a parameter declared only by name still
		// gives the rule a path.
		if(getAttributes().containsKey("path") == false)
		{
			setAttribute("path", this.getName());
		}
		_rule = rulesLibrary.getInputScopeObjectRule(ScopeSpecPath.type);
	}
	
	/**
	 * Copy Constructors
	 */
	public ScopeSpecPath(ScopeSpecPath parameter) throws ParameterCreationException
	{
		super(parameter);
		this._isResolved = parameter._isResolved;
		// Copies share the resolved scope object and the rule by reference rather than resolving
		// again.
		_scope = parameter._scope;
		_rule = parameter._rule;
	}
	/**
	 * Copy Constructor
	 */
	public ScopeSpecPath(ScopeSpecPath parameter, boolean shallow) throws ParameterCreationException
	{
		super(parameter, shallow);
		this._isResolved = parameter._isResolved;
		_scope = parameter._scope;
		_rule = parameter._rule;
	}

	@Override
	protected Parameter copyImpl() throws ParameterCreationException
	{
		ScopeSpecPath copy = new ScopeSpecPath(this);
		return copy;
	}
	
	@Override
	protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException
	{
		ScopeSpecPath copy = new ScopeSpecPath(this,shallow);
		return copy;
	}

	@Override
	public void resolve(IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException
	{
		if(_rule != null)
		{
			List<InputScopeObject> inputs = new ArrayList<InputScopeObject>();
			inputs.add(scopeList);
			try
			{
				List<?> outputs = (List<?>)_rule.apply(inputs, getAttributes(), handle);
				// The rule returns a list; only its first element becomes the scope, and the cast
				// requires it to be an InputScopeObject.
				_scope = (InputScopeObject)outputs.get(0);
			} catch (RAREException e)
			{
				// Rule failures surface as a ParameterResolutionException naming this parameter,
				// and _isResolved and _scope keep their earlier values.
				throw new ParameterResolutionException(this.getName(),e);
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
	public InputScopeObject getScope()
	{
		return _scope;
	}

	/**
	 * The rule implements most of the logic to retrieve the node specified by the path
	 */
	private boolean _isResolved = false;
	private InputScopeObject _scope;
	private IInputScopeObjectRule _rule;

}
