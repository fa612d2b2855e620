/*
 * Adds a float score, whose computation may throw a resolution exception, and a text describing
 * that score.
 */
package com.ibm.aurora.rare.core.parameter.interfaces;

import com.ibm.aurora.rare.core.exception.ParameterResolutionException;

public interface IScorableParameter extends IResolvableParameter
{
    float getScore() throws ParameterResolutionException;

    String getScoreDescription();
}
