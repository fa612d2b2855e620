/*
 * Builds one kind of VisParameter from a name and an attribute map, and may signal failure with
 * VisCoachParameterCreationException.
 */
package com.ibm.aurora.visCoach.core.parameter.parameterFactory;

import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;

import java.util.Map;

public interface IIndividualParameterFactory {

    VisParameter createVisParameter(String name, Map<String, String> attributeMap) throws VisCoachParameterCreationException;
}
