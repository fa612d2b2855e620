/*
 * Makes a scope parent parameter of its own concrete type, so that both copyImpl hooks return
 * subtemplate parameters built by copy constructors that leave the copying itself to the
 * superclass.
 */
package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;

public class SubTemplateParameter extends ScopeParentParameter {
	
	/**
	 * Creates a subtemplate parameter
	 * 
	 * @param name of the parameter
	 */
	public SubTemplateParameter(String name) {
		super(name);
	}

	public SubTemplateParameter(SubTemplateParameter fromParam) throws ParameterCreationException {
	    super(fromParam);
	}
	
    public SubTemplateParameter(SubTemplateParameter fromParam, boolean shallow) throws ParameterCreationException {
        super(fromParam, shallow);
    }

    @Override
    protected Parameter copyImpl() throws ParameterCreationException {
        // Using this class's copy constructor keeps the copy's runtime type as
        // SubTemplateParameter.
        SubTemplateParameter newParam = new SubTemplateParameter(this);
        return newParam;
    }

    @Override
    protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException {
        // The shallow flag reaches the superclass constructor unchanged, so its meaning is set
        // there.
        SubTemplateParameter newParam = new SubTemplateParameter(this, shallow);
        return newParam;
    }
}
