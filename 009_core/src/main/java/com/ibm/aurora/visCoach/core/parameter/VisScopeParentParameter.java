package com.ibm.aurora.visCoach.core.parameter;

import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScopeParameter;

/**
 * VisScopeParentParameter is the base representation of a scope tag element within the parameter tree.
 * 
 *
 */
public class VisScopeParentParameter extends VisParentParameter implements IScopeParameter {
	public VisScopeParentParameter(String name) 
	{
		super(name);
	}
	
	/**
	 * VisScopeParentParameter deep copy constructor
	 * @param parameter
	 * @throws VisCoachParameterCreationException 
	 */
	public VisScopeParentParameter(VisParentParameter parameter) throws VisCoachParameterCreationException
	{
		// Built from a plain parent, the copy starts unresolved with a null scope.
		super(parameter);
	}
	
	/**
	 * VisScopeParentParameter deep copy constructor
	 * @param parameter
	 * @throws VisCoachParameterCreationException 
	 */
	public VisScopeParentParameter(VisScopeParentParameter parameter) throws VisCoachParameterCreationException
	{
		// The more specific overload is chosen only when the argument's static type is
		// VisScopeParentParameter. Otherwise the scope and resolved state are not carried over.
		this((VisParentParameter) parameter);
		
		// The scope object is shared with the source, not copied.
		_scope = parameter._scope;
		_isResolved = parameter._isResolved;
	}
	
	/**
	 * VisScopeParentParameter shallow copy constructor
	 * @param parameter
	 * @param shallow whether to do a shallow (parameter tree doesn't copy children) or deep copy (parameter tree is copied) 
	 * @throws VisCoachParameterCreationException 
	 */
	public VisScopeParentParameter(VisParentParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		super(parameter, shallow);
	}
	
	/**
	 * VisScopeParentParameter shallow copy constructor
	 * @param parameter
	 * @param shallow whether to do a shallow (parameter tree doesn't copy children) or deep copy (parameter tree is copied) 
	 * @throws VisCoachParameterCreationException 
	 */
	public VisScopeParentParameter(VisScopeParentParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		this((VisParentParameter) parameter, shallow);
		
		_scope = parameter._scope;
		_isResolved = parameter._isResolved;
	}
		
	/**
	 * 
	 * @param scope - the scope seed to be used as the basis for all inputScopeMixers created by the tree
	 */
	public void resolve(InputScopeObject scope) {
		// Nothing in this class clears the resolved flag once it is set.
		_scope = scope;
		_isResolved = true;
	}
	
	public boolean isResolved() {
		return _isResolved;
	}
	
	/**
	 * Returns null until resolve has been called.
	 */
	public InputScopeObject getScope(InputScopeObject outerScope) {
		// The outer scope is ignored; the scope set by resolve is returned.
		return _scope;
	}
	
	private boolean _isResolved = false;
	private InputScopeObject _scope;
	
}
