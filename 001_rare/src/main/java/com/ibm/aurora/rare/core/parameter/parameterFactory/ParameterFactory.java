package com.ibm.aurora.rare.core.parameter.parameterFactory;

import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Factory class which creates parameters of the various type required for template
 * resolution. It is populated with a set of known individual parameter factories that
 * correlate to parameter types. On template parsing, a factory will be asked to create a
 * parameter of a set of types, and if it has a corresponding individual parameter facotry
 * it will be returned, otherwise a ParameterCreationException is thrown
 */
public final class ParameterFactory
{
    private final Map<String, IIndividualParameterFactory> mIndividualParameterFactories =
        new HashMap<String, IIndividualParameterFactory>();

    private final LoggingManager mLoggingManager;

    public ParameterFactory(LoggingManager loggingManager)
    {
        mLoggingManager = loggingManager;
    }

    /**
     * Check if this factory is capable of creating a parameter of the given type
     * 
     * @param theType
     *            the parameter type
     * @return if a parameter of this type can be created
     */
    public boolean canCreateParameterType(String theType)
    {
        return mIndividualParameterFactories.containsKey(theType);
    }

    /**
     * Register an IIndividualParameterFactory for a type with this factory
     * 
     * @param theType
     * @param theIndividualParameterFactory
     */
    public void checkAndRegisterIndividualParameterFactory(String theType,
        IIndividualParameterFactory theIndividualParameterFactory)
    {
        if (null == theIndividualParameterFactory)
        {
            IllegalArgumentException theIllegalArgumentException =
                new IllegalArgumentException("individualParameterFactory cannot be null");

            if (mLoggingManager.canLog())
            {
                mLoggingManager.getLogger().error(
                    "individualParameterFactory provided for type " + theType + " is invalid",
                    theIllegalArgumentException);
            }

            throw theIllegalArgumentException;
        }

        mIndividualParameterFactories.put(theType, theIndividualParameterFactory);
    }

    /**
     * Create a parameter using one of the individual parameter factories
     * 
     * @param theType
     *            the parameter type to create
     * @return the created parameter
     * @throws ParameterCreationException
     */
    public Parameter createParameter(String theType) throws ParameterCreationException
    {
        return createParameter(theType, "anonymous", Collections.<String, String> emptyMap(),
            null);
    }

    /**
     * Create a parameter using one of the individual parameter factories
     * 
     * @param theType
     *            the parameter type to create
     * @param theName
     *            the parameter name
     * @return the created parameter
     * @throws ParameterCreationException
     */
    public Parameter createParameter(String theType, String theName)
        throws ParameterCreationException
    {
        return createParameter(theType, theName, Collections.<String, String> emptyMap(), null);
    }

    /**
     * Create a parameter using one of the individual parameter factories
     * 
     * @param theType
     *            the parameter type to create
     * @param theName
     *            the parameter name
     * @param theAttributes
     *            attributes the to assign to this parameter
     * @return the created parameter
     * @throws ParameterCreationException
     */
    public Parameter createParameter(String theType, String theName,
        Map<String, String> theAttributes) throws ParameterCreationException
    {
        return createParameter(theType, theName, theAttributes, null);
    }

    /**
     * Create a parameter using one of the individual parameter factories
     * 
     * @param theType
     *            the parameter type to create
     * @param theName
     *            the parameter name
     * @param theAttributes
     *            attributes the to assign to this parameter
     * @param theClassificationAttributes
     *            classification attributes associated with the parameter
     * @return the created parameter
     * @throws ParameterCreationException
     *             if no individual parameter factory exists for the type or creation fails
     */
    public Parameter createParameter(String theType, String theName,
        Map<String, String> theAttributes, Map<String, Set<String>> theClassificationAttributes)
        throws ParameterCreationException
    {
        final IIndividualParameterFactory individualParameterFactory =
            mIndividualParameterFactories.get(theType);

        Parameter visParam = null;
        if (null != individualParameterFactory)
        {
            try
            {
                visParam = individualParameterFactory.createVisParameter(theName, theAttributes);
            }
            catch (ParameterCreationException pce)
            {
                if (mLoggingManager.canLog())
                {
                    mLoggingManager.getLogger().error(
                        "Parameter " + theName + " could not be created" + theType, pce);
                }
                throw pce;
            }

            // add classification attributes if applicable
            visParam.setClassificationAttribute(theClassificationAttributes);

            return visParam;
        }
        else
        {
            ParameterCreationException theParamCreationException =
                new ParameterCreationException("Could not create parameter of type " + theType,
                    theName);

            if (mLoggingManager.canLog())
            {
                mLoggingManager
                    .getLogger()
                    .error(
                        "Parameter "
                            + theName
                            + " could not be created as no IndividualParameterFactory has been provided for type "
                            + theType, theParamCreationException);
            }

            throw theParamCreationException;
        }
    }
}
