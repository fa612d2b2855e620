package com.ibm.aurora.rare.core.parameter.interfaces;

import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

public interface IScopeParameter extends IResolvableParameter
{
    /**
     * Gets the surrounding scope of this parameter if any
     * 
     * @return the surrounding scope
     * @throws ParameterResolutionException if scope could not be found
     */
    public InputScopeObject getScope() throws ParameterResolutionException;
}
