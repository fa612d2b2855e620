package com.ibm.aurora.visCoach.core.parameter.interfaces;

import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;

import java.util.List;

/**
 * Interface that defines a parameter that can define multiple possible bindings given a VisCoachInputScopeObject as context.
 * This lets one scope property map onto many properties easily, for instance "All X,Y pairs" or "All subsets of 2 of 5 variables"
 */
public interface IMultiResolvableParameter extends IResolvableParameter, IResolutionGroupMember{

    /// Returns true if this class allows for the possibility of multiple parameter defaults. False otherwise.
    boolean allowsMultipleVariationsAtOnce();
    
    /// Returns true if this class can be set to compute all possible variations of itself.
    boolean allowsEnumerateAllPossiblities();


    /**
     * Returns a list of VisCoachScopeObjects for all possible variations of parameter defaults it can generate, given the passed in object as context.
     *
     * @param scopeObjectToResolveAgainst scope parameters to use in resolving any bindings in this object
     * @return A list of possible complex scope objects based on the the default bindings
     */
    List<InputScopeObject> resolvePossibleVariations(InputScopeObject scopeObjectToResolveAgainst);

}
