package com.ibm.aurora.rare.core.parameter.interfaces;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

public interface IResolvableParameter
{
    /**
     * Performs resolution of this parameter context, resolving all unresolved child
     * parameters and updating its parent parameters with the resolved result
     * 
     * @param variationHandle
     *            the variation being processed
     * @param whereBinder
     *            the immediate parent where binder to use for resolution
     * @throws ParameterResolutionException
     */
    void resolve(IVariationsInitializationHandle variationHandle, InputScopeObject whereBinder)
        throws ParameterResolutionException;

    /**
     * Checks the resolution status of this parameter
     * 
     * @return true if the parameter has been resolved
     */
    boolean isResolved();
}
