package com.ibm.aurora.rare;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;

import java.util.Map;

/** An interface for creating individual parameters */
public interface IIndividualParameterFactory {
    /** To create an configurable parameters*/
    public Parameter createVisParameter(String name, Map<String, String> properties) throws ParameterCreationException;
}
