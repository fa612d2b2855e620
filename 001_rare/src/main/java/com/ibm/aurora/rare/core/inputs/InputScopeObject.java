package com.ibm.aurora.rare.core.inputs;

import com.ibm.aurora.rare.IInputManager;

/**
 * Object containing an input scope for use with an input Manager
 */
public abstract class InputScopeObject implements Cloneable {
    /**
     * Instantiate an input scope object with its input manager
     * 
     * @param inputManager
     *            The manager controlling the scope
     */
    public InputScopeObject(IInputManager inputManager) {
        this.inputManager = inputManager;
    }

    /**
     * Instantiate an input scope object with an existing scope object
     * 
     * @param inputScopeObject
     *            The scope object whose input manager is reused
     */
    public InputScopeObject(InputScopeObject inputScopeObject) {
        this.inputManager = inputScopeObject.inputManager;
    }

    /**
     * Get the input manager
     * 
     * @return Input manager pointer
     */
    public IInputManager getInputManager() {
        return inputManager;
    }

    @Override
    public abstract InputScopeObject clone() throws CloneNotSupportedException;

    private final IInputManager inputManager;
}
