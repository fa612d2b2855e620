package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.parameter.interfaces.IConditionalParameter;

import java.util.List;
import java.util.Map;

/**
 * Parent parameters with the ability to conditionally log children depending on a provided condition.
 * 
 * 
 */
public abstract class ConditionalParentParameter extends ParentParameter implements IConditionalParameter {
    /**
     * Instantiate a conditional parent parameter
     * 
     * @param name
     *            Name of the parameter
     */
    public ConditionalParentParameter(String name, Map<String, String> attributes) throws ParameterCreationException {
        super(name, attributes);
    }

    /**
     * Copy a conditional parent parameter
     * 
     * @param parameter
     *            Parameter to be copied
     */
    public ConditionalParentParameter(ConditionalParentParameter parameter) throws ParameterCreationException {
        this(parameter, false);
    }

    public ConditionalParentParameter(ConditionalParentParameter parameter, boolean shallow) throws ParameterCreationException {
        super(parameter, shallow);

        if (!shallow) {
            if (parameter._else != null) {
                this._else = parameter._else.copyImpl(shallow);
            }
        }
    }

    /**
     * Sets the else for a conditional
     * 
     * @param elseParam
     *            Else to append to the parameter
     */
    public void setElse(ParentParameter elseParam) {
        _else = elseParam;
    }

    /**
     * Get the else for a condition.
     * 
     * @return Else for condition
     */
    public ParentParameter getElse() {
        return _else;
    }

    @Override
    public List<Parameter> getParameters() {
        try {
            if (isResolved() && !isValid()) {
                if (_else == null) {
                    return null;
                } else {
                    return _else.getParameters();
                }
            }
        } catch (ParameterResolutionException e) {
        }

        return super.getParameters();
    }

    @Override
    public String logResolution() throws ParameterResolutionException {
        StringBuffer result = new StringBuffer();
        result.append(" condition=").append(isValid());

        return result.toString();
    }

    private ParentParameter _else = null;
}
