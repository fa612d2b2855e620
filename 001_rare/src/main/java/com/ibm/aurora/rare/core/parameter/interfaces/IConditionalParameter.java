/*
 * Adds a validity check to a resolvable parameter; the check may throw a resolution exception.
 */
package com.ibm.aurora.rare.core.parameter.interfaces;

import com.ibm.aurora.rare.core.exception.ParameterResolutionException;

public interface IConditionalParameter extends IResolvableParameter
{
    boolean isValid() throws ParameterResolutionException;

}
