package com.ibm.aurora.visCoach.core.parameter.interfaces;

import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;

/**
 * Interface for a parameter that contains a scope object rather than a binding.
 * Useful for dimensions defining parameters
 *
 */
public interface IScopeParameter extends IResolvableParameter{

    /**
     * Returns the scope object it is defining.
     *
     * @param scopeObjectToResolveAgainst The scope to resolve any attributes of the scope object against
     * @return The scope object it is defining
     */
    InputScopeObject getScope(InputScopeObject scopeObjectToResolveAgainst);

}
