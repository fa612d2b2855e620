package com.ibm.aurora.visCoach.core.parameter.interfaces;

/**
 * Interface for a resolvable parameter that produces a score.
 */
public interface IScorableParameter extends IResolvableParameter{

    float getScore();

    String getScoreDescription();

}
