/*
 * Base class for string-valued parameters whose value comes from an IStringRule supplied by
 * subclasses. resolve only records the handle and scope. valueToString applies the rule on its
 * first call and caches the string. With a null rule, resolve does nothing, the parameter never
 * reports resolved, and valueToString returns the cached value without applying anything.
 */
package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValueParameter;
import com.ibm.aurora.rare.core.rule.IStringRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ValueRuleResolvableParameter extends Parameter implements IValueParameter, IResolvableParameter {

    public ValueRuleResolvableParameter(String name, IStringRule rule, Map<String, String> attributes) throws ParameterCreationException {
        super(name, attributes);
        this._rule = rule;
    }

    public ValueRuleResolvableParameter(ValueRuleResolvableParameter parameter) {
        super(parameter);
        this._value = parameter._value;
        this._isResolved = parameter._isResolved;
        this._rule = parameter._rule;
        this._resolvedHandle = parameter._resolvedHandle;
        this._resolvedScope = parameter._resolvedScope;
    }

    /**
     * A null cached value means not yet computed, so a rule that returns null is applied again on
     * every call. Before resolve, the rule gets a list holding a null scope and a null handle.
     */
    public String valueToString() throws ParameterResolutionException {
        if (this._value == null && this._rule != null) {
            List<InputScopeObject> inputs = new ArrayList<InputScopeObject>();
            inputs.add(this._resolvedScope);
            try {
                _value = this._rule.apply(inputs, getAttributes(), this._resolvedHandle);
            } catch (RAREException e) {
                throw new ParameterResolutionException(this.getName(), e);
            }
        }
        return _value;
    }

    public boolean isResolved() {
        return this._isResolved;
    }

    /**
     * A later call replaces the handle and scope but not an already cached value, so a string
     * computed earlier stays in place.
     */
    public void resolve(IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException {
        if (this._rule != null) {
            this._resolvedHandle = handle;
            this._resolvedScope = scopeList;
            this._isResolved = true;
        }
    }

    @Override
    public boolean validateMatchesAttributes(Map<String, String> attributes) {
        return super.validateMatchesAttributes(attributes);
    }

    /**
     * When the rule fails, this returns null instead of propagating the exception.
     */
    @Override
    public String toString() {
        try {
            return valueToString();
        } catch (ParameterResolutionException pre) {
            return null;
        }
    }

    protected IStringRule getRule() {
        return this._rule;
    }

    private String _value = null;
    private IStringRule _rule;
    private boolean _isResolved = false;
    private InputScopeObject _resolvedScope = null;
    private IVariationsInitializationHandle _resolvedHandle = null;

}
