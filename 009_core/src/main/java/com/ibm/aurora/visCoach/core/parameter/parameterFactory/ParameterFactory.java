package com.ibm.aurora.visCoach.core.parameter.parameterFactory;

import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory to generate Parameters. Just a set of individual VisParameter factories called depending on the type string.
 *
 */
public final class ParameterFactory {

    public void checkAndRegisterIndividualParameterFactory(String type, IIndividualParameterFactory individualParameterFactory) {
        if (null == individualParameterFactory) {
            throw new IllegalArgumentException("individualParameterFactory cannot be null");
        }

        // Call put on the map. If it is a new key, this will write it into the map. If the key was already in the map, its old value will be returned from put.
        // We treat these as mutually exclusive. Only one factory should be allowed per type.
        IIndividualParameterFactory existingIndividualParameterFactory = _individualParameterFactories.put(type, individualParameterFactory);
        if (null != existingIndividualParameterFactory) {
            // Put the old one back, since we shouldn't be allowed to replace it.
            _individualParameterFactories.put(type, existingIndividualParameterFactory);
            throw new IllegalArgumentException(type + "already registered");
        }
    }


    /**
     * Creates a new VisParameter given the type string passed in, named "anonymous".
     *
     * @param type Type of the parameter, from that types handler
     * @return The created VisParameter, with no variables defined
     * @throws VisCoachParameterCreationException if the type string isn't registered in the factory
     */
    public VisParameter createParameter(String type) throws VisCoachParameterCreationException {
        return createParameter(type, "anonymous", Collections.<String, String>emptyMap());
    }

    /**
     * Creates a new VisParameter given the type string passed in.
     *
     * @param type Type of the parameter, from that types handler
     * @param name Name of the parameter, used in function definitions
     * @return The created VisParameter, with no variables defined
     * @throws VisCoachParameterCreationException if the type string isn't registered in the factory
     */
    public VisParameter createParameter(String type, String name) throws VisCoachParameterCreationException {
        return createParameter(type, name, Collections.<String, String>emptyMap());
    }


    /**
     * Creates a new VisParameter given the type string passed in.
     *
     * @param type       Type of the parameter, from that types handler
     * @param name       Name of the parameter, used in function definitions
     * @param attributes Attributes of the parameter
     * @return The created VisParameter, with no variables defined.
     * @throws VisCoachParameterCreationException if the type string isn't registered in the factory
     */
    public VisParameter createParameter(String type, String name, Map<String, String> attributes) throws VisCoachParameterCreationException {
        VisParameter visParam = null;
        IIndividualParameterFactory individualParameterFactory = _individualParameterFactories.get(type);
        if (null != individualParameterFactory) {
            visParam = individualParameterFactory.createVisParameter(name, attributes);
        } else {
            throw new VisCoachParameterCreationException("Could not create parameter of type " + type, name);
        }

        return visParam;
    }


    private final Map<String, IIndividualParameterFactory> _individualParameterFactories = new HashMap<String, IIndividualParameterFactory>();

}
