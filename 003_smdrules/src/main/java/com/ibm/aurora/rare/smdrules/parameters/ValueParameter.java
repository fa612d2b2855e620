/*
 * Holds a fixed string taken from the required "value" attribute and returns it unchanged from
 * valueToString. Construction throws a ParameterCreationException when the attribute is absent,
 * and the copy constructor carries the same string over.
 */
package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValueParameter;

import java.util.Map;

public class ValueParameter extends Parameter implements IValueParameter {

    public ValueParameter(String name, Map<String, String> attributes) throws ParameterCreationException {
        super(name, attributes);
        if (hasAttribute("value", attributes)) {
            _value = getAttribute("value", attributes);
        } else {
            throw new ParameterCreationException("value attribute is missing", getName());
        }
    }

    public ValueParameter(ValueParameter parameter) {
        super(parameter);
        this._value = parameter._value;
    }

    protected Parameter copyImpl() throws ParameterCreationException {
        ValueParameter copy = new ValueParameter(this);
        return copy;
    }

    /**
     * No check is added beyond the base class, so the stored value itself is never compared
     * against the attributes.
     */
    @Override
    public boolean validateMatchesAttributes(Map<String, String> attributes) {
        return super.validateMatchesAttributes(attributes);
    }

    public String valueToString() {
        return _value;
    }

    public static final String TYPE = "fixedValue";

    private String _value = null;

}
