package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;

/**
 * A container of parameters that represent a variation in a variation parameter
 *
 */
public class VariationParameter extends ParentParameter {

    public final static String TYPE = "variation";

    /**
     * Creates a variation parameter with a specified name
     *
     * @param name the name of the variation parameter
     */
    public VariationParameter(String name) {
        super(name);
    }

    public VariationParameter(VariationParameter fromParam) throws ParameterCreationException {
        super(fromParam);
    }

    public VariationParameter(VariationParameter fromParam, boolean shallow) throws ParameterCreationException {
        super(fromParam, shallow);
    }

    @Override
    protected Parameter copyImpl() throws ParameterCreationException {
        VariationParameter newParam = new VariationParameter(this);
        return newParam;
    }

    @Override
    protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException {
        VariationParameter newParam = new VariationParameter(this, shallow);
        return newParam;
    }
}
