package com.ibm.aurora.visCoach.core.inputs;

/**
 * InputManager manages the definitions of all input structures and individual inputs
 * 
 *
 */
public class InputManager {
	
	public InputScopeObject getRootScope() {
		return _inputsScope;
	}
	protected InputScopeObject _inputsScope = null;
		
}
