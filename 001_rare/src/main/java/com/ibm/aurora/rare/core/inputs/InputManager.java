package com.ibm.aurora.rare.core.inputs;

import com.ibm.aurora.rare.IInputManager;

/**
 * Base class for RARE's input manager
 * 
 * 
 */
public class InputManager implements IInputManager {
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.aurora.rare.IInputManager#getRootScope()
     */
    @Override
    public InputScopeObject getRootScope() {
        return mInputsScope;
    }

    /**
     * Set the root scope
     * 
     * @param inputsScope
     *            Root scope for the input manager
     */
    protected void setRootScope(InputScopeObject inputsScope) {
        mInputsScope = inputsScope;
    }

    private InputScopeObject mInputsScope = null;
}
