package com.ibm.aurora.rare.core.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A dependent Parameter, one that depends on another
 * 
 * 
 */
public abstract class DependentParameter extends Parameter {
    /**
     * Instantiate a Dependent Parameter
     * 
     * @param name
     *            Name of the set of parameters
     */
    public DependentParameter(String name, Map<String, String> attributes) {
        super(name, attributes);

        // If the "parameters" attribute is absent the names stay null and the parameter is not
        // dependent.
        String parameterNames = getAttribute("parameters", attributes);
        if (parameterNames != null) {
            mDependentParametersNames = tokenizeList(parameterNames);
        } else {
            mDependentParametersNames = null;
        }
    }

    /**
     * Copy a Dependent Parameter
     * 
     * @param parameter
     *            Parameter to be copied
     */
    public DependentParameter(DependentParameter parameter) {
        super(parameter);

        // The copy shares both lists with the source rather than copying them, so changes made
        // through one are seen by the other.
        mDependentParametersNames = parameter.mDependentParametersNames;
        mDependentParameters = parameter.mDependentParameters;
    }

    /**
     * Was dependent parameter names defined for this parameter?
     * 
     * @return true if dependent parameter names were defined for this parameter
     */
    public boolean isDependent() {
        // A non-null but empty list also counts as not dependent, as when the attribute is "," and
        // yields no tokens.
        return mDependentParametersNames != null && !mDependentParametersNames.isEmpty();
    }

    /**
     * Get the dependent parameters of this parameter
     * 
     * @return Dependent parameters names
     */
    public List<String> getDependentParametersNames() {
        return mDependentParametersNames;
    }

    /**
     * Set all dependent parameters for this parameter
     * 
     * @param dependentParameters
     *            List of dependent parameters
     */
    public void setDependentParameters(List<Parameter> dependentParameters) {
        mDependentParameters = dependentParameters;
    }

    /**
     * Get all dependent parameters for this parameter
     * 
     * @return List of dependent parameters
     */
    protected final List<Parameter> getDependentParameters() {
        return mDependentParameters;
    }

    @Override
    public boolean validateMatchesAttributes(Map<String, String> attributes) {
        String parameterNames = getAttribute("parameters", attributes);
        // If the proposed attributes give no "parameters" list, this check is skipped and only the
        // base checks decide.
        if (parameterNames != null) {
            List<String> proposedDependentList = tokenizeList(parameterNames);
            // The names must match in count and in order. For example, "a,b" does not match "b,a".
            if (mDependentParametersNames == null || proposedDependentList.size() != mDependentParametersNames.size()) {
                return false;
            }

            for (int i = 0; i < proposedDependentList.size(); ++i) {
                if (!proposedDependentList.get(i).equals(mDependentParametersNames.get(i))) {
                    return false;
                }
            }
        }

        return super.validateMatchesAttributes(attributes);

    }

    /**
     * Tokenize a comma seperated list into a vector of strings
     * 
     * @param parameterNames
     *            Tokenized parameter names
     */
    protected final List<String> tokenizeList(String parameterNames) {
        final List<String> tokenized = new ArrayList<String>();
        if (parameterNames != null) {
            // Empty tokens are dropped and spaces are not trimmed, so "a,,b" gives [a, b] and "a,
            // b" gives [a, " b"].
            StringTokenizer dataTokenizer = new StringTokenizer(parameterNames, ",", false);
            while (dataTokenizer.hasMoreElements()) {
                tokenized.add(dataTokenizer.nextToken());
            }
        }

        return tokenized;
    }

    /**
     * List of all dependent parameter names
     */
    private final List<String> mDependentParametersNames;

    /**
     * List of all dependent parameters
     */
    private List<Parameter> mDependentParameters = null;
}
