package com.ibm.aurora.visCoach.core.parameter.interfaces;

import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterResolutionException;

/**
 * Interface for a VisParameter that can be resolved into a set set of parameter values/bindings with default values defined.
 * e.g. setting an "X axis range" parameter to resolve as grabbing the max and min value of the passed in X scope variable.
 */
public interface IResolvableParameter{

    /**
     * Resolves the bindings needed to compute the parameter based on the passed in parameter, using the context of the scopeObjectToResolveAgainst.
     * Upon Completion, should not have any unbound defaults.
     *
     * @param scopeObjectToResolveAgainst The scope of property values to use to resolve against
     */
    void resolve(InputScopeObject scopeObjectToResolveAgainst) throws VisCoachParameterResolutionException;

    /**
     * Returns true if it has been successfully resolved yet (call to resolve has succeeded)
     *
     * @return True if it has successfully been resolved, false otherwise
     */
    boolean isResolved();

}
