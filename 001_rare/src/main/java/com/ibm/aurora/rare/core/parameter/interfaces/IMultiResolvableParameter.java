package com.ibm.aurora.rare.core.parameter.interfaces;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.List;

public interface IMultiResolvableParameter extends IResolvableParameter, IResolutionGroupMember
{
    /**
     * Get the minimum number of bindings for each parameter
     * 
     * @return the minimum number of bindings
     */
    int getMinBindings();

    /**
     * Get the maximum number of bindings for each parameter
     * 
     * @return the maximum number of bindings
     */
    int getMaxBindings();

    /**
     * Whether the number of bindings for this parameter can vary in a single
     * variation
     * 
     * @return if the number of bindings is allowed to vary
     */
    boolean allowsBindingSizeVariations();

    /**
     * Whether all possibilities will be enumerated for this parameter in its resolution
     * group
     * 
     * @return if all possibilities are enumerated
     */
    boolean allowsEnumerateAllPossiblities();

    /**
     * Whether the ordering and sorting of this parameter will generate possibilities
     * 
     * @return if all orderings are enumerated
     */
    boolean allowsEnumerateAllOrderings();

    /**
     * Generates the possible variations of this parameter
     * 
     * 
     * @param variationHandle
     *            the variation being resolved
     * @param whereBinder
     *            the where binder to resolve against
     * @return list of possible InputScopeObjects that meet the criteria of this
     *         parameter in the context of the where binder
     * @throws ParameterResolutionException
     */
    public List<? extends InputScopeObject> resolvePossibleVariations(IVariationsInitializationHandle variationHandle,
        InputScopeObject whereBinder) throws ParameterResolutionException;
}
