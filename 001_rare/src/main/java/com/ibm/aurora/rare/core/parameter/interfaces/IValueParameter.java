package com.ibm.aurora.rare.core.parameter.interfaces;

import com.ibm.aurora.rare.core.exception.ParameterResolutionException;

/**
 * Interface to support when a parameter's value can be evaluated/serialized before
 * template resolution.
 */
public interface IValueParameter
{
    String valueToString() throws ParameterResolutionException;
}
