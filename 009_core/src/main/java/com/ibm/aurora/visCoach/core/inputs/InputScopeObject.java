package com.ibm.aurora.visCoach.core.inputs;

/**
 * InputScopeObject represents a single layer of the input querying structure.  Scopes are organized hierarchically, and used to determine
 * the currently set of relevant inputs matching a query during variable resolution.
 * 
 *
 */
public class InputScopeObject implements Cloneable {
	final InputManager inputManager;
	
	
	public InputScopeObject(InputManager inputManager) {
		this.inputManager = inputManager;
	}
	
	public InputScopeObject(InputScopeObject inputScopeObject) {
		this.inputManager = inputScopeObject.inputManager;
	}
	public InputManager getInputManager(){
		return inputManager;
	}
	
	public InputScopeObject clone() {
		return new InputScopeObject(this);
	}
}
